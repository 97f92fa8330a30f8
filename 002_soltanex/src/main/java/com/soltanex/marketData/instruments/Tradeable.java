package com.soltanex.marketData.instruments;

/**
 * An instrument that strategies can send orders on and hold positions in.
 */
public interface Tradeable extends Instrument {

    /**
     * Contract size: the value of a one point move for one unit, in the instrument's currency.
     * Values and P&L are price * quantity * factor.
     */
    int getFactor();

    /**
     * Smallest price move at the given price level; slippage is counted in ticks.
     */
    double getTickSize(double price);
}
