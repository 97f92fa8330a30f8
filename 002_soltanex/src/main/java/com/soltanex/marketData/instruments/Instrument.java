package com.soltanex.marketData.instruments;

import java.util.Comparator;

/**
 * Anything with market data: a symbol, which names its data files and its rows in the results,
 * and the currency it is quoted in. Only {@link Tradeable} instruments can be ordered.
 */
public interface Instrument extends HasCurrency {

    /**
     * Orders instruments by symbol, so two instruments with the same symbol compare equal.
     */
    Comparator<Instrument> SYMBOL_COMPARATOR = new Comparator<Instrument>() {
        @Override
        public int compare(Instrument first, Instrument second) {
            return first.getSymbol().compareTo(second.getSymbol());
        }
    };

    String getSymbol();
}
