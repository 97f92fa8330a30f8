/*
 * Exercises RStrategy against an Rserve, writing each R script to a temporary file and passing its
 * path. One test runs a full backtest whose R callbacks return the orders. The other two call
 * RStrategy directly with java.lang.reflect.Proxy objects that answer getters from a map and
 * record every send* call in sent. Together they cover the flat vector format a script returns,
 * the error raised on an unknown order kind, and the barType, bar and portfolio values the script
 * receives.
 */
package com.soltanex.marketrunner.strategies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.soltanex.marketData.instruments.Futures;
import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketData.prices.OpenPrice;
import com.soltanex.marketrunner.BacktestRuns;
import com.soltanex.marketrunner.BacktestTestModule;
import com.soltanex.marketrunner.positions.Position;
import com.soltanex.marketrunner.runner.optimizer.OptimizationParameterValue;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * R strategies against a running Rserve (system properties rserve.host and rserve.port): the orders
 * an R script returns are sent, and helpers.r decodes what RStrategy passes to the script.
 */
public class RStrategyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by the proxies; a fresh test instance for each method starts it empty.
     */
    private final List<String> sent = Lists.newArrayList();

    @Test
    public void backtestSendsTheOrdersTheScriptReturns() throws Exception {
        // onOpen returns a market buy only on the first open with a flat portfolio; onClose
        // returns two orders in one vector, each as kind, side, symbol, quantity, price, tag, but
        // only while opens is still 1, that is, on the first bar's close.
        String script = script(
                "opens <- 0",
                "onOpen <- function(barType, symbol, price, portfolio) {",
                "  opens <<- opens + 1",
                "  if (opens == 1 && all(portfolio == 0)) c('MARKET', 'BUY', symbol, 3, 'market')",
                "}",
                "onClose <- function(barType, symbol, bar, portfolio)",
                "  if (opens == 1) c('LIMIT', 'SELL', symbol, 3, 8180, 'limit', 'STOP', 'SELL', symbol, 3, 8100, 'stop')");
        String source = Joiner.on('\n').join(
                "import com.soltanex.marketData.instruments.Futures;",
                "import com.soltanex.marketData.prices.*;",
                "import com.soltanex.marketrunner.strategies.*;",
                "@Instruments(futures = Futures.CAC_40)",
                "@MarketData(start = \"2026/03/02\", end = \"2026/03/07\")",
                "public class RJob extends AbstractStrategy {",
                "    private RStrategy r;",
                "    public void onStrategyStart() { r = new RStrategy(\"" + script + "\"); }",
                "    public void onOpen(OpenPrice price) { r.onOpen(this, price); }",
                "    public void onClose(Bar bar) { r.onClose(this, bar); }",
                "    public void onStrategyStop() { r.onStrategyStop(); }",
                "}");
        File results = tmp.newFolder("results");
        BacktestRuns.run(new BacktestTestModule(), source, "RJob.java", ImmutableList.<OptimizationParameterValue>of(),
                null, results);

        // CF 1: bought at the 03/02 open, the stop hit by the 03/04 gap-down open, the limit on 03/06
        assertEquals(ImmutableList.of("0;BUY;Market;3;8194.5;Filled;market",
                "2;SELL;Stop;3;8097.5;Filled;stop", "1;SELL;Limit;3;8180.0;Filled;limit"),
                BacktestRuns.columns(new File(results, "Orders.csv"), 1, 3, 4, 5, 6, 8, 10));
    }

    @Test
    public void unknownOrderTagFails() throws Exception {
        // A complete MARKET entry is followed by a TRAILING entry, which is the kind RStrategy
        // rejects.
        RStrategy r = new RStrategy(script("onOpen <- function(barType, symbol, price, portfolio)",
                "  c('MARKET', 'SELL', symbol, 2, price, 'TRAILING', 'SELL', symbol, 2)"));
        // The script's price argument comes from getPrice, which answers 8012.25.
        OpenPrice price = stub(OpenPrice.class, ImmutableMap.of("getPrice", 8012.25));
        try {
            r.onOpen(strategy(ImmutableMap.<Futures, Position>of()), price);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Unknown order in RStrategy : TRAILING", e.getMessage());
        }
        // The fifth field of a MARKET entry is its tag, so the price arrives as the tag 8012.25,
        // and this order is sent before the TRAILING entry raises the exception.
        assertEquals("[send[SELL, 2, CAC_40, 8012.25]]", sent.toString());
    }

    @Test
    public void scriptGetsDecodedBarAndPortfolio() throws Exception {
        // The script packs everything it received into the tag of one market buy, so the recorded
        // send shows how RStrategy encoded each value.
        RStrategy r = new RStrategy(script("onClose <- function(barType, symbol, bar, portfolio)",
                "  c('MARKET', 'BUY', symbol, 1, paste(barType, bar['open'], bar['high'], bar['low'],",
                "    bar['close'], portfolio['CF 1'], portfolio['ES 1'], names(portfolio)[2]))"));
        Bar bar = stub(Bar.class, ImmutableMap.of("getOpen", 10.5, "getHigh", 12.25, "getLow", 9d, "getClose", 11.75));
        // In R the positions are named by symbol, CF 1 and ES 1, and portfolio gives their
        // quantities, −3 and 2; names(portfolio)[2] is ES 1, matching the insertion order of the
        // ImmutableMap; barType prints as Daily and 9d as 9.
        r.onClose(strategy(ImmutableMap.of(Futures.CAC_40, Position.create(-3, 8000, 10),
                Futures.E_MINI_SP, Position.create(2, 5000, 50))), bar);
        assertEquals("[send[BUY, 1, CAC_40, Daily 10.5 12.25 9 11.75 -3 2 ES 1]]", sent.toString());
    }

    private Strategy strategy(Map<Futures, Position> positions) {
        // The Strategy proxy answers only getBarType, getInstrument and getPortfolio; every other
        // method gets null.
        Portfolio portfolio = stub(Portfolio.class, ImmutableMap.of("getPositions", positions));
        return stub(Strategy.class, ImmutableMap.of("getBarType", BarType.Daily, "getInstrument", Futures.CAC_40,
                "getPortfolio", portfolio));
    }

    /** A stand-in answering by method name; the calls to send* are recorded in sent. */
    private <T> T stub(Class<T> type, final Map<String, ?> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Every method whose name starts with send is recorded with its arguments, on
                // whichever type is proxied.
                if (method.getName().startsWith("send")) {
                    sent.add(method.getName() + Arrays.toString(args));
                }
                // Methods missing from answers return null, and a Proxy returning null from a
                // method with a primitive return type throws NullPointerException.
                return answers.get(method.getName());
            }
        }));
    }

    private String script(String... lines) throws Exception {
        // newFile creates an empty file with a unique name inside the temporary folder; its path
        // is what RStrategy is constructed with.
        File file = tmp.newFile();
        Files.write(Joiner.on('\n').join(lines), file, Charsets.UTF_8);
        return file.getPath();
    }
}
