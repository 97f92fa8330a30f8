/*
 * Runs strategy sources end to end through BacktestRuns and reads the CSV files they write. The
 * run helper adds shared imports and gives each run a fresh results folder. The meta strategy test
 * checks that each sub-strategy trades under its own tag. The indicator test checks that every
 * builder is recorded and that each series settles into finite values. The live test overrides
 * module bindings so the run uses a live data folder and an external change provider. That
 * provider's answers depend on the shared poll counter, and a live event is placed ahead of the
 * bar events.
 */
package com.soltanex.marketrunner.runner;

import static com.soltanex.marketData.instruments.Futures.CAC_40;
import static com.soltanex.marketrunner.positions.PositionSide.LONG;
import static com.soltanex.marketrunner.BacktestRuns.columns;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltanex.marketData.csv.MarketDataService;
import com.soltanex.marketrunner.BacktestRuns;
import com.soltanex.marketrunner.BacktestTestModule;
import com.soltanex.marketrunner.marketData.FileMarketDataFileLocator;
import com.soltanex.marketrunner.marketData.MarketDataFileLocator;
import com.soltanex.marketrunner.recorders.PortfolioExternalChangeProvider;
import com.soltanex.marketrunner.recorders.records.*;
import com.soltanex.marketrunner.runner.backtest.BacktestOrderExecutorFactory;
import com.soltanex.marketrunner.runner.events.*;
import com.soltanex.marketrunner.runner.optimizer.OptimizationParameterValue;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.google.common.io.Files;
import com.google.common.io.Resources;
import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.Provider;
import com.google.inject.name.Names;
import com.google.inject.util.Modules;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Meta strategies, indicators and live pieces run through StrategyRunner.
 */
public class StrategyRunJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Counts calls to getPositionCorrections. The live provider's correction and stop answers are
     * both keyed to this count, so they depend on how often the runner polls.
     */
    private int polls;

    @Test
    public void metaStrategyTradesEachSubStrategyUnderItsTag() throws Exception {
        // Two T sub-strategies on CF 1 with tags a and b. Each buys its own n when flat and closes
        // when it holds a position.
        File results = run(new BacktestTestModule(),
                "@Instruments(futures = Futures.CAC_40) @MarketData(start = \"2026/03/02\", end = \"2026/03/04\")",
                "public class Meta extends AbstractMetaStrategy { public void createStrategies() {",
                "    addStrategy(new T(1), Futures.CAC_40, BarType.Daily, \"a\");",
                "    addStrategy(new T(2), Futures.CAC_40, BarType.Daily, \"b\"); }",
                "  public static class T extends AbstractStrategy { final long n; public T(long n) { this.n = n; }",
                "    public void onClose(Bar bar) { if (hasPosition()) closePosition(\"\"); else buy(n); } } }");
        // both trade CF 1, each closing only its own quantity
        assertEquals(ImmutableList.of("2026/03/02 17:30:00;BUY;1;a", "2026/03/02 17:30:00;BUY;2;b",
                "2026/03/03 17:30:00;SELL;1;a", "2026/03/03 17:30:00;SELL;2;b"),
                columns(new File(results, "Transactions.csv"), 0, 2, 4, 22));
    }

    @Test
    public void everyIndicatorBuilderIsDrawnAndRecorded() throws Exception {
        // d draws each builder in red and returns the indicator. The MACD is drawn while it is
        // passed into the signal line, and the Body series is filled at each close with close −
        // open.
        File results = run(new BacktestTestModule(),
                "@Instruments(futures = Futures.CAC_40) @MarketData(start = \"2026/01/01\", end = \"2026/06/01\")",
                "public class All extends AbstractStrategy { TimeSeries body; IndicatorFactory f;",
                "  Indicator d(IndicatorBuilder<?, ?> b) { return b.draw(java.awt.Color.RED).get(); }",
                "  public void onStrategyStart() { f = newIndicator(); d(f.vortexNegative().withLength(14));",
                "    d(f.vortexPositive().withLength(14)); d(f.ichimokuKumo()); d(f.ichimokuSenkouB()); d(f.ichimokuSenkouA());",
                "    d(f.ichimokuKijun()); d(f.ichimokuTenkan()); d(f.ichimokuChikou()); d(f.adx().withLength(14));",
                "    d(f.dx().withLength(14)); d(f.mfi().withLength(14)); d(f.atr().withLength(14)); d(f.ema().withLength(10));",
                "    d(f.bollingerUp().withLength(20).withFactor(2)); d(f.bollingerLow().withLength(20).withFactor(2));",
                "    d(f.macdSignalLine().withSignalLenth(9).withMACD((MACD) d(f.macd().withFastLenth(12).withSlowLenth(26))));",
                "    d(f.rsi().withLength(14)); d(f.sma().withLength(10)); d(f.standardDeviation().withLength(10));",
                "    d(f.stochasticD().withSize(3).withKSize(14)); d(f.stochasticK().withSize(14));",
                "    body = (TimeSeries) d(f.timeSeries(\"Body\")); d(f.custom(Range.class)); }",
                "  public void onClose(Bar bar) { body.add(bar, bar.getClose() - bar.getOpen()); }",
                "  public static class Range extends IndicatorBuilder<Indicator, Range> {",
                "    public Range(IndicatorBuilderContext c) { super(c); }",
                "    protected Indicator getInstance() { return new AbstractIndicator(\"Range\", bars) {",
                "      protected double _ago(int i) { return bars.ago(i).getHigh() - bars.ago(i).getLow(); } }; } } }");
        // all 24 drawn, each recorded in its own file
        List<String> configs = columns(new File(results, "IndicatorConfigs.csv"), 0);
        // 24 builders are drawn in onStrategyStart, counting the MACD, the Body time series and
        // the custom Range.
        assertEquals(24, configs.size());
        for (String config : configs) {
            // NaN while warming up (Senkou span B needs 78 bars), then finite at every bar
            boolean warm = false;
            // Column 1 of the file recorded for each config holds the indicator's values, bar by
            // bar.
            for (String value : columns(new File(results, RecordType.INDICATORS.getFilePath(config)), 1)) {
                double v = Double.parseDouble(value);
                // A NaN is allowed only before the first finite value; once warm, any NaN fails.
                assertTrue(config + " " + value, Double.isFinite(v) || !warm && Double.isNaN(v));
                warm = !Double.isNaN(v);
            }
            // The last value must be finite, so an indicator that stays NaN for the whole run
            // fails.
            assertTrue(config, warm);
        }
    }

    /** A live runner's changes, polled before each event: P, O1, C1, O2 (with a correction), C2, stop. */
    private final PortfolioExternalChangeProvider live = new PortfolioExternalChangeProvider() {
        public Iterable<PositionRecord> getPositionCorrections() {
            PositionRecord correction = new PositionRecord("", CAC_40, LONG, 3, 8000, 8000);
            // A correction to long 3 is returned only on the fourth poll; every other poll returns
            // none.
            return ++polls == 4 ? ImmutableList.of(correction) : ImmutableList.<PositionRecord>of();
        }
        public Iterable<OrderRecord> getOrdersCorrections() {
            return ImmutableList.of();
        }
        public Iterable<PositionRecord> getResetPositionData() {
            // The starting position is long 2, so the strategy has something to close on the first
            // close.
            return ImmutableList.of(new PositionRecord("", CAC_40, LONG, 2, 8000, 8000));
        }
        public Iterable<OrderRecord> getResetOrdersData() {
            return ImmutableList.of();
        }
        public boolean getStopCommand() {
            // Becomes true once the correction poll count reaches 6.
            return polls == 6;
        }
    };

    @Test
    public void liveRunUsesLiveFolderResetDataCorrectionsAndStop() throws Exception {
        // CF 1 in the live folder, ES 1 not there
        File folder = tmp.newFolder();
        // Only CF_1 is copied in, so ES 1 has no file in the live folder.
        Files.write(Resources.toByteArray(Resources.getResource("marketData/CF_1.csv")), new File(folder, "CF_1.csv"));
        File results = run(Modules.override(new BacktestTestModule()).with(new AbstractModule() {
            protected void configure() {
                bindConstant().annotatedWith(Names.named("runningLiveFolder")).to(folder.getPath());
                bind(MarketDataFileLocator.class).to(FileMarketDataFileLocator.class);
                // The factory ignores its arguments and always returns the same provider, which
                // shares the polls counter with the test.
                bind(PortfolioExternalChangeProvider.Factory.class).toInstance((dir, portfolio) -> live);
                // a ProviderEventLive, then the bars
                Provider<MarketDataService> data = getProvider(MarketDataService.class);
                Provider<BacktestOrderExecutorFactory> executors = getProvider(BacktestOrderExecutorFactory.class);
                // One ProviderEventLive built from the backtest executor factory comes ahead of
                // the bar events for the request.
                bind(BarEventProvider.class).toInstance(request -> Iterators.concat(Iterators.<Event>singletonIterator(
                        new ProviderEventLive(executors.get())), new BarEventsIterator(data.get().getMarketData(request))));
            }
        }), "@Instruments(futures = {Futures.CAC_40, Futures.E_MINI_SP})",
                "@MarketData(start = \"2026/03/02\", end = \"2026/03/07\")",
                "public class Live extends AbstractStrategy {",
                "  public void onClose(Bar bar) { if (hasPosition()) closePosition(\"\"); } }");
        // the strategy closes the 2 of the reset, then the 3 of the correction; it stops before bar 3
        assertEquals(ImmutableList.of("2026/03/02 17:30:00;SELL;8140.0;2", "2026/03/03 17:30:00;SELL;8109.5;3"),
                columns(new File(results, "Transactions.csv"), 0, 2, 3, 4));
        // The recorded CF 1 bars stop after the second day, matching the stop before bar 3.
        assertEquals(ImmutableList.of("2026/03/02 09:00:00", "2026/03/03 09:00:00"),
                columns(new File(results, "MarketData/CF_1.csv"), 2));
    }

    /**
     * Common imports go on a single line ahead of the joined source. The run uses no parameter
     * values and passes null for the data folder.
     */
    private File run(Module module, String... source) throws Exception {
        File results = tmp.newFolder();
        String imports = "import com.soltanex.marketData.instruments.Futures; import com.soltanex.marketData.prices.Bar;"
                + " import com.soltanex.marketrunner.indicators.*; import com.soltanex.marketrunner.strategies.*;\n";
        BacktestRuns.run(module, imports + Joiner.on('\n').join(source), "S.java",
                ImmutableList.<OptimizationParameterValue>of(), null, results);
        return results;
    }
}
