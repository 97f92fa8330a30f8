package com.soltanex.marketrunner.indicators.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketData.prices.adjfactors.AdjustmentFactor;
import com.soltanex.marketData.prices.impl.BarImpl;
import com.soltanex.marketData.requests.MarketDataType;
import com.soltanex.marketrunner.indicators.BarSeries;

import org.joda.time.DateTime;
import org.junit.Test;

/** Indicator values on known bars. */
public class IndicatorValuesTest {
    private final BarSeries bars = new BarSeries();

    @Test
    public void macdIsFastMinusSlow() {
        MACDImpl macd = new MACDImpl(bars, 2, 4, Bar.TO_CLOSE);
        add(10, 20, 30, 40, 50, 60, 70, 80, 90, 100);
        // on rising closes the fast EMA is above the slow one
        assertEquals(macd.getFastEMA().getValue() - macd.getSlowEMA().getValue(), macd.getValue(), 1e-9);
        assertTrue(macd.getValue() > 0);
    }

    @Test
    public void mfiComparesEachBarWithTheOneBefore() {
        MFIImpl mfi = new MFIImpl(3, bars);
        // flat bars of volume 1, so each money flow is the close; every flow rises
        add(10, 20, 30, 40);
        assertEquals(100, mfi.getValue(), 1e-9);
    }

    private void add(double... closes) {
        DateTime date = new DateTime(2026, 3, 2, 9, 0);
        for (double close : closes) {
            bars.add(new BarImpl("CF 1", "CF 1", date, close, close, close, close, 1, close, 0, 0, date.plusHours(8),
                    MarketDataType.Daily, AdjustmentFactor.NONE));
            date = date.plusDays(1);
        }
    }
}
