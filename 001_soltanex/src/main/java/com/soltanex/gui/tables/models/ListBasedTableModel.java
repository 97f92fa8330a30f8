package com.soltanex.gui.tables.models;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table model over a fixed list of rows. Subclasses give the cell values through
 * getValueAt, reading the row object with getRowValue.
 */
public abstract class ListBasedTableModel<T> extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final List<String> columnNames;
    private final List<Class<?>> columnTypes;
    private final List<T> rows;

    /**
     * Names and types are parallel by column index. The rows are copied once.
     */
    protected ListBasedTableModel(List<String> columnNames, List<Class<?>> columnTypes, Iterable<T> rows) {
        this.columnNames = columnNames;
        this.columnTypes = columnTypes;
        this.rows = ImmutableList.copyOf(rows);
    }

    public T getRowValue(int row) {
        return rows.get(row);
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.size();
    }

    @Override
    public String getColumnName(int column) {
        return columnNames.get(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return columnTypes.get(column);
    }
}
