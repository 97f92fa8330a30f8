package com.soltanex.marketData.providers;

import com.soltanex.marketData.requests.MarketData;

/**
 * A source of market data ordered by start date, read one item at a time.
 */
public interface MarketDataProvider {

    /**
     * @return the next item, or null once the source is exhausted
     */
    MarketData next();
}
