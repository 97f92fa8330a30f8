/*
 * Thin wrapper that parses CSV input into mapped rows through a CsvFileTemplate, either eagerly as
 * a list or lazily as an iterator.
 */
package com.soltanex.marketrunner.recorders;

import com.soltanex.util.csv.CsvFileTemplate;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

public class CsvResultsReader {
    private final CsvFileTemplate csvFileTemplate;

    public CsvResultsReader() {
        // The public default splits fields on semicolons; the package-private constructor lets
        // another template be supplied.
        this(new CsvFileTemplate(';'));
    }

    CsvResultsReader(CsvFileTemplate csvFileTemplate) {
        this.csvFileTemplate = csvFileTemplate;
    }

    public <T> List<T> readList(InputStream file, CsvFileTemplate.CsvRowMapper<T> rowMapper) {
        return this.csvFileTemplate.readList(file, rowMapper);
    }

    public <T> Iterator<T> readIterator(InputStream file, CsvFileTemplate.CsvRowMapper<T> rowMapper) {
        return this.csvFileTemplate.readIterator(file, rowMapper);
    }
}
