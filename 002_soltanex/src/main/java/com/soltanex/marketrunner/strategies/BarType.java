package com.soltanex.marketrunner.strategies;

import com.soltanex.marketData.requests.MarketDataType;
import com.google.common.base.Function;

/**
 * The bars a strategy receives. Declared from the lowest frequency to the highest, so the bar type
 * that sorts highest has the highest frequency. Each matches the MarketDataType of the same name.
 */
public enum BarType {
    Daily,
    Hourly,
    Minute;

    public static final Function<BarType, MarketDataType> TO_MARKET_DATA_TYPE = new Function<BarType, MarketDataType>() {
        @Override
        public MarketDataType apply(BarType barType) {
            return barType.toMarketDataType();
        }
    };

    public MarketDataType toMarketDataType() {
        return MarketDataType.valueOf(name());
    }

    public static BarType forMarketDataType(MarketDataType marketDataType) {
        return valueOf(marketDataType.name());
    }
}
