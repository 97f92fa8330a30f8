package com.soltanex.marketData.prices.adjfactors;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * The factors by which a bar's prices and volume were multiplied to adjust them, e.g. to join the
 * contracts of a continuous future. NONE (1 and 1) means the bar is not adjusted.
 */
public class AdjustmentFactor {

    public static final AdjustmentFactor NONE = new AdjustmentFactor(1.0, 1.0);

    private final double priceFactor;
    private final double volumeFactor;

    public AdjustmentFactor(double priceFactor, double volumeFactor) {
        this.priceFactor = priceFactor;
        this.volumeFactor = volumeFactor;
    }

    public double getPriceFactor() {
        return priceFactor;
    }

    public double getVolumeFactor() {
        return volumeFactor;
    }

    @Override
    public boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
