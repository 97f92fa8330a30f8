package com.soltanex.marketData.instruments;

/**
 * Futures strategies can trade, as continuous front-month contracts. The symbol names the market
 * data files (spaces become underscores, e.g. marketData/CL_1.csv).
 */
public enum Futures implements Tradeable {
    /** CAC 40 index future: 10 EUR a point, tick 0.5 point. */
    CAC_40("CF 1", Currencies.EUR, 10, 0.5),
    /** E-mini S&P 500 future: 50 USD a point, tick 0.25 point. */
    E_MINI_SP("ES 1", Currencies.USD, 50, 0.25),
    /** Light sweet crude oil future: 1000 barrels, tick 0.01 USD a barrel. */
    CRUDE_OIL("CL 1", Currencies.USD, 1000, 0.01);

    private final String symbol;
    private final Currencies currency;
    private final int factor;
    private final double tickSize;

    Futures(String symbol, Currencies currency, int factor, double tickSize) {
        this.symbol = symbol;
        this.currency = currency;
        this.factor = factor;
        this.tickSize = tickSize;
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    @Override
    public Currencies getCurrency() {
        return currency;
    }

    @Override
    public int getFactor() {
        return factor;
    }

    @Override
    public double getTickSize(double price) {
        return tickSize;
    }
}
