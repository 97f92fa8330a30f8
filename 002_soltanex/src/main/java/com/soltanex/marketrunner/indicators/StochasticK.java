package com.soltanex.marketrunner.indicators;

/**
 * StochasticK indicator (%K)
 */
public interface StochasticK extends Indicator {}
