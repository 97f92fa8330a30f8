/*
 * Resolves the resource holding CSV market data for one instrument and data type.
 */
package com.soltanex.marketrunner.marketData;

import com.soltanex.marketData.instruments.Instrument;
import com.soltanex.marketData.requests.MarketDataType;

import org.springframework.core.io.Resource;

public interface MarketDataFileLocator {
	public Resource searchMarketData(Instrument instrument, MarketDataType marketDataType);
}
