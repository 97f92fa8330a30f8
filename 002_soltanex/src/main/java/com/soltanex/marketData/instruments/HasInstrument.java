package com.soltanex.marketData.instruments;

/**
 * Anything about one tradeable instrument: orders, transactions, positions.
 */
public interface HasInstrument {

    Tradeable getInstrument();
}
