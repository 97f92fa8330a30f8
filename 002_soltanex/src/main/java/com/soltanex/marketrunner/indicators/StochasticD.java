/*
 * Indicator type that also exposes a StochasticK through getUnderlyingK.
 */
package com.soltanex.marketrunner.indicators;

/**
 * StochasticD indicator (%D)
 */
public interface StochasticD extends Indicator {
    StochasticK getUnderlyingK();
}
