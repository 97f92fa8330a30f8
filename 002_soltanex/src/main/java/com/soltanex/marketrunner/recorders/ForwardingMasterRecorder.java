/*
 * Decorator base for MasterRecorder. Each open, close and record call is passed unchanged to
 * whatever delegate returns, and nothing is buffered or kept in between. A subclass supplies
 * delegate and overrides only the calls it wants to alter, calling super to keep the forwarding.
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
import com.google.common.collect.ForwardingObject;

import java.util.List;

/**
 * A {@link MasterRecorder} which forwards all its method calls to another recorder. Only {@link #delegate()} should be
 * overridden to build a decorator.
 *
 */
public abstract class ForwardingMasterRecorder extends ForwardingObject implements MasterRecorder {
    /**
     * delegate is called afresh for every forwarded call and its result is never cached, so a
     * subclass may switch targets between calls.
     */
    @Override
    protected abstract MasterRecorder delegate();

    @Override
    public void open() {
        delegate().open();
    }

    @Override
    public void close() {
        delegate().close();

    }

    @Override
    public void record(TransactionRecord transaction) {
        delegate().record(transaction);
    }

    @Override
    public void record(OrderRecord order) {
        delegate().record(order);
    }

    @Override
    public void record(BarImpl bar) {
        delegate().record(bar);
    }

    @Override
    public void record(GlobalPortfolio portfolio) {
        delegate().record(portfolio);
    }

    @Override
    public void record(IndicatorRecord indicator) {
        delegate().record(indicator);
    }

    @Override
    public void record(List<IndicatorConfigRecord> records) {
        delegate().record(records);
    }

    @Override
    public void record(List<Indicator> indicators, BarSeries bars, Instrument instrument, BarType barType) {
        delegate().record(indicators, bars, instrument, barType);
    }
}
