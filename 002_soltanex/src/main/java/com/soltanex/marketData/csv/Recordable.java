package com.soltanex.marketData.csv;

/**
 * Something that writes itself as one row of a CSV file.
 */
public interface Recordable<T extends Recordable<T>> {

    /**
     * Writes this object's columns with one call to recorder.write.
     */
    void recordTo(Recorder<T> recorder);
}
