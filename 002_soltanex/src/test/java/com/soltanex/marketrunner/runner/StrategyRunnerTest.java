/*
 * Runs one complete backtest of an inline strategy source through BacktestRuns.run with a fixed
 * value for its optimized field, then reads chosen columns back from the CSV files written into a
 * temporary results folder. The assertions check that the parameter value reaches both the order
 * quantities and the indicator length, that market data is clipped to the declared range, and that
 * each of the three order types fills where the bar data puts it.
 */
package com.soltanex.marketrunner.runner;

import static com.soltanex.marketrunner.BacktestRuns.columns;
import static com.soltanex.marketrunner.BacktestRuns.run;
import static org.junit.Assert.assertEquals;

import com.soltanex.marketrunner.BacktestTestModule;
import com.soltanex.marketrunner.runner.optimizer.OptimizationParameterValue;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The grid worker's job: a zipped strategy with an optimized parameter value, backtested and
 * recorded into a results folder.
 */
public class StrategyRunnerTest {
    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so result files
     * from one run never mix with another's.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The strategy sends its three orders only on the first close, guarded by sent, and uses
     * length both as quantity and as SMA length, so the value 3 shows up in every output file,
     * unlike the initializer 10.
     */
    private static final String SOURCE = Joiner.on('\n').join(
            "import com.soltanex.marketData.instruments.Futures;",
            "import com.soltanex.marketData.prices.Bar;",
            "import com.soltanex.marketrunner.strategies.*;",
            "import java.awt.Color;",
            "@Instruments(futures = Futures.CAC_40)",
            "@MarketData(start = \"2026/03/02\", end = \"2026/03/07\")",
            "public class GridJob extends AbstractStrategy {",
            "    @Optimized(from = 2, to = 5, step = 1) private int length = 10;",
            "    private boolean sent;",
            "    public void onStrategyStart() { newIndicator().sma().withLength(length).draw(Color.BLUE).get(); }",
            "    public void onClose(Bar bar) {",
            "        if (sent) return;",
            "        sent = true;",
            "        buy(length, \"market\");",
            "        sellStop(length, 8100, \"stop\");",
            "        sellLimit(length, 8180, \"limit\");",
            "    }",
            "}");

    @Test
    public void runsZippedStrategyWithParameterValue() throws Exception {
        File results = tmp.newFolder("results");
        // The single parameter value 3 for length overrides the field's initializer of 10, as the
        // quantity 3 in every expected row shows.
        run(new BacktestTestModule(), SOURCE, "GridJob.java", ImmutableList.of(new OptimizationParameterValue("length", 3d)),
                null, results);

        // CF 1 daily bars 09:00-17:30: market fills at the first close, the stop at the gap-down
        // open of 03/04 (8097.5 < 8100), the limit inside the 03/06 bar (high 8196)
        assertEquals(ImmutableList.of(
                "2026/03/02 17:30:00;BUY;8140.0;3;market",
                "2026/03/04 09:00:00;SELL;8097.5;3;stop",
                "2026/03/06 17:30:00;SELL;8180.0;3;limit"),
                columns(new File(results, "Transactions.csv"), 0, 2, 3, 4, 7));
        // Order ids follow the order of the calls in onClose: market 0, stop 1, limit 2.
        assertEquals(ImmutableList.of(
                "0;BUY;Market;3;8140.0;Filled;market",
                "1;SELL;Stop;3;8097.5;Filled;stop",
                "2;SELL;Limit;3;8180.0;Filled;limit"),
                columns(new File(results, "Orders.csv"), 1, 3, 4, 5, 6, 8, 10));

        // only the bars inside [03/02, 03/07)
        assertEquals(ImmutableList.of("2026/03/02 09:00:00", "2026/03/03 09:00:00", "2026/03/04 09:00:00",
                "2026/03/05 09:00:00", "2026/03/06 09:00:00"),
                columns(new File(results, "MarketData/CF_1.csv"), 2));

        // the indicator carries the wired length: SMA 3 of the closes
        assertEquals(ImmutableList.of("SMA 3 (1)"), columns(new File(results, "IndicatorConfigs.csv"), 0));
        // The first two values are NaN because three closes are needed; the third averages the
        // first three closes, (8140 + 8109.5 + 8073.5) / 3 = 8107.666…, and each later value
        // slides the window forward one bar.
        assertEquals(ImmutableList.of("NaN", "NaN", String.valueOf((8140 + 8109.5 + 8073.5) / 3),
                String.valueOf((8109.5 + 8073.5 + 8087) / 3), String.valueOf((8073.5 + 8087 + 8184) / 3)),
                columns(new File(results, "Indicators/SMA 3 _1_.csv"), 1));
    }
}
