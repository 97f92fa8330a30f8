package com.soltanex.marketData.requests;

/**
 * The period a bar covers. Declared from the shortest period (highest frequency) to the longest,
 * so the natural order puts higher frequencies first. Names match
 * com.soltanex.marketrunner.strategies.BarType and, except Daily, suffix the data file names.
 */
public enum MarketDataType {
    Minute,
    Hourly,
    Daily
}
