/*
 * Declares reading every record of one type as an iterable of rows, each mapped by the given
 * mapper.
 */
package com.soltanex.marketrunner.recorders;

import com.soltanex.marketrunner.recorders.records.RecordType;
import com.soltanex.util.csv.CsvFileTemplate;

import java.io.IOException;

public interface RecordReader {
    <T> Iterable<T> read(RecordType recordType, CsvFileTemplate.CsvRowMapper<T> rowMapper) throws IOException;
}
