package com.soltanex.marketrunner.indicators;

/**
 * Vortex indicator: the positive or the negative vortex line over getLength() bars.
 */
public interface Vortex extends Indicator {

    public int getLength();

    public Type getType();

    public enum Type {
        Positive, Negative
    }
}
