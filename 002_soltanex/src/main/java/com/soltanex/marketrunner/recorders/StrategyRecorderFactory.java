/*
 * Declares how a master recorder gets its per-stream recorders for one results directory. The
 * nested Factory binds a directory, and the resulting instance hands out suppliers of recorders
 * for transactions, orders, indicator configs, each indicator name and each bar config. It also
 * provides a portfolio recorder and the path of the version marker.
 */
package com.soltanex.marketrunner.recorders;

import com.soltanex.marketData.csv.Recorder;
import com.soltanex.marketData.prices.impl.BarConfig;
import com.soltanex.marketData.prices.impl.BarImpl;
import com.soltanex.marketrunner.recorders.records.IndicatorConfigRecord;
import com.soltanex.marketrunner.recorders.records.IndicatorRecord;
import com.soltanex.marketrunner.recorders.records.OrderRecord;
import com.soltanex.marketrunner.recorders.records.TransactionRecord;
import com.google.common.base.Supplier;

public interface StrategyRecorderFactory {

    public interface Factory {
        public StrategyRecorderFactory create(final String resultsDir);
    }

    public Supplier<Recorder<TransactionRecord>> createTransactionsRecorder();
    public Supplier<Recorder<OrderRecord>> createOrdersRecorder();
    /**
     * Called once per distinct indicator name, so each name gets its own supplier.
     */
    public Supplier<Recorder<IndicatorRecord>> createIndicatorsRecorder(String indicatorName);
    public Supplier<Recorder<IndicatorConfigRecord>> createIndicatorConfigsRecorder();
    public Supplier<Recorder<BarImpl>> createBarsRecorder(final BarConfig barConfig);
    public PortfolioRecorder createPortfolioRecorder();
    public String getVersionPath();
}
