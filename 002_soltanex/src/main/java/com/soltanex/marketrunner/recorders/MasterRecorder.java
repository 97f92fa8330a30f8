/*
 * Contract for a sink that records a strategy run: open and close bracket overloaded record
 * methods for transactions, orders, bars, portfolio snapshots and indicator data. Its Factory
 * builds a recorder for a given strategy name.
 */
package com.soltanex.marketrunner.recorders;

import com.soltanex.marketData.instruments.Instrument;
import com.soltanex.marketData.prices.impl.BarImpl;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.marketrunner.indicators.Indicator;
import com.soltanex.marketrunner.portfolio.GlobalPortfolio;
import com.soltanex.marketrunner.recorders.records.IndicatorConfigRecord;
import com.soltanex.marketrunner.recorders.records.IndicatorRecord;
import com.soltanex.marketrunner.recorders.records.OrderRecord;
import com.soltanex.marketrunner.recorders.records.TransactionRecord;
import com.soltanex.marketrunner.strategies.BarType;

import java.util.List;

public interface MasterRecorder {
    public static final int VERSION = 3;
    public static final String VERSION_FILENAME = "VERSION";

    public void open();

    public void close();

    public void record(TransactionRecord transaction);

    public void record(OrderRecord order);

    public void record(BarImpl bar);

    public void record(GlobalPortfolio portfolio);

    public void record(IndicatorRecord indicator);

    public void record(List<IndicatorConfigRecord> records);

    /**
     * Unlike the single-record overloads, this one takes the indicators together with the bar
     * series, instrument and bar type they belong to.
     */
    public void record(List<Indicator> indicators, BarSeries bars, Instrument instrument, BarType barType);

    public interface Factory {
        MasterRecorder createRecorder(String strategyName);
    }
}
