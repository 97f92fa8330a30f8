package com.soltanex.charts.datasets.factories;

import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.orders.Side;
import com.soltanex.marketrunner.recorders.records.IndicatorRecord;
import com.soltanex.marketrunner.recorders.records.TransactionRecord;
import com.soltanex.marketrunner.strategies.BarType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jfree.data.xy.DefaultHighLowDataset;
import org.jfree.data.xy.OHLCDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.joda.time.DateTime;

/**
 * Chart data of one symbol and bar type: its bars, its transactions and its indicator values. The
 * x of every item is a bar number: the position of the bar in date order, or for a transaction or
 * an indicator value, of the last bar starting at or before its date.
 */
public class BarChartTimeSeriesFactory {

    private final String symbol;
    private final BarType barType;
    private final List<Bar> bars;
    private final List<DateTime> dates = Lists.newArrayList();
    private final Iterable<TransactionRecord> transactions;
    private final Iterable<IndicatorRecord> indicators;

    BarChartTimeSeriesFactory(String symbol, BarType barType, Iterable<? extends Bar> bars,
                              Iterable<TransactionRecord> transactions, Iterable<IndicatorRecord> indicators) {
        this.symbol = symbol;
        this.barType = barType;
        this.bars = ImmutableList.<Bar>copyOf(bars);
        this.transactions = transactions;
        this.indicators = indicators;
        for (Bar bar : this.bars) {
            dates.add(bar.getDate());
        }
    }

    public String getName() {
        return symbol + " " + barType;
    }

    public BarType getBarType() {
        return barType;
    }

    /**
     * @return the date of each bar, by bar number
     */
    public List<DateTime> getDates() {
        return dates;
    }

    public OHLCDataset createBarDataSet() {
        int count = bars.size();
        // The data set's x is the millisecond value of its dates, so new Date(i) puts bar i at x = i.
        Date[] x = new Date[count];
        double[] open = new double[count];
        double[] high = new double[count];
        double[] low = new double[count];
        double[] close = new double[count];
        for (int i = 0; i < count; i++) {
            Bar bar = bars.get(i);
            x[i] = new Date(i);
            open[i] = bar.getOpen();
            high[i] = bar.getHigh();
            low[i] = bar.getLow();
            close[i] = bar.getClose();
        }
        return new DefaultHighLowDataset(getName(), x, high, low, open, close, new double[count]);
    }

    /**
     * The prices of this symbol's transactions on the given side.
     */
    public XYSeriesCollection createTransactionDataSet(Side side) {
        XYSeries series = new XYSeries(side == Side.BUY ? "Buy" : "Sell");
        for (TransactionRecord transaction : transactions) {
            if (side == transaction.getSide() && symbol.equals(transaction.getSymbol())) {
                add(series, transaction.getDate(), transaction.getPrice());
            }
        }
        return new XYSeriesCollection(series);
    }

    /**
     * The values of the named indicator for this symbol and bar type.
     */
    public XYSeriesCollection createIndicatorDataSet(String name) {
        XYSeries series = new XYSeries(name);
        for (IndicatorRecord indicator : indicators) {
            if (name.equals(indicator.getName()) && symbol.equals(indicator.getSymbol())
                && barType == indicator.getBarType()) {
                add(series, indicator.getDate(), indicator.getValue());
            }
        }
        return new XYSeriesCollection(series);
    }

    /**
     * Values dated before the first bar are dropped.
     */
    private void add(XYSeries series, DateTime date, double value) {
        int index = Collections.binarySearch(dates, date);
        int x = (index >= 0) ? index : -index - 2;
        if (x >= 0) {
            series.add(x, value);
        }
    }
}
