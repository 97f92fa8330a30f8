/*
 * Reads the records of one type from a zip archive held in memory and presents the CSV rows of
 * every matching entry as one lazy sequence. Each iterator() call re-reads the archive from the
 * start through a new ZipInputStream over the byte array. Entries are visited in archive order on
 * a single stream, so a matching entry's rows are fully consumed before the stream moves on, and
 * computeNext keeps that order.
 */
package com.soltanex.marketrunner.recorders;

import com.soltanex.marketrunner.recorders.records.RecordType;
import com.soltanex.util.csv.CsvFileTemplate;
import com.soltanex.util.io.UncategorizedIOException;
import com.google.common.base.Preconditions;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterators;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.input.CloseShieldInputStream;
import org.apache.commons.lang.StringUtils;

public class RecordReaderFromZip implements RecordReader {
    final CsvResultsReader csvReader;
    final byte[] zippedBackTestResults;

    public RecordReaderFromZip(CsvResultsReader csvReader, byte[] zippedBackTestResults) {
        // Null archive bytes are refused at construction with a NullPointerException.
        this.zippedBackTestResults = Preconditions.checkNotNull(zippedBackTestResults);
        this.csvReader = csvReader;
    }

    @Override
    public <T> Iterable<T> read(final RecordType recordType, final CsvFileTemplate.CsvRowMapper<T> rowMapper) throws IOException {

        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return new MultipleZipEntriesIterator<T>(zippedBackTestResults, recordType, rowMapper);
            }
        };
    }

    private class MultipleZipEntriesIterator<T> extends AbstractIterator<T> {

        private final ZipInputStream zis;
        private final RecordType recordType;
        private final CsvFileTemplate.CsvRowMapper<T> rowMapper;
        private Iterator<T> currentEntry;

        MultipleZipEntriesIterator(byte[] zippedBackTestResults, RecordType recordType, CsvFileTemplate.CsvRowMapper<T> rowMapper) {
            this.zis = new ZipInputStream(new ByteArrayInputStream(zippedBackTestResults));

            this.recordType = recordType;
            this.rowMapper = rowMapper;
            // The first matching entry is found eagerly; if no entry matches, the iterator is
            // already finished before first use.
            this.currentEntry = nextEntryIterator();
        }

        @Override
        protected T computeNext() {
            if (currentEntry.hasNext()) {
                return currentEntry.next();
            } else {
                try {
                    // Closing the entry before asking for the next one skips any bytes the CSV
                    // reader left unread.
                    zis.closeEntry();
                } catch (IOException e) {
                    throw new UncategorizedIOException("Unable to read record of type: " + recordType, e);
                }
                // The recursion below adds one stack frame for each consecutive matching entry
                // that has no rows.
                currentEntry = nextEntryIterator();
                // an entry with no rows is passed over the same way
                return computeNext();
            }
        }

        private Iterator<T> nextEntryIterator() {
            try {
                ZipEntry nextEntry;
                while (true) {
                    nextEntry = zis.getNextEntry();
                    if (null == nextEntry) {
                        // end of the data
                        zis.close();
                        // endOfData marks the iterator done, so the closed stream is never read
                        // again.
                        return Iterators.<T> singletonIterator(endOfData());
                    }
                    // A leading slash is removed from the entry name before matching, so "/x" and
                    // "x" are tested alike.
                    if (this.recordType.getFilenameMatcher().apply(StringUtils.removeStart(nextEntry.getName(), "/"))) {
                        // CloseShieldInputStream keeps the CSV reader from closing the shared zip
                        // stream, which must stay open for later entries.
                        return csvReader.readIterator(new CloseShieldInputStream(zis), rowMapper);
                    }
                    // ignore the entry
                }
            } catch (IOException e) {
                throw new UncategorizedIOException("Unable to read record of type: " + recordType, e);
            }
        }
    }

}
