/*
 * Compiles and runs a strategy source with BacktestRuns over two bar files written to a temporary
 * folder, then reads the results folder back through BackTestResults.Factory. Before reading, it
 * adds an empty bars file and a copy of the orders file. PerformanceAggregator then turns the bars
 * and transactions into daily equity per currency, and the test checks those figures along with
 * the trades and the order count. Finally it packs every result file into a zip and reads it back
 * with a paper start, which must drop the earlier bars and trades.
 */
package com.soltanex.marketrunner.recorders.extraction;

import static org.junit.Assert.assertEquals;

import com.soltanex.marketData.instruments.Currencies;
import com.soltanex.marketrunner.BacktestRuns;
import com.soltanex.marketrunner.BacktestTestModule;
import com.soltanex.marketrunner.recorders.records.TransactionRecord;
import com.soltanex.risk.performance.PerformanceAggregator;
import com.soltanex.risk.performance.PerformanceInfo;
import com.soltanex.util.io.ZipUtils;
import com.google.common.collect.Iterables;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs a small strategy once over known bars, then reads its results back and values them by day. */
public class BackTestResultsTest {
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();
    /**
     * Renders a transaction as symbol, side, quantity and price, so the trade lists can be
     * compared as text.
     */
    private static final Function<TransactionRecord, String> TRADE =
            t -> t.getSymbol() + " " + t.getSide() + " " + t.getQuantity() + " " + t.getPrice();
    /**
     * Renders one day's equity as "day of month=equity".
     */
    private static final Function<PerformanceInfo, String> EQUITY = p -> p.getDate().getDayOfMonth() + "=" + p.getEquity();

    @Test
    public void readsBackFromFolderAndZipAfterPaperStartAndValuesByDay() throws Exception {
        File data = temp.newFolder("data");
        // CF 1 closes at 100, 101, 104, 102, 103 on five consecutive days numbered from 6.
        writeBars(data, "CF 1", 100, 101, 104, 102, 103);
        writeBars(data, "ES 1", 200, 210, 205, 220, 230);
        // Each instrument gets its own strategy instance with its own bars counter, so both CF 1
        // and ES 1 buy 2 at their second close and sell 2 at their fourth.
        String source = "import com.soltanex.marketData.instruments.Futures;\n"
                + "import com.soltanex.marketrunner.strategies.*;\n"
                + "@Instruments(futures = {Futures.CAC_40, Futures.E_MINI_SP})\n"
                + "@MarketData(start = \"2020/01/06\", end = \"2020/01/11\")\n"
                + "public class Trader extends AbstractStrategy {\n"
                + "    int bars;\n"
                + "    public void onClose(com.soltanex.marketData.prices.Bar bar) {\n"
                + "        if (++bars == 2) buy(2);\n"
                + "        if (bars == 4) sell(2);\n"
                + "    }\n"
                + "}\n";
        String resultsDir = temp.newFolder("results").getPath();
        // Runs with no optimization parameter values and writes all result files under resultsDir.
        BacktestRuns.run(new BacktestTestModule(), source, "Trader.java", new ArrayList<>(), data, new File(resultsDir));
        // a bars file with no rows between two others; a portfolio's live orders beside the orders
        Path bars = Path.of(resultsDir, "MarketData");
        // The new file holds only the header of CF_1.csv. Its name sorts between CF_1 and ES_1, so
        // the reader has to cope with an empty file among full ones.
        Files.writeString(bars.resolve("CL_1.csv"), Files.readAllLines(bars.resolve("CF_1.csv")).get(0) + "\n");
        // LiveOrders.csv duplicates every order row; the order count checked below shows these are
        // not added as extra orders.
        Files.copy(Path.of(resultsDir, "Orders.csv"), Path.of(resultsDir, "LiveOrders.csv"));
        Injector injector = Guice.createInjector(new BacktestTestModule());
        BackTestResults.Factory factory = injector.getInstance(BackTestResults.Factory.class);
        // Reads back from the folder with no paper start, so every bar and transaction is kept.
        BackTestResults all = factory.getResultsFromDirectory(resultsDir);
        PerformanceAggregator.PerformanceInfoByCurrency byCurrency = injector.getInstance(PerformanceAggregator.class)
                .aggregateByDay(all.getAllBars(), all.getTransactions());
        // bought 2 at the close of day 2, sold 2 at the close of day 4; factors 10 (EUR) and 50 (USD)
        assertEquals("[6=0.0, 7=0.0, 8=60.0, 9=20.0, 10=20.0]", texts(byCurrency.get(Currencies.EUR), EQUITY));
        // EUR above: CF bought at 101 and closed 104 on day 8 gives (104 − 101) × 2 × 10 = 60,
        // then a sale at 102 gives 20. USD: ES bought at 210 and closed 205 gives (205 − 210) × 2
        // × 50 = −500, then a sale at 220 gives 1000.
        assertEquals("[6=0.0, 7=0.0, 8=-500.0, 9=1000.0, 10=1000.0]", texts(byCurrency.get(Currencies.USD), EQUITY));
        assertEquals("[CF 1 BUY 2 101.0, ES 1 BUY 2 210.0, CF 1 SELL 2 102.0, ES 1 SELL 2 220.0]",
                texts(all.getTransactions(), TRADE));
        // One order per data row of Orders.csv, so the header line is subtracted.
        assertEquals(Files.readAllLines(Path.of(resultsDir, "Orders.csv")).size() - 1, Iterables.size(all.getOrders()));

        // The zip starts as null; each addEntryToZip call takes the bytes so far and returns the
        // grown zip, which must be fed back into the next call.
        byte[] zip = null;
        Path root = new File(resultsDir).toPath();
        // The walk is sorted so entries are added in a fixed order. Entry names are relative to
        // the results root, which keeps the MarketData subfolder in the path.
        for (Path file : Files.walk(root).filter(Files::isRegularFile).sorted().toArray(Path[]::new)) {
            zip = ZipUtils.addEntryToZip(zip, Files.readString(file), root.relativize(file).toString());
        }
        // earlier records dropped; a bar starting exactly at the paper start is kept
        DateTime paperStart = new DateTime(2020, 1, 8, 9, 0);
        BackTestResults results = factory.getResultsFromZip(zip, paperStart);
        // Bars open at 09:00, so the bar that starts exactly at the paper start is the first one
        // kept.
        assertEquals(paperStart, results.getAllBars().getStartDate());
        // Both buys happened on day 7, before the paper start, so only the two sells remain.
        assertEquals("[CF 1 SELL 2 102.0, ES 1 SELL 2 220.0]", texts(results.getTransactions(), TRADE));
    }

    /** Daily bars from Monday 2020/01/06, 09:00 to 17:30, at these closes. */
    private static void writeBars(File folder, String symbol, double... closes) throws Exception {
        String csv = "Type;BarType;Date;Symbol;Raw Symbol;Open;High;Low;Close;SettlementPrice;Volume;OpenInterest;"
                + "Duration(ms);AdjustmentFactor;AdjustmentVolume\n";
        for (int day = 0; day < closes.length; day++) {
            double c = closes[day];
            // Arguments are day, symbol, c, c + 1, c − 1. "%2$s" repeats the symbol as raw symbol
            // and "%3$s" repeats c as close and settlement, so open = close = c, high = c + 1 and
            // low = c − 1. 30600000 ms is the 8.5 hours from 09:00 to 17:30.
            csv += String.format("Bar;Daily;2020/01/%02d 09:00:00;%s;%2$s;%s;%s;%s;%3$s;%3$s;1000;1000;30600000;1;1\n",
                    6 + day, symbol, c, c + 1, c - 1);
        }
        // The file name swaps the space for an underscore, e.g. "ES 1" becomes ES_1.csv.
        Files.writeString(folder.toPath().resolve(symbol.replace(' ', '_') + ".csv"), csv);
    }

    /**
     * Maps each item to text and uses List.toString, giving the bracketed, comma-separated form
     * the assertions compare against.
     */
    private static <T> String texts(Iterable<T> items, Function<T, String> text) {
        List<String> texts = new ArrayList<>();
        for (T item : items) {
            texts.add(text.apply(item));
        }
        return texts.toString();
    }
}
