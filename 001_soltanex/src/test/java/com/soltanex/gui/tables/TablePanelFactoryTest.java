/*
 * Checks the filterable table panel. The test builds it from a three-row model, takes the filter
 * field from the north of its BorderLayout and the table from the scroll pane in the centre, then
 * types into the field and counts the rows still shown.
 */
package com.soltanex.gui.tables;

import static org.junit.Assert.assertEquals;

import java.awt.BorderLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class TablePanelFactoryTest {

    @Test
    public void typingInTheFilterFieldHidesTheRowsWithoutTheText() throws Exception {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {
            {"ES 1", 8244.75}, {"CL 1", 824417.5}, {"CF 1", 12.5}}, new Object[] {"Instrument", "Price"});
        JPanel panel = new TablePanelFactory().createFilterableTable("Orders", model);
        BorderLayout layout = (BorderLayout) panel.getLayout();
        JTextField field = (JTextField) layout.getLayoutComponent(BorderLayout.NORTH);
        JTable table = (JTable) ((JScrollPane) layout.getLayoutComponent(BorderLayout.CENTER)).getViewport().getView();
        assertEquals("Orders", panel.getName());

        field.setText("1");
        // '1' appears in every instrument name, so all three rows stay.
        assertEquals(3, table.getRowCount());
        // Any cell may hold the text, and it is matched literally: the '.' is no wildcard.
        field.getDocument().insertString(1, "2.", null);
        assertEquals(1, table.getRowCount());
        assertEquals("CF 1", table.getValueAt(0, 0));
        // Read as a pattern, 8244.7 would also match CL's 824417.5; read literally, only ES's
        // 8244.75 holds it.
        field.setText("8244.7");
        assertEquals(1, table.getRowCount());
        assertEquals("ES 1", table.getValueAt(0, 0));
        field.setText("");
        assertEquals(3, table.getRowCount());
    }
}
