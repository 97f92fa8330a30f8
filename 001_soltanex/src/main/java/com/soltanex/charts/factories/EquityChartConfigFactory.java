/*
 * Turns a currency's daily equity into a one-line chart config. The config's x is a day number and
 * its date list maps that number back to a date.
 */
package com.soltanex.charts.factories;

import com.soltanex.charts.config.ChartConfig;
import com.soltanex.charts.datasets.factories.EquityTimeSeriesFactory;
import com.soltanex.charts.lookandfeel.SoltanexChartTheme;
import com.soltanex.marketData.instruments.Currencies;
import com.google.common.base.Supplier;
import com.google.common.collect.Lists;

import java.util.SortedMap;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.joda.time.DateTime;

/**
 * Equity chart of one currency's instruments: one line, one point per day.
 */
public class EquityChartConfigFactory {

    /**
     * The equity is computed on each get, when the chart is shown.
     */
    public Supplier<ChartConfig> create(final EquityTimeSeriesFactory dataSets, final Currencies currency) {
        return new Supplier<ChartConfig>() {
            @Override
            public ChartConfig get() {
                SortedMap<DateTime, Double> equity = dataSets.getDailyEquity(currency);
                XYSeries series = new XYSeries("Equity");
                // The map is sorted by date, so point n is the n-th date; three dates give x
                // values 0, 1 and 2 in date order.
                int day = 0;
                for (Double value : equity.values()) {
                    series.add(day++, value.doubleValue());
                }
                // keySet iterates in the same key order as values, so date x in this list is the
                // date of point x.
                return new ChartConfig("Equity " + currency.getSymbol(), Lists.newArrayList(equity.keySet()), "yyyy-MM-dd")
                    .add(0, new XYSeriesCollection(series), ChartConfig.Style.LINE, SoltanexChartTheme.GREEN);
            }
        };
    }
}
