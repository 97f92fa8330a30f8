package com.soltanex.marketData.csv;

import com.soltanex.marketData.requests.MarketData;
import com.soltanex.marketData.requests.MarketDataRequest;

import java.util.Iterator;

/**
 * Serves the market data a request asks for, as one stream ordered by start date.
 */
public interface MarketDataService {

    Iterator<MarketData> getMarketData(MarketDataRequest request);
}
