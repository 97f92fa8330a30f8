package com.soltanex.charts.datasets.factories;

import com.soltanex.marketData.instruments.Currencies;
import com.soltanex.risk.performance.PerformanceAggregator.PerformanceInfoByCurrency;
import com.soltanex.risk.performance.PerformanceInfo;
import com.google.common.collect.Maps;

import java.util.SortedMap;

import org.joda.time.DateTime;

/**
 * Daily equity of the instruments of each currency, starting at a given value.
 */
public class EquityTimeSeriesFactory {

    private final PerformanceInfoByCurrency performances;
    private final double startValue;

    EquityTimeSeriesFactory(PerformanceInfoByCurrency performances, double startValue) {
        this.performances = performances;
        this.startValue = startValue;
    }

    /**
     * @return the start value plus the equity at the end of each day, by date
     */
    public SortedMap<DateTime, Double> getDailyEquity(Currencies currency) {
        SortedMap<DateTime, Double> equity = Maps.newTreeMap();
        for (PerformanceInfo performance : performances.get(currency)) {
            equity.put(performance.getDate(), startValue + performance.getEquity());
        }
        return equity;
    }
}
