/*
 * Each constant pairs the ticker it trades under with the currency its prices are quoted in, and
 * the Tradeable getters return these unchanged.
 */
package com.soltanex.marketData.instruments;

/**
 * Stocks strategies can trade: one share per unit and a one cent tick.
 */
public enum Stocks implements Tradeable {
    APPLE("AAPL", Currencies.USD),
    MICROSOFT("MSFT", Currencies.USD),
    IBM("IBM", Currencies.USD);

    private final String symbol;
    private final Currencies currency;

    Stocks(String symbol, Currencies currency) {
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

    @Override
    public int getFactor() {
        return 1;
    }

    @Override
    public double getTickSize(double price) {
        return 0.01;
    }
}
