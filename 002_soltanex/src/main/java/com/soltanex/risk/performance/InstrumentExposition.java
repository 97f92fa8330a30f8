/*
 * Immutable snapshot of one instrument's running exposition, open quantity and the side that
 * quantity is on. The no-argument form is the empty starting state, zero on the BUY side, which
 * the evaluators start from.
 */
package com.soltanex.risk.performance;

import com.soltanex.marketrunner.orders.Side;

public class InstrumentExposition {

    private final double exposition;
    private final long position;
    private final Side currentSide;

    public InstrumentExposition() {
        this(0, 0, Side.BUY);
    }

    InstrumentExposition(double exposition, long position, Side currentSide) {
        this.exposition = exposition;
        this.position = position;
        this.currentSide = currentSide;
    }

    public double getExposition() {
        return exposition;
    }

    public long getPosition() {
        return position;
    }

    public Side getCurrentSide() {
        return currentSide;
    }

}
