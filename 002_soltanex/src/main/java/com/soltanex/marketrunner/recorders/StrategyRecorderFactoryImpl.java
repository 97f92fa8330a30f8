/*
 * Builds recorder suppliers whose paths all start with one results directory, joined to a
 * RecordType file name by the platform separator. Each create method pairs such a path with a CSV
 * header line and passes both to RecorderFactory.createRecorderLazySupplier. Indicators get one
 * path per indicator name, and bars one path per bar config through the built market-data file
 * name. The nested Factory holds the shared collaborators and supplies only the directory on each
 * call.
 */
package com.soltanex.marketrunner.recorders;

import com.soltanex.marketData.csv.Recorder;
import com.soltanex.marketData.prices.impl.BarConfig;
import com.soltanex.marketData.prices.impl.BarImpl;
import com.soltanex.marketrunner.marketData.MarketDataFileNameBuilder;
import com.soltanex.marketrunner.recorders.records.IndicatorConfigRecord;
import com.soltanex.marketrunner.recorders.records.IndicatorRecord;
import com.soltanex.marketrunner.recorders.records.OrderRecord;
import com.soltanex.marketrunner.recorders.records.RecordType;
import com.soltanex.marketrunner.recorders.records.TransactionRecord;
import com.google.common.base.Supplier;

import java.io.File;

import javax.inject.Inject;

public class StrategyRecorderFactoryImpl implements StrategyRecorderFactory {
    private final PortfolioRecorder.Factory portfolioRecorderFactory;
    private final MarketDataFileNameBuilder marketDataFileNameBuilder;
    private final RecorderFactory recorderFactory;
    private final String resultsDir;

    public static class Factory implements StrategyRecorderFactory.Factory {
        private final PortfolioRecorder.Factory portfolioRecorderFactory;
        private final MarketDataFileNameBuilder marketDataFileNameBuilder;
        private final RecorderFactory recorderFactory;

        @Inject
        public Factory(final PortfolioRecorder.Factory portfolioRecorderFactory,
                       final MarketDataFileNameBuilder marketDataFileNameBuilder,
                       final RecorderFactory recorderFactory) {
            this.portfolioRecorderFactory = portfolioRecorderFactory;
            this.marketDataFileNameBuilder = marketDataFileNameBuilder;
            this.recorderFactory = recorderFactory;
        }

    /**
     * Narrows the return type to the concrete class, and each call builds a new instance for the
     * given directory.
     */
    @Override
        public StrategyRecorderFactoryImpl create(final String resultsDir) {
            return new StrategyRecorderFactoryImpl(this.portfolioRecorderFactory,
                    this.marketDataFileNameBuilder, this.recorderFactory, resultsDir);
        }
    }

    public StrategyRecorderFactoryImpl(final PortfolioRecorder.Factory portfolioRecorderFactory,
                                       final MarketDataFileNameBuilder marketDataFileNameBuilder,
                                       final RecorderFactory recorderFactory,
                                       final String resultsDir) {
        this.portfolioRecorderFactory = portfolioRecorderFactory;
        this.marketDataFileNameBuilder = marketDataFileNameBuilder;
        this.recorderFactory = recorderFactory;
        this.resultsDir = resultsDir;
    }

    @Override
    public Supplier<Recorder<TransactionRecord>> createTransactionsRecorder() {
      return this.recorderFactory.<TransactionRecord>createRecorderLazySupplier(
              resolvePath(RecordType.TRANSACTIONS.getFileName()),
              TransactionRecord.CSV_HEADERS);
    }

    @Override
    public Supplier<Recorder<OrderRecord>> createOrdersRecorder() {
        return this.recorderFactory.<OrderRecord>createRecorderLazySupplier(
                resolvePath(RecordType.ORDERS.getFileName()),
                OrderRecord.CSV_HEADERS);
    }

    @Override
    public Supplier<Recorder<IndicatorRecord>> createIndicatorsRecorder(final String indicatorName) {
        // Uses getFilePath with the indicator name instead of getFileName, giving each indicator
        // its own file under the results directory.
        return this.recorderFactory.<IndicatorRecord>createRecorderLazySupplier(
                resolvePath(RecordType.INDICATORS.getFilePath(indicatorName)),
                IndicatorRecord.CSV_HEADERS);
    }

    @Override
    public Supplier<Recorder<IndicatorConfigRecord>> createIndicatorConfigsRecorder() {
        return this.recorderFactory.<IndicatorConfigRecord>createRecorderLazySupplier(
                resolvePath(RecordType.INDICATOR_CONFIG.getFileName()),
                IndicatorConfigRecord.CSV_HEADERS);
    }

    @Override
    public Supplier<Recorder<BarImpl>> createBarsRecorder(final BarConfig barConfig) {
        // The path depends on the bar config only through the name MarketDataFileNameBuilder
        // builds from it.
        return this.recorderFactory.<BarImpl>createRecorderLazySupplier(
                resolvePath(RecordType.BARS.getFilePath(
                    this.marketDataFileNameBuilder.buildFilename(barConfig))),
                "Type;BarType;Date;Symbol;Raw Symbol;Open;High;Low;Close;SettlementPrice;Volume;OpenInterest;Duration(ms);AdjustmentFactor;AdjustmentVolume");
    }

    private String resolvePath(final String fileName) {
        // Plain string concatenation with no normalisation: "results" and "a.csv" join as
        // "results/a.csv" on Unix or "results\a.csv" on Windows, and a directory already ending in
        // a separator gets a second one.
        return this.resultsDir + File.separator + fileName;
    }

    @Override
    public PortfolioRecorder createPortfolioRecorder() {
        // Positions and live orders go to two separate files under the results directory, and the
        // PortfolioRecorder.Factory receives both paths at once.
        return this.portfolioRecorderFactory.create(this.getPortfolioPositionsPath(), this.getPortfolioOrdersPath());
    }

    private String getPortfolioPositionsPath() {
        return resolvePath(RecordType.POSITIONS.getFileName());
    }

    private String getPortfolioOrdersPath() {
        return resolvePath(RecordType.LIVE_ORDERS.getFileName());
    }

    @Override
    public String getVersionPath() {
        // The version file name comes from MasterRecorder.VERSION_FILENAME and is resolved like
        // every other path, so the marker sits beside the CSV output.
        return resolvePath(MasterRecorder.VERSION_FILENAME);
    }
}
