package com.soltanex.marketData.prices.impl;

import com.soltanex.marketrunner.strategies.BarType;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.SortedSet;

import org.joda.time.DateTime;

/**
 * The bars of a backtest, of several symbols and bar types, split into one list per symbol and bar
 * type. Each list keeps the order the bars were given in.
 */
public class MixedBars {
    private final ListMultimap<BarConfig, BarImpl> bars = ArrayListMultimap.create();
    private DateTime startDate;
    private DateTime endDate;

    public MixedBars(Iterable<BarImpl> allBars) {
        for (BarImpl bar : allBars) {
            bars.put(bar.getBarConfig(), bar);
            if (startDate == null || bar.getDate().isBefore(startDate)) {
                startDate = bar.getDate();
            }
            if (endDate == null || bar.getEndDate().isAfter(endDate)) {
                endDate = bar.getEndDate();
            }
        }
    }

    /**
     * @return the bars of this symbol and bar type, empty if there are none
     */
    public List<BarImpl> get(String symbol, BarType barType) {
        return bars.get(new BarConfig(symbol, barType));
    }

    public SortedSet<String> getSymbols() {
        SortedSet<String> symbols = Sets.newTreeSet();
        for (BarConfig config : bars.keySet()) {
            symbols.add(config.getSymbol());
        }
        return symbols;
    }

    public SortedSet<BarType> getBarTypes() {
        SortedSet<BarType> types = Sets.newTreeSet();
        for (BarConfig config : bars.keySet()) {
            types.add(config.getType());
        }
        return types;
    }

    /**
     * @return the start of the earliest bar, null if there are no bars
     */
    public DateTime getStartDate() {
        return startDate;
    }

    /**
     * @return the end of the latest bar, null if there are no bars
     */
    public DateTime getEndDate() {
        return endDate;
    }
}
