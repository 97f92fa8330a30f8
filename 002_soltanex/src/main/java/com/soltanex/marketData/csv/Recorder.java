package com.soltanex.marketData.csv;

import com.soltanex.util.io.UncategorizedIOException;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang.StringUtils;

/**
 * Writes Recordable objects as ';'-separated rows, one line each. A value holding ';', a quote or
 * a line break is written between double quotes, inner quotes doubled, as CsvFileTemplate reads
 * it. Null is written as an empty value.
 */
public class Recorder<T extends Recordable<T>> {
    private static final char SEPARATOR = ';';
    private final Writer writer;
    private final boolean flushEveryLine;

    public Recorder(Writer writer, boolean flushEveryLine) {
        this.writer = writer;
        this.flushEveryLine = flushEveryLine;
    }

    /**
     * Writes the headers line first.
     */
    public Recorder(Writer writer, String headers, boolean flushEveryLine) {
        this(writer, flushEveryLine);
        writeLine(headers);
    }

    public void record(T recordable) {
        recordable.recordTo(this);
    }

    public void record(Iterable<? extends T> recordables) {
        for (T recordable : recordables) {
            record(recordable);
        }
    }

    /**
     * Writes one row holding these values, in this order.
     */
    public void write(Object... values) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                line.append(SEPARATOR);
            }
            line.append(escape(values[i]));
        }
        writeLine(line.toString());
    }

    public void close() {
        try {
            writer.close();
        } catch (IOException e) {
            throw new UncategorizedIOException("Unable to close recorder", e);
        }
    }

    private static String escape(Object value) {
        String text = value == null ? "" : value.toString();
        if (StringUtils.containsNone(text, "\";\r\n")) {
            return text;
        }
        return '"' + StringUtils.replace(text, "\"", "\"\"") + '"';
    }

    private void writeLine(String line) {
        try {
            writer.write(line);
            writer.write('\n');
            if (flushEveryLine) {
                writer.flush();
            }
        } catch (IOException e) {
            throw new UncategorizedIOException("Unable to write record", e);
        }
    }
}
