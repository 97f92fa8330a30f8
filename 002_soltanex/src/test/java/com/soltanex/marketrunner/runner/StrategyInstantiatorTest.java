/*
 * Drives StrategyInstantiator and StrategyParameterWiring with annotated nested classes. These
 * cover instantiation over every bar type and instrument, the rules for building a market-data
 * request and its error messages, and reading @Optimized fields into value lists. They also cover
 * wiring chosen values into fields and the text form of parameter sets. The clock is fixed, so
 * capped end dates can be compared exactly. Each failing fixture class breaks one rule, and fails
 * checks the start of the exception text.
 */
package com.soltanex.marketrunner.runner;

import static com.soltanex.marketData.instruments.Futures.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.soltanex.marketData.instruments.Indices;
import com.soltanex.marketData.requests.MarketDataRequest;
import com.soltanex.marketData.requests.MarketDataType;
import com.soltanex.marketrunner.runner.optimizer.OptimizationParameter;
import com.soltanex.marketrunner.runner.optimizer.OptimizationParameterValue;
import com.soltanex.marketrunner.runner.optimizer.OptimizationValuesGenerator;
import com.soltanex.marketrunner.strategies.*;
import com.soltanex.util.collections.Pair;
import com.soltanex.util.dates.Time;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;

/** The annotation rules strategies are instantiated by; their parameters read, wired, written as text. */
public class StrategyInstantiatorTest {
    /**
     * Prefix for the expected exception texts; fails compares the start of e.toString(), which
     * begins with the class name.
     */
    private static final String IAE = "java.lang.IllegalArgumentException";
    private static final DateTime TODAY = new DateTime(2020, 6, 15, 0, 0);
    private final StrategyParameterWiring wiring = new StrategyParameterWiring();
    /**
     * The clock reads 14:00 on TODAY, yet requests end at TODAY's midnight, so the end date is cut
     * to the day.
     */
    private final StrategyInstantiator instantiator = new StrategyInstantiator(wiring, new Time() {
        @Override
        public DateTime getCurrentDateTime() {
            return TODAY.plusHours(14);
        }
    });

    /**
     * Two futures and an index over two bar types: the instantiator makes 2 × 3 = 6 strategies.
     */
    @Instruments(futures = {E_MINI_SP, CAC_40}, indices = Indices.VIX)
    @MarketData(start = "2020/01/02", end = "2021/01/01", type = {BarType.Hourly, BarType.Daily})
    public static class Both extends AbstractStrategy {
        // Static, so it is shared across tests; the first test clears it before counting. new
        // Both() later in the file also adds to it.
        static final List<Both> CREATED = Lists.newArrayList();
        // From 1 to 2 in steps of 0.5 gives 1.0, 1.5 and 2.0.
        @Optimized(from = 1, to = 2, step = 0.5) double level;
        // When from equals to, there is a single value, 3.
        @Optimized(from = 3, to = 3) int length;
        @Optimized boolean flag;
        // The second value holds ';' and '=' to exercise escaping in the text form.
        @Optimized(strings = {"a", "x;y=z"}) String name;
        @Optimized(futures = CAC_40) Object future;
        // Final and not @Optimized; used at the end to show that wiring rejects a final field.
        final int fixed = 1;

        public Both() {
            CREATED.add(this);
        }
    }

    @Instruments(futures = CRUDE_OIL) static class Plain {}
    /**
     * Equal start and end dates are rejected with the same message as reversed ones.
     */
    @Instruments(futures = CRUDE_OIL) @MarketData(start = "2020/03/01", end = "2020/03/01") static class Equal {}
    @Instruments(futures = CRUDE_OIL) @MarketData(start = "2020/03/02", end = "2020/03/01") static class Reversed {}
    @Instruments(futures = CRUDE_OIL) @MarketData(start = "2020-03-01") static class BadDate {}
    @Instruments(indices = Indices.VIX) static class NoTradeable {}
    /**
     * No step is given, so the step is NaN and reading fails.
     */
    static class NoStep { @Optimized(from = 1, to = 5) double x; }
    /**
     * from and numbers together make the field's values ambiguous.
     */
    static class Ambiguous { @Optimized(from = 1, numbers = 2) double x; }
    static class Final { @Optimized(numbers = 2) final double x = 0; }
    static class WrongType { @Optimized(strings = "a") int x; }
    @Instruments(futures = CRUDE_OIL) static class NotRequested { @Optimized(futures = CAC_40) Object x; }
    /**
     * x draws its values from the Tenths generator; y uses a 0.1 step range.
     */
    @Instruments(futures = CRUDE_OIL) static class Generated { @Optimized(generator = Tenths.class) double x; @Optimized(from = 0, to = 0.3, step = 0.1) double y; }

    @Test
    public void oneStrategyPerBarTypeAndInstrumentAllWired() {
        Both.CREATED.clear();
        // Only length is overridden (to 7); each of the six instances must receive it.
        instantiator.instantiateWithInstruments(Both.class, asList(new OptimizationParameterValue("length", 7d)));
        List<String> made = Lists.newArrayList();
        for (Both s : Both.CREATED) {
            made.add(s.getBarType() + " " + s.getInstrument() + " " + s.length);
        }
        // Daily comes before Hourly, and within each the instruments follow CAC_40, E_MINI_SP, VIX
        // rather than declaration order.
        assertEquals("[Daily CAC_40 7, Daily E_MINI_SP 7, Daily VIX 7, Hourly CAC_40 7, Hourly E_MINI_SP 7, Hourly VIX 7]",
                made.toString());
    }

    @Test
    public void marketDataRequestRules() {
        MarketDataRequest request = instantiator.createMarketDataRequest(Both.class);
        // end capped at today; no @MarketData: daily bars from 1999/01/01 to today
        assertEquals(asList(new DateTime(2020, 1, 2, 0, 0), TODAY), asList(request.getStartDate(), request.getEndDate()));
        // Instruments come back with CAC_40 first even though E_MINI_SP is declared first.
        assertEquals(asList(CAC_40, E_MINI_SP, Indices.VIX), Lists.newArrayList(request.getInstruments()));
        assertEquals(2, request.getTypes().size());
        request = instantiator.createMarketDataRequest(Plain.class);
        assertEquals(asList(new DateTime(1999, 1, 1, 0, 0), TODAY), asList(request.getStartDate(), request.getEndDate()));
        assertEquals(ImmutableSet.of(MarketDataType.Daily), request.getTypes());

        for (Class<?> c : asList(Equal.class, Reversed.class)) {
            fails(IAE + ": Dates are in reverse order.", () -> instantiator.createMarketDataRequest(c));
        }
        fails(IAE + ": Invalid format: \"2020-03-01\"", () -> instantiator.createMarketDataRequest(BadDate.class));
        fails(IAE + ": at least one tradeable instrument is mandatory", () -> instantiator.createMarketDataRequest(NoTradeable.class));
        // Object carries no @Instruments, so the request cannot be built.
        fails(IAE + ": Instruments annotation is mandatory", () -> instantiator.createMarketDataRequest(Object.class));
    }

    @Test
    public void optimizedParametersReadWiredAndWrittenAsText() {
        List<String> read = Lists.newArrayList();
        List<OptimizationParameterValue> last = Lists.newArrayList();
        for (OptimizationParameter parameter : instantiator.readParameters(Both.class)) {
            for (OptimizationParameterValue value : parameter.getValues()) {
                read.add(value.getName() + "=" + value.getCurrentValue());
            }
            // Keeps each parameter's last value: level=2.0, length=3.0, flag=false, name "x;y=z",
            // future CAC_40.
            last.add(parameter.getValues().get(parameter.size() - 1));
        }
        assertEquals("[level=1.0, level=1.5, level=2.0, length=3.0, flag=true, flag=false, name=a, name=x;y=z,"
                + " future=CAC_40]", read.toString());
        Both s = new Both();
        wiring.wire(s, last);
        // length arrives as the double 3.0 and is wired into the int field as 3.
        assertEquals(asList(2.0, 3, false, "x;y=z", CAC_40), asList(s.level, s.length, s.flag, s.name, s.future));

        String text = OptimizationParameter.toString(last);
        // Pairs are joined with ';', and a ';' or '=' inside a value is escaped with a backslash.
        assertEquals("level=2.0;length=3.0;flag=false;name=x\\;y\\=z;future=CAC_40", text);
        List<String> pairs = Lists.newArrayList();
        // The "walkForward." prefix is dropped when parsing.
        for (Pair<String, String> pair : OptimizationParameter.toMultimap("walkForward." + text)) {
            pairs.add(pair.left() + "=" + pair.right());
        }
        // Parsing drops the ".0" of whole numbers and removes the escapes, and the future is
        // written as "CF 1" rather than CAC_40.
        assertEquals("[level=2, length=3, flag=false, name=x;y=z, future=CF 1]", pairs.toString());

        // a top-level generator class; decimal steps reach the end
        read.clear();
        for (OptimizationParameter parameter : instantiator.readParameters(Generated.class)) {
            for (OptimizationParameterValue value : parameter.getValues()) {
                read.add(value.getName() + "=" + value.getCurrentValue());
            }
        }
        // Adding 0.1 three times in double arithmetic gives 0.30000000000000004, which is above
        // 0.3; the expected list still ends at exactly 0.3.
        assertEquals("[x=0.1, x=0.2, y=0.0, y=0.1, y=0.2, y=0.3]", read.toString());

        fails(IAE + ": Step should be a positive value (was: NaN)", () -> instantiator.readParameters(NoStep.class));
        fails(IAE + ": Optimization parameters ambiguous for field 'x'", () -> instantiator.readParameters(Ambiguous.class));
        fails("java.lang.IllegalStateException: Optimized parameters cannot be final:  x", () -> instantiator.readParameters(Final.class));
        // Only the exception type is checked here, not its message.
        fails(IAE, () -> instantiator.readParameters(WrongType.class));
        fails(IAE, () -> instantiator.readParameters(NotRequested.class));
        // The message has two spaces before the field name; startsWith needs it exactly.
        fails("java.lang.IllegalStateException: Optimized parameters cannot be final:  fixed",
                () -> wiring.wire(s, asList(new OptimizationParameterValue("fixed", 2))));
        fails(IAE + ": Cannot wire parameters", () -> wiring.wire(s, asList(new OptimizationParameterValue("unknown", 2))));
    }

    /**
     * fail throws AssertionError, an Error rather than a RuntimeException, so a call that does not
     * throw escapes the catch and fails the test.
     */
    private static void fails(String error, Runnable call) {
        try {
            call.run();
            fail(error);
        } catch (RuntimeException e) {
            // On a mismatch, the actual exception text is shown as the assertion message.
            assertTrue(e.toString(), e.toString().startsWith(error));
        }
    }
}

/**
 * Supplies x's values instead of a from/to range, giving x=0.1 and x=0.2.
 */
class Tenths implements OptimizationValuesGenerator<Double> {
    public Iterable<Double> values() {
        return asList(0.1, 0.2);
    }
}
