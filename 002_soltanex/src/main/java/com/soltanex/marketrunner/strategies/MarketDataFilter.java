package com.soltanex.marketrunner.strategies;

/**
 * Treatments a strategy asks to be applied to its market data (see MarketData.filters). They travel
 * with the MarketDataRequest; the CSV market data files are expected to hold data already treated.
 */
public enum MarketDataFilter {
    /** Prices adjusted across contract rolls. */
    ADJUSTED,
    /** Only bars within the market's trading hours. */
    MARKET_HOURS,
    /** Known bad ticks corrected. */
    FIXES,
    /** No data before the date from which the instrument's data is known to be valid. */
    AFTER_INVALID_DATA_DATE
}
