package com.soltanex.util.csv;

/**
 * The values of one CSV row, read by column index from 0. A column past the end of the row reads
 * as null.
 */
public class Csv {
    private final String[] values;

    public Csv(String... values) {
        this.values = values;
    }

    public String get(int column) {
        return column < values.length ? values[column] : null;
    }

    public int getInt(int column) {
        return Integer.parseInt(get(column).trim());
    }

    public long getLong(int column) {
        return Long.parseLong(get(column).trim());
    }

    /**
     * @return defaultValue when the column is missing or empty
     */
    public long getLong(int column, long defaultValue) {
        String value = get(column);
        return value == null || value.trim().isEmpty() ? defaultValue : Long.parseLong(value.trim());
    }

    public double getDouble(int column) {
        return Double.parseDouble(get(column).trim());
    }
}
