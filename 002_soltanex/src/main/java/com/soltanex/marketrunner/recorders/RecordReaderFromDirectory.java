/*
 * Reads the records of one type from every matching file under a folder and presents all their CSV
 * rows as one lazy sequence. read lists the matching paths, and each iterator() call walks that
 * listing afresh with a new MultipleFilesIterator. That iterator opens the files one at a time
 * through the FileAccessor and parses each with the CsvResultsReader.
 */
package com.soltanex.marketrunner.recorders;

import com.soltanex.marketrunner.recorders.records.RecordType;
import com.soltanex.util.csv.CsvFileTemplate;
import com.soltanex.util.io.FileAccessor;
import com.soltanex.util.io.FileObjectFilter;
import com.soltanex.util.io.FilenameFilters;
import com.soltanex.util.io.UncategorizedIOException;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterators;

import java.io.IOException;
import java.util.Iterator;

public class RecordReaderFromDirectory implements RecordReader {
    private final String folderPath;
    final CsvResultsReader csvReader;
    final FileAccessor fileAccessor;

    public RecordReaderFromDirectory(String folderPath, CsvResultsReader csvReader, FileAccessor fileAccessor) {
        this.folderPath = folderPath;
        this.csvReader = csvReader;
        this.fileAccessor = fileAccessor;
    }

    @Override
    public <T> Iterable<T> read(RecordType recordType, final CsvFileTemplate.CsvRowMapper<T> rowMapper) throws IOException {
        FileObjectFilter fileFilter = FilenameFilters.fromPredicate(recordType.getFilenameMatcher());
        // listPaths is called once per read call, not once per iteration; the returned Iterable is
        // shared by every iterator.
        final Iterable<String> files = fileAccessor.listPaths(folderPath, true, fileFilter);
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return new MultipleFilesIterator<T>(files, rowMapper);
            }
        };
    }

    private class MultipleFilesIterator<T> extends AbstractIterator<T> {

        private final Iterator<String> files;
        private final CsvFileTemplate.CsvRowMapper<T> rowMapper;
        private Iterator<T> currentFile;
        private String currentFilename;

        MultipleFilesIterator(Iterable<String> files, CsvFileTemplate.CsvRowMapper<T> rowMapper) {
            this.files = files.iterator();
            this.rowMapper = rowMapper;
            // The first file is opened eagerly; if there are no files, endOfData marks the
            // iterator finished before the first hasNext call.
            currentFile = nextFileIterator();
        }

        @Override
        protected T computeNext() {
            // Any RuntimeException raised while advancing is rethrown wrapped with the name of the
            // file being read at the time.
            try {
                // Files with no rows are passed over.
                while (!currentFile.hasNext()) {
                    currentFile = nextFileIterator();
                }
                return currentFile.next();
            } catch (RuntimeException e) {
                throw new RuntimeException("error while reading file : " + currentFilename, e);
            }
        }

        private Iterator<T> nextFileIterator() {
            if (!files.hasNext()) {
                // endOfData marks the AbstractIterator done and returns null, which the singleton
                // then yields. computeNext hands that null back, and AbstractIterator drops it
                // because its state is already done, so iteration ends there.
                return Iterators.<T> singletonIterator(endOfData());
            } else {
                currentFilename = files.next();
                try {
                    return csvReader.readIterator(fileAccessor.getInputStream(currentFilename), rowMapper);
                } catch (IOException e) {
                    throw new UncategorizedIOException("unable to get inputstream for : " + currentFilename, e);
                }
            }
        }
    }

}
