/*
 * Marker type for an indicator that adds no methods to Indicator.
 */
package com.soltanex.marketrunner.indicators;

public interface RSI extends Indicator {

}
