package com.soltanex.gui.tables;

import com.soltanex.gui.panels.JPanelUtils;

import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Builds table panels: a sortable table under a filter field.
 */
public class TablePanelFactory {

    /**
     * The panel is named after the table. Typing in the field keeps the rows with at least one cell
     * whose text contains the typed text; an empty field shows every row.
     */
    public JPanel createFilterableTable(String name, TableModel model) {
        JTable table = new JTable(model);
        final TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(model);
        table.setRowSorter(sorter);

        final JTextField filterField = new JTextField();
        filterField.setToolTipText("Filter rows");
        filterField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                filter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                filter();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                filter();
            }

            private void filter() {
                String text = filterField.getText();
                sorter.setRowFilter(text.isEmpty() ? null : RowFilter.<TableModel, Integer>regexFilter(Pattern.quote(text)));
            }
        });

        JPanel panel = JPanelUtils.createNorthCenterPanel(filterField, new JScrollPane(table));
        panel.setName(name);
        return panel;
    }
}
