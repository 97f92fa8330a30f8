/*
 * Key that identifies one bar series. The equality methods compare both fields by reflection, so
 * two configs built separately with the same symbol and bar type are one map key, which is how
 * MixedBars groups bars into series.
 */
package com.soltanex.marketData.prices.impl;

import com.soltanex.marketrunner.strategies.BarType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A series of bars: a symbol and a bar type. Equal configs share one bars file in the results.
 */
public class BarConfig {
    private final String symbol;
    private final BarType type;

    public BarConfig(String symbol, BarType type) {
        this.symbol = symbol;
        this.type = type;
    }

    public String getSymbol() {
        return symbol;
    }

    public BarType getType() {
        return type;
    }

    /**
     * Reflection compares every instance field, so any field added to this class also changes
     * which configs count as equal.
     */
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
