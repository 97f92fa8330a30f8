package com.soltanex.charts.datasets.factories;

import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.recorders.records.IndicatorRecord;
import com.soltanex.marketrunner.recorders.records.TransactionRecord;
import com.soltanex.marketrunner.strategies.BarType;
import com.soltanex.risk.performance.PerformanceAggregator.PerformanceInfoByCurrency;

/**
 * Builds the data set factories of the viewer's bar and equity charts.
 */
public class ChartDataSetBuilder {

    /**
     * @param bars the bars of this symbol and bar type; transactions and indicators may hold other
     *             symbols' records, which are left out
     */
    public BarChartTimeSeriesFactory createBarChartTimeSeriesFactory(String symbol, BarType barType,
            Iterable<? extends Bar> bars, Iterable<TransactionRecord> transactions,
            Iterable<IndicatorRecord> indicators) {
        return new BarChartTimeSeriesFactory(symbol, barType, bars, transactions, indicators);
    }

    public EquityTimeSeriesFactory createEquityTimeSeriesFactory(PerformanceInfoByCurrency performances,
                                                                 double startValue) {
        return new EquityTimeSeriesFactory(performances, startValue);
    }
}
