/*
 * Routes each kind of run output to its own recorder, all obtained from a StrategyRecorderFactory
 * bound to one results directory. The transaction, order and indicator-config suppliers and the
 * portfolio recorder are fetched once in the constructor. Bar and indicator suppliers are created
 * on first use and cached per bar configuration or indicator name. Callers are expected to call
 * open() first, which writes the version marker, then any record overloads, then close(), which
 * closes the recorders behind every supplier obtained so far except the portfolio recorder.
 */
package com.soltanex.marketrunner.recorders;

import com.soltanex.marketData.csv.Recordable;
import com.soltanex.marketData.csv.Recorder;
import com.soltanex.marketData.instruments.Instrument;
import com.soltanex.marketData.prices.impl.BarConfig;
import com.soltanex.marketData.prices.impl.BarImpl;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.marketrunner.indicators.Indicator;
import com.soltanex.marketrunner.portfolio.GlobalPortfolio;
import com.soltanex.marketrunner.recorders.records.IndicatorConfigRecord;
import com.soltanex.marketrunner.recorders.records.IndicatorRecord;
import com.soltanex.marketrunner.recorders.records.OrderRecord;
import com.soltanex.marketrunner.recorders.records.TransactionRecord;
import com.soltanex.marketrunner.strategies.BarType;
import com.soltanex.util.io.FileAccessor;
import com.soltanex.util.io.UncategorizedIOException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Supplier;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.joda.time.DateTime;

public class StandardMasterRecorder implements MasterRecorder {
    private final PortfolioRecorder portfolioRecorder;
    private final StrategyRecorderFactory recorderFactory;
    private final FileAccessor fileAccessor;
    private final Supplier<Recorder<TransactionRecord>> transactionRecorderSupplier;
    private final Supplier<Recorder<OrderRecord>> orderRecorderSupplier;
    /**
     * Keyed by indicator name and filled by getIndicatorRecorder the first time a name is seen;
     * only names present here are closed by close().
     */
    private final Map<String, Supplier<Recorder<IndicatorRecord>>> indicatorRecorderSupplier;
    private final Supplier<Recorder<IndicatorConfigRecord>> indicatorConfigRecorderSupplier;
    /**
     * Keyed by BarConfig, so lookups rely on its equals and hashCode: a config equal to one
     * already seen reuses the cached supplier instead of asking the factory again.
     */
    private final Map<BarConfig, Supplier<Recorder<BarImpl>>> barRecorderSupplier;

    /**
     * Each createRecorder call builds a fresh StrategyRecorderFactory for the given directory, so
     * two directories give two independent master recorders that share only the FileAccessor.
     */
    public static class Factory implements MasterRecorder.Factory {
        private final StrategyRecorderFactory.Factory pathFactory;
        private final FileAccessor fileAccessor;

        @Inject
        public Factory(final StrategyRecorderFactory.Factory recorderFactory,
                       final FileAccessor accessor) {
            this.pathFactory = recorderFactory;
            this.fileAccessor = accessor;
        }

        @Override
        public MasterRecorder createRecorder(final String resultsDir) {
            return new StandardMasterRecorder(this.pathFactory.create(resultsDir), fileAccessor);
        }
    }

    /**
     * Paths for the fixed streams are settled here from the factory's results directory, and the
     * bar and indicator maps start empty.
     */
    StandardMasterRecorder(final StrategyRecorderFactory recorderFactory, final FileAccessor fileAccessor) {
        this.recorderFactory = recorderFactory;
        this.fileAccessor = fileAccessor;
        this.transactionRecorderSupplier = recorderFactory.createTransactionsRecorder();
        this.orderRecorderSupplier = recorderFactory.createOrdersRecorder();
        this.indicatorConfigRecorderSupplier = recorderFactory.createIndicatorConfigsRecorder();
        this.portfolioRecorder = recorderFactory.createPortfolioRecorder();
        this.indicatorRecorderSupplier = Maps.newHashMap();
        this.barRecorderSupplier = Maps.newHashMap();
    }

    void writeVersion() {
        try {
            // export format version marker
            this.fileAccessor.write(Integer.toString(VERSION).getBytes(), this.recorderFactory.getVersionPath());
        } catch (final IOException e) {
            // Wrapping the checked IOException lets open() keep the interface signature without a
            // throws clause.
            throw new UncategorizedIOException("Unable to write version marker for export files", e);
        }
    }

    Recorder<TransactionRecord> getTransactionRecorder() {
        return this.transactionRecorderSupplier.get();
    }

    Recorder<OrderRecord> getOrdersRecorder() {
        return this.orderRecorderSupplier.get();
    }

    Recorder<BarImpl> getBarRecorder(final BarConfig barConfig) {
        // Get-or-create: the first bar for a config creates and caches its supplier, and later
        // bars with an equal config reuse it.
        Supplier<Recorder<BarImpl>> barRecorderSupplier = this.barRecorderSupplier.get(barConfig);
        if (null == barRecorderSupplier) {
            barRecorderSupplier = this.createBarRecorder(barConfig);
            this.barRecorderSupplier.put(barConfig, barRecorderSupplier);
        }
        return barRecorderSupplier.get();
    }

    /**
     * Kept separate from getBarRecorder so tests can replace supplier creation while the caching
     * stays unchanged.
     */
    @VisibleForTesting
    Supplier<Recorder<BarImpl>> createBarRecorder(final BarConfig barConfig) {
        return this.recorderFactory.createBarsRecorder(barConfig);
    }

    Recorder<IndicatorConfigRecord> getIndicatorConfigRecorder() {
        return this.indicatorConfigRecorderSupplier.get();
    }

    private Recorder<IndicatorRecord> getIndicatorRecorder(final String indicatorName) {
        // Same get-or-create caching as bars, keyed by the name taken from each IndicatorRecord.
        Supplier<Recorder<IndicatorRecord>> indicatorRecorderSupplier = this.indicatorRecorderSupplier.get(indicatorName);
        if (null == indicatorRecorderSupplier) {
            indicatorRecorderSupplier = this.createIndicatorRecorder(indicatorName);
            this.indicatorRecorderSupplier.put(indicatorName, indicatorRecorderSupplier);
        }
        return indicatorRecorderSupplier.get();
    }

    @VisibleForTesting
    Supplier<Recorder<IndicatorRecord>> createIndicatorRecorder(final String indicatorName) {
        return this.recorderFactory.createIndicatorsRecorder(indicatorName);
    }

    @Override
    public void open() {
        this.writeVersion();
    }

    @Override
    public void record(final TransactionRecord transaction) {
        this.getTransactionRecorder().record(transaction);
    }

    @Override
    public void record(final OrderRecord order) {
        this.getOrdersRecorder().record(order);
    }

    @Override
    public void record(final BarImpl bar) {
        this.getBarRecorder(bar.getBarConfig()).record(bar);
    }

    @Override
    public void record(final IndicatorRecord indicator) {
        this.getIndicatorRecorder(indicator.getName()).record(indicator);
    }

    @Override
    public void record(final List<Indicator> indicators, final BarSeries barSeries,
                       final Instrument instrument, final BarType barType) {
        // id tracks the list position starting at 1 and is passed to getId. For three indicators
        // the ids are 1, 2 and 3, even if the second is skipped for lack of a date.
        int id = 0;
        for (final Indicator indicator : indicators) {
            ++id;
            DateTime date = indicator.getDate();
            // An indicator without its own date falls back to the last bar's date. With no date
            // and an empty series, nothing is recorded for it.
            if ((null == date) && (!barSeries.isEmpty()))
                date = barSeries.getLastBar().getDate();
            if (null != date)
                this.record(new IndicatorRecord(indicator.getId(id),
                            indicator.getValue(), instrument.getSymbol(), date, barType));
        }
    }

    @Override
    public void record(final List<IndicatorConfigRecord> indicators) {
        this.getIndicatorConfigRecorder().record(indicators);
    }

    @Override
    public void close() {
        // Fixed streams are closed first, then every cached bar and indicator recorder. Bar
        // configs and indicator names never recorded have no entry and so are not touched.
        this.getIndicatorConfigRecorder().close();
        this.getOrdersRecorder().close();
        this.getTransactionRecorder().close();
        this.closeBarRecorders();
        this.closeIndicatorRecorders();
    }

    /**
     * Reaches each recorder through the supplier's get() and closes it.
     */
    private <T extends Recordable<T>> void closeRecorders(final Collection<Supplier<Recorder<T>>> recorders) {
        for (final Supplier<Recorder<T>> recorder : recorders)
            recorder.get().close();
    }

    private void closeBarRecorders() {
        this.closeRecorders(this.barRecorderSupplier.values());
    }

    private void closeIndicatorRecorders() {
        this.closeRecorders(this.indicatorRecorderSupplier.values());
    }

    @Override
    public void record(final GlobalPortfolio globalPortfolio) {
        // Delegates straight to the portfolio recorder built in the constructor, with no per-key
        // caching.
        this.portfolioRecorder.record(globalPortfolio);
    }
}
