/*
 * Indicator type that adds only a getLength accessor to the Indicator contract.
 */
package com.soltanex.marketrunner.indicators;

public interface DX extends Indicator {
    int getLength();
}
