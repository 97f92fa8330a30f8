/*
 * Lists the indices strategies can read bars for, each with its symbol and quote currency. They
 * implement only Instrument, not Tradeable, so they carry no factor or tick size.
 */
package com.soltanex.marketData.instruments;

/**
 * Indices: strategies can read their bars but cannot trade them.
 */
public enum Indices implements Instrument {
    SP_500("SPX", Currencies.USD),
    CAC_40("CAC", Currencies.EUR),
    VIX("VIX", Currencies.USD);

    private final String symbol;
    private final Currencies currency;

    Indices(String symbol, Currencies currency) {
        this.symbol = symbol;
        this.currency = currency;
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    @Override
    public Currencies getCurrency() {
        return currency;
    }
}
