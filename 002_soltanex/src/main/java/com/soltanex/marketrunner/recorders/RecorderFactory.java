/*
 * Builds lazily created CSV Recorder suppliers: one writes to a named file through the
 * FileAccessor and the other discards everything. Both are memoized, so a supplier creates its
 * Recorder on the first successful get and returns that same instance afterwards. flushEveryLine
 * is passed unchanged to every Recorder.
 */
package com.soltanex.marketrunner.recorders;

import com.soltanex.marketData.csv.Recordable;
import com.soltanex.marketData.csv.Recorder;
import com.soltanex.util.io.FileAccessor;
import com.soltanex.util.io.UncategorizedIOException;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.io.IOException;
import java.io.Writer;

import javolution.io.UTF8StreamWriter;

import org.apache.commons.io.output.NullWriter;

public class RecorderFactory {
    final FileAccessor fileAccessor;
    final boolean flushEveryLine;

    public RecorderFactory(FileAccessor fileAccessor, boolean flushEveryLine) {
        this.fileAccessor = fileAccessor;
        this.flushEveryLine = flushEveryLine;
    }

    public <T extends Recordable<T>> Supplier<Recorder<T>> createNullRecorderSupplier() {
        return Suppliers.memoize(new Supplier<Recorder<T>>() {
            @Override
            public Recorder<T> get() {
                return new Recorder<T>(new NullWriter(), flushEveryLine);
            }
        });
    }

    public <T extends Recordable<T>> Supplier<Recorder<T>> createRecorderLazySupplier(final String filePath,
            final String headers) {
        return Suppliers.memoize(new Supplier<Recorder<T>>() {
            @Override
            public Recorder<T> get() {
                // An existing file is appended to without writing the headers again, while a new
                // file gets the headers first.
                if (fileAccessor.exists(filePath)) {
                    return new Recorder<T>(getWriter(true), flushEveryLine);
                } else {
                    return new Recorder<T>(getWriter(false), headers, flushEveryLine);
                }
            }

            private Writer getWriter(boolean append) {
                try {
                    // Output is encoded as UTF-8; an IOException from opening the stream is
                    // rethrown as UncategorizedIOException.
                    return new UTF8StreamWriter().setOutput(fileAccessor.getOutputStream(filePath, append));
                } catch (IOException e) {
                    throw new UncategorizedIOException("Unable to configure export files", e);
                }
            }

        });
    }

}
