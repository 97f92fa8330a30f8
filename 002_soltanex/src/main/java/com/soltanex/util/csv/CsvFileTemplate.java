package com.soltanex.util.csv;

import com.soltanex.util.io.UncategorizedIOException;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

/**
 * Reads CSV files row by row and maps each row with a CsvRowMapper. Streams are decoded as UTF-8.
 * A value may be put between double quotes, inner quotes doubled, to hold the separator or a line
 * break. Empty lines are skipped.
 */
public class CsvFileTemplate {
    private final char separator;

    public CsvFileTemplate(char separator) {
        this.separator = separator;
    }

    /**
     * Turns a row of a CSV file into an object.
     */
    public interface CsvRowMapper<T> {
        /**
         * @return the number of header lines at the top of a file, not mapped
         */
        int getHeaderLines();

        /**
         * @param row index of the row in the file, header lines included
         */
        T mapRow(int row, Csv csv);
    }

    /**
     * A mapper for files with one header line.
     */
    public abstract static class AbstractCsvRowMapper<T> implements CsvRowMapper<T> {
        @Override
        public int getHeaderLines() {
            return 1;
        }
    }

    /**
     * Reads the whole stream, then closes it.
     */
    public <T> List<T> readList(InputStream input, CsvRowMapper<T> rowMapper) {
        return Lists.newArrayList(readIterator(input, rowMapper));
    }

    /**
     * Reads the stream lazily, as the iterator is consumed, and closes it at the end.
     */
    public <T> Iterator<T> readIterator(InputStream input, CsvRowMapper<T> rowMapper) {
        return readIterator(new InputStreamReader(input, StandardCharsets.UTF_8), rowMapper);
    }

    public <T> Iterator<T> readIterator(Reader input, final CsvRowMapper<T> rowMapper) {
        final BufferedReader reader = new BufferedReader(input);
        return new AbstractIterator<T>() {
            private int row = 0;

            @Override
            protected T computeNext() {
                try {
                    for (String[] values = readRow(reader); values != null; values = readRow(reader)) {
                        if (values.length == 1 && values[0].isEmpty()) {
                            continue;
                        }
                        int index = row++;
                        if (index >= rowMapper.getHeaderLines()) {
                            return rowMapper.mapRow(index, new Csv(values));
                        }
                    }
                    reader.close();
                    return endOfData();
                } catch (IOException e) {
                    throw new UncategorizedIOException("Unable to read CSV data", e);
                }
            }
        };
    }

    /**
     * @return the values of the next row, null at the end of the input
     */
    private String[] readRow(BufferedReader reader) throws IOException {
        int c = reader.read();
        if (c == -1) {
            return null;
        }
        List<String> values = Lists.newArrayList();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (; c != -1; c = reader.read()) {
            if (quoted) {
                if (c != '"') {
                    value.append((char) c);
                } else {
                    reader.mark(1);
                    if (reader.read() == '"') {
                        value.append('"');
                    } else {
                        reader.reset();
                        quoted = false;
                    }
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == separator) {
                values.add(value.toString());
                value.setLength(0);
            } else if (c == '\n') {
                break;
            } else if (c != '\r') {
                value.append((char) c);
            }
        }
        values.add(value.toString());
        return values.toArray(new String[values.size()]);
    }
}
