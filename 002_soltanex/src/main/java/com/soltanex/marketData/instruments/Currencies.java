package com.soltanex.marketData.instruments;

/**
 * Currencies instruments are quoted in. Results show one equity curve per currency, in this
 * order.
 */
public enum Currencies {
    USD, EUR, GBP, CHF, JPY, AUD, CAD, HKD, KRW, SGD;

    /**
     * The ISO 4217 code, e.g. "EUR".
     */
    public String getSymbol() {
        return name();
    }
}
