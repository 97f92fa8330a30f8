/*
 * Three position sides, each carrying a sign of -1, +1 or 0 that Position multiplies into signed
 * quantities and amounts.
 */
package com.soltanex.marketrunner.positions;

public enum PositionSide {
    SHORT(-1),
    LONG(1),
    FLAT_POSITION(0);

    private final int sign;

    PositionSide(int sign) {
        this.sign = sign;
    }

    public int getSign() {
        return sign;
    }

    public boolean isShort() {
        return this == SHORT;
    }

    public boolean isLong() {
        return this == LONG;
    }

    public boolean isFlat() {
        return this == FLAT_POSITION;
    }
}
