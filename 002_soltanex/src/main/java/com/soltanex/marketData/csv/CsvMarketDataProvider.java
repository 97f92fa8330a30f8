package com.soltanex.marketData.csv;

import com.soltanex.marketData.prices.impl.BarImpl;
import com.soltanex.marketData.providers.MarketDataProvider;
import com.soltanex.marketData.requests.MarketData;
import com.soltanex.util.csv.CsvFileTemplate;

import java.io.Reader;
import java.util.Iterator;

/**
 * Reads bars from a ';'-separated market data file with a header line, in the format of
 * BarImpl.CSV_ROW_MAPPER. Each row names its symbol and type. Rows are read lazily, and the
 * reader is closed at the end of the file.
 */
public class CsvMarketDataProvider implements MarketDataProvider {
    private final Iterator<BarImpl> bars;

    public CsvMarketDataProvider(Reader reader) {
        this.bars = new CsvFileTemplate(';').readIterator(reader, BarImpl.CSV_ROW_MAPPER);
    }

    @Override
    public MarketData next() {
        return bars.hasNext() ? bars.next() : null;
    }
}
