package com.soltanex.marketrunner.runner;

import static com.soltanex.marketrunner.BacktestRuns.columns;
import static com.soltanex.marketrunner.BacktestRuns.run;
import static org.junit.Assert.assertEquals;

import com.soltanex.marketrunner.BacktestTestModule;
import com.soltanex.marketrunner.runner.optimizer.OptimizationParameterValue;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A backtest under @ExecutionConfig (Standard costs, bar-volume cap, a control) with an OCA pair.
 */
public class ExecutionConfigRunTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String SOURCE = Joiner.on('\n').join(
            "import com.soltanex.marketData.instruments.Futures;",
            "import com.soltanex.marketData.prices.Bar;",
            "import com.soltanex.marketrunner.orders.Order;",
            "import com.soltanex.marketrunner.strategies.*;",
            "@Instruments(futures = Futures.E_MINI_SP)",
            "@MarketData(start = \"2026/03/02\", end = \"2026/03/07\")",
            "@ExecutionConfig(strategy = ExecutionStrategy.Standard.class, control = Capped.Max.class,"
                    + " unlimitedBarVolume = false)",
            "public class Capped extends AbstractStrategy {",
            "    public static class Max implements ExecutionControl {",
            "        public boolean accept(Order o, Portfolio p) { return o.getQuantity() <= 2000; }",
            "    }",
            "    private int closes;",
            "    public void onClose(Bar bar) {",
            "        if (closes++ > 0) return;",
            "        buy(1500, \"big\");",
            "        sellStop(1, 97, \"stop\").setOCAGroup(\"x\");",
            "        sellLimit(1, 102, \"tp\").setOCAGroup(\"x\");",
            "        buyLimit(2, 95, \"dip\");",
            "        buy(5000, \"huge\");",
            "    }",
            "}");

    @Test
    public void capsFillsByBarVolumeAndChargesStandardCosts() throws Exception {
        File data = tmp.newFolder("data");
        Files.write(Joiner.on('\n').join(
                "Type;BarType;Date;Symbol;Raw Symbol;Open;High;Low;Close;SettlementPrice;Volume;OpenInterest;"
                        + "Duration(ms);AdjustmentFactor;AdjustmentVolume",
                bar("02", 100, 110, 90, 105), bar("03", 104, 108, 96, 100), bar("04", 99, 104, 92, 103)),
                new File(data, "ES_1.csv"), Charsets.UTF_8);
        File results = tmp.newFolder("results");
        run(new BacktestTestModule(), SOURCE, "mainSource.java", Lists.<OptimizationParameterValue>newArrayList(), data, results);

        // Open and close executions use flat bars of volume 0: with the cap nothing fills there.
        // 03/03: "big" takes all 1000 at the close plus 1.5 ticks of 0.25, starving the triggered
        // stop and limit. 03/04: the ungrouped orders go first (their lowest id is lowest): the
        // last 500, the limit without slippage; then the stop (97 less 1.5 ticks) cancels its OCA
        // sibling "tp". USD futures pay 3 a unit. The control rejected "huge" (otherwise 497 would
        // fill on 03/04).
        assertEquals(ImmutableList.of(
                "2026/03/03 16:00:00;BUY;100.375;1000;3000.0;big", "2026/03/04 16:00:00;BUY;103.375;500;1500.0;big",
                "2026/03/04 16:00:00;BUY;95.0;2;6.0;dip", "2026/03/04 16:00:00;SELL;96.625;1;3.0;stop"),
                columns(new File(results, "Transactions.csv"), 0, 2, 3, 4, 6, 7));
    }

    private static String bar(String day, double open, double high, double low, double close) {
        return Joiner.on(';').join("Bar;Daily;2026/03/" + day + " 09:30:00;ES 1;ES 1", open, high, low, close,
                close, "1000;2000000;23400000;1;1");
    }
}
