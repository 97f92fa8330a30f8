/*
 * Immutable pair of exposition totals, one for positions on the BUY side and one for the SELL
 * side, as built by the daily performance aggregation.
 */
package com.soltanex.risk.performance;

public class LongShortExposition {

    private final double longExposition;
    private final double shortExposition;

    public LongShortExposition(double longExposition, double shortExposition) {
        this.longExposition = longExposition;
        this.shortExposition = shortExposition;
    }

    public double getLongExposition() {
        return longExposition;
    }

    public double getShortExposition() {
        return shortExposition;
    }

}
