/*
 * Feeds six bars, already sorted by start time, into BarEventsIterator and compares the complete
 * event sequence it yields. Bars that start at the same instant open together in one OpenBarEvent,
 * and bars that end together close together. Because the daily bars stay open across both hourly
 * bars, the events interleave instead of pairing up bar by bar.
 */
package com.soltanex.marketrunner.runner.events;

import static org.junit.Assert.assertEquals;

import com.soltanex.marketData.prices.adjfactors.AdjustmentFactor;
import com.soltanex.marketData.prices.impl.BarImpl;
import com.soltanex.marketData.requests.MarketDataType;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateTime;
import org.junit.Test;

/**
 * Order of the open and close events made from bars ordered by start date.
 */
public class BarEventsIteratorTest {

    @Test
    public void opensBeforeClosesGroupedByTimestamp() {
        // X and Y daily 09:00-17:00, X hourly 09:00-10:00 and 10:00-11:00, then both daily the next day
        BarImpl x = bar("X", 2, 9, 8, MarketDataType.Daily);
        BarImpl y = bar("Y", 2, 9, 8, MarketDataType.Daily);
        BarImpl h1 = bar("X", 2, 9, 1, MarketDataType.Hourly);
        BarImpl h2 = bar("X", 2, 10, 1, MarketDataType.Hourly);
        BarImpl x2 = bar("X", 3, 9, 8, MarketDataType.Daily);
        BarImpl y2 = bar("Y", 3, 9, 8, MarketDataType.Daily);

        // At 09:00 x, y and h1 open together; h1 closes at 10:00 before h2 opens at that same
        // instant, so a close comes ahead of an open with equal timestamp; x and y close at 17:00,
        // after h2 closes at 11:00.
        assertEquals(ImmutableList.<BarEvent>of(
                new OpenBarEvent(x, y, h1),
                new CloseBarEvent(h1),
                new OpenBarEvent(h2),
                new CloseBarEvent(h2),
                new CloseBarEvent(x, y),
                new OpenBarEvent(x2, y2),
                new CloseBarEvent(x2, y2)),
                ImmutableList.copyOf(new BarEventsIterator(ImmutableList.of(x, y, h1, h2, x2, y2).iterator())));
    }

    private static BarImpl bar(String symbol, int day, int hour, int hours, MarketDataType type) {
        DateTime start = new DateTime(2026, 1, day, hour, 0, 0, 0);
        // The duration argument, hours in milliseconds, matches the end time of start plus hours.
        return new BarImpl(symbol, symbol, start, 1, 2, 0.5, 1.5, 10, 1.5, 0, hours * 3600000,
                start.plusHours(hours), type, AdjustmentFactor.NONE);
    }
}
