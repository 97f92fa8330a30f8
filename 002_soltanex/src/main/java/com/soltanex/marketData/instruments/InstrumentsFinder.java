package com.soltanex.marketData.instruments;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Singleton that finds the futures, stock or index with a given symbol, e.g. when records are
 * read back from CSV files.
 */
public final class InstrumentsFinder {

    private static final InstrumentsFinder INSTANCE = new InstrumentsFinder();

    /**
     * Unknown symbols map to null.
     */
    public static final Function<String, Instrument> TO_INSTRUMENT = new Function<String, Instrument>() {
        @Override
        public Instrument apply(String symbol) {
            return INSTANCE.findBySymbol(symbol);
        }
    };

    private final Map<String, Instrument> instrumentsBySymbol;

    private InstrumentsFinder() {
        ImmutableMap.Builder<String, Instrument> builder = ImmutableMap.builder();
        for (Instrument[] instruments : new Instrument[][] {Futures.values(), Stocks.values(), Indices.values()}) {
            for (Instrument instrument : instruments) {
                builder.put(instrument.getSymbol(), instrument);
            }
        }
        instrumentsBySymbol = builder.build();
    }

    public static InstrumentsFinder get() {
        return INSTANCE;
    }

    /**
     * @return the instrument with this symbol, or null if there is none
     */
    public Instrument findBySymbol(String symbol) {
        return instrumentsBySymbol.get(symbol);
    }
}
