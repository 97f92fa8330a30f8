package com.soltanex.marketData.endofday;

import com.soltanex.marketData.prices.impl.BarImpl;
import com.soltanex.marketData.prices.impl.MixedBars;
import com.soltanex.marketrunner.strategies.BarType;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.joda.time.DateTime;

/**
 * Reads the close prices of each symbol from the bars of a backtest, to value open positions at
 * the end of each day.
 */
public class ClosePricesReader {

    /**
     * Every bar of a symbol counts, whatever its type: the price at a date is the close of the
     * latest bar ended by then.
     */
    public ClosePricesMap readDailyPrices(MixedBars mixedBars) {
        Map<String, ClosePrices> pricesPerSymbol = Maps.newHashMap();
        for (String symbol : mixedBars.getSymbols()) {
            NavigableMap<Long, Double> closes = new TreeMap<Long, Double>();
            for (BarType barType : mixedBars.getBarTypes()) {
                for (BarImpl bar : mixedBars.get(symbol, barType)) {
                    closes.put(bar.getEndDate().getMillis(), bar.getClose());
                }
            }
            pricesPerSymbol.put(symbol, new ClosePrices(closes));
        }
        return new ClosePricesMap(pricesPerSymbol);
    }

    /**
     * Close prices per symbol.
     */
    public static class ClosePricesMap {
        private final Map<String, ClosePrices> pricesPerSymbol;

        ClosePricesMap(Map<String, ClosePrices> pricesPerSymbol) {
            this.pricesPerSymbol = pricesPerSymbol;
        }

        /**
         * @return the close prices of the symbol, null if it has no bars
         */
        public ClosePrices get(String symbol) {
            return pricesPerSymbol.get(symbol);
        }
    }

    /**
     * The closes of one symbol, by bar end date.
     */
    public static class ClosePrices {
        private final NavigableMap<Long, Double> closes;

        ClosePrices(NavigableMap<Long, Double> closes) {
            this.closes = closes;
        }

        /**
         * @return the close of the latest bar ended at or before the date, NaN if none is
         */
        public double getClosePrice(DateTime date) {
            Map.Entry<Long, Double> close = closes.floorEntry(date.getMillis());
            return null == close ? Double.NaN : close.getValue();
        }
    }
}
