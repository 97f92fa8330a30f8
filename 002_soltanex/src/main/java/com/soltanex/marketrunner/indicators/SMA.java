/*
 * Indicator type that adds a length, a date lookup, a per-bar average and crossover tests against
 * another SMA, optionally given a bar.
 */
package com.soltanex.marketrunner.indicators;

import com.soltanex.marketData.prices.Bar;

import org.joda.time.DateTime;

public interface SMA extends Indicator {
    public int getLength();

    public boolean contains(DateTime date);

    public boolean crossesBelow(SMA slowSMA, Bar shortPriceBar);

    public boolean crossesAbove(SMA slowSMA, Bar shortPriceBar);

    public boolean crossesBelow(SMA slowSMA);

    public boolean crossesAbove(SMA slowSMA);

    public double getAverage(Bar bar);
}
