/*
 * Checks FileBasedCsvMarketDataService end to end: it writes four small semicolon-separated bar
 * files into a temporary folder, points the locator's system property at that folder, builds the
 * service through BacktestTestModule and reads back one request over two futures and two bar
 * types. The property's value is captured when the test object is created and restored after each
 * test, so later tests see the value they started with.
 */
package com.soltanex.marketrunner.marketData;

import static org.junit.Assert.assertEquals;

import com.soltanex.marketData.csv.MarketDataService;
import com.soltanex.marketData.instruments.Futures;
import com.soltanex.marketData.prices.impl.BarImpl;
import com.soltanex.marketData.requests.MarketData;
import com.soltanex.marketData.requests.MarketDataRequest;
import com.soltanex.marketData.requests.MarketDataType;
import com.soltanex.marketData.utils.MarketDataRange;
import com.soltanex.marketrunner.BacktestTestModule;
import com.soltanex.marketrunner.strategies.MarketDataFilter;
import com.soltanex.util.dates.DateFormats;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.io.Files;
import com.google.inject.Guice;

import java.io.File;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reading, range filtering and merging of CSV market data files, as a backtest requests them.
 */
public class FileBasedCsvMarketDataServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final String oldPath = System.getProperty(StandardMarketDataFileLocator.PROPERTY_NAME);

    @After
    public void restorePath() {
        if (oldPath == null) {
            System.clearProperty(StandardMarketDataFileLocator.PROPERTY_NAME);
        } else {
            System.setProperty(StandardMarketDataFileLocator.PROPERTY_NAME, oldPath);
        }
    }

    @Test
    public void readsFiltersAndMergesFilesByStartDate() throws Exception {
        // Daily rows straddle both range ends: 2026/01/01 23:00 falls before the start and
        // 2026/01/05 00:00:01 after the end, so only three of these five CF 1 rows survive.
        write("CF_1", "Daily;2026/01/01 23:00:00;CF 1", "Daily;2026/01/02 00:00:00;CF 1",
                "Daily;2026/01/02 09:00:00;CF 1", "Daily;2026/01/05 00:00:00;CF 1", "Daily;2026/01/05 00:00:01;CF 1");
        write("CF_1_Hourly", "Hourly;2026/01/02 09:00:00;CF 1", "Hourly;2026/01/02 10:00:00;CF 1");
        write("ES_1", "Daily;2026/01/02 08:00:00;ES 1", "Daily;2026/01/03 00:00:00;ES 1");
        // A header-only file, so the ES 1 hourly data adds no bars.
        write("ES_1_Hourly");
        // Set after the files are written and before the request is made, so the service finds
        // them.
        System.setProperty(StandardMarketDataFileLocator.PROPERTY_NAME, tmp.getRoot().getPath());

        // Both bar types and both futures are requested, so bars from all four files may appear.
        MarketDataRequest request = new MarketDataRequest(EnumSet.of(MarketDataType.Hourly, MarketDataType.Daily),
                EnumSet.allOf(MarketDataFilter.class), MarketDataRange.parse("2026/01/02", "2026/01/05"),
                Sets.newLinkedHashSet(ImmutableList.of(Futures.CAC_40, Futures.E_MINI_SP)));
        Iterator<MarketData> data = Guice.createInjector(new BacktestTestModule())
                .getInstance(MarketDataService.class).getMarketData(request);

        // start and end day both kept (end at midnight is inclusive), one ordered stream, the
        // daily bar before the hourly bar of the same start
        List<String> read = Lists.newArrayList();
        // Declared outside the loop so the field checks below run on the last bar read, CF 1 Daily
        // 2026/01/05 00:00:00.
        BarImpl bar = null;
        while (data.hasNext()) {
            bar = (BarImpl) data.next();
            read.add(bar.getMarketDataType() + " " + DateFormats.formatSortableDateTime(bar.getDate())
                    + " " + bar.getSymbol());
        }
        assertEquals(ImmutableList.of("Daily 2026/01/02 00:00:00 CF 1", "Daily 2026/01/02 08:00:00 ES 1",
                "Daily 2026/01/02 09:00:00 CF 1", "Hourly 2026/01/02 09:00:00 CF 1",
                "Hourly 2026/01/02 10:00:00 CF 1", "Daily 2026/01/03 00:00:00 ES 1",
                "Daily 2026/01/05 00:00:00 CF 1"), read);

        // every column lands in its field
        assertEquals("CF 1X", bar.getRawSymbol());
        // Each value matches its column in write: open 1, high 2, low 0.5, close 1.5, then
        // adjustment factor 2 and adjustment volume 3; the settlement price 1.6 is not checked.
        assertEquals(ImmutableList.of(1.0, 2.0, 0.5, 1.5, 2.0, 3.0), ImmutableList.of(bar.getOpen(),
                bar.getHigh(), bar.getLow(), bar.getClose(),
                bar.getAdjustmentFactor().getPriceFactor(), bar.getAdjustmentFactor().getVolumeFactor()));
        assertEquals(ImmutableList.of(100L, 200L), ImmutableList.of(bar.getVolume(), bar.getOpenInterest()));
        // The end date is the start plus the Duration(ms) column, 3600000 ms being one hour.
        assertEquals(bar.getDate().plusHours(1), bar.getEndDate());
    }

    /** A market data file whose rows are "type;date;symbol" plus fixed prices and a 1 h duration. */
    private void write(String name, String... rows) throws Exception {
        // The header names fifteen columns; each row joins Bar, the caller's type;date;symbol, the
        // raw symbol and the ten fixed values, so it has fifteen values that line up with them.
        StringBuilder csv = new StringBuilder("Type;BarType;Date;Symbol;Raw Symbol;Open;High;Low;Close;"
                + "SettlementPrice;Volume;OpenInterest;Duration(ms);AdjustmentFactor;AdjustmentVolume\n");
        for (String row : rows) {
            // The symbol is the text after the last ';', e.g. CF 1 from Daily;2026/01/02
            // 00:00:00;CF 1, which gives the raw symbol CF 1X.
            String symbol = row.substring(row.lastIndexOf(';') + 1);
            csv.append(Joiner.on(';').join("Bar", row, symbol + "X", "1;2;0.5;1.5;1.6;100;200;3600000;2;3\n"));
        }
        // Saved as name.csv in the temporary folder, e.g. CF_1.csv; the TemporaryFolder rule
        // deletes the folder after the test.
        Files.write(csv, new File(tmp.getRoot(), name + ".csv"), Charsets.UTF_8);
    }
}
