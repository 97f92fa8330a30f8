package com.soltanex.marketrunner.marketData;

import com.soltanex.marketData.instruments.Instrument;
import com.soltanex.marketData.prices.impl.BarConfig;
import com.soltanex.marketData.requests.MarketDataType;

import org.apache.commons.lang.StringUtils;

/**
 * Builds the base file name, without folder or extension, shared by all locators.
 */
public class MarketDataFileNameBuilder {

	/**
	 * Replaces spaces in the symbol with underscores and suffixes
	 * non-daily data with "_" and the name of the data type.
	 */
	public String buildFilename(String symbol, MarketDataType marketDataType) {
		// Daily data keeps the bare symbol. Example: "CL 1" gives "CL_1" when daily and "CL_1_"
		// plus the type name otherwise.
		String durationSuffix = marketDataType == MarketDataType.Daily ? "" : "_" + marketDataType.name();
		String name = StringUtils.replace(symbol, " ", "_");
		
		return name + durationSuffix;
	}
	

	public String buildFilename(Instrument instrument, MarketDataType marketDataType) {
		return buildFilename(instrument.getSymbol(), marketDataType);
	}

	public String buildFilename(BarConfig barConfig) {
		return buildFilename(barConfig.getSymbol(), barConfig.getType().toMarketDataType());
	}
}
