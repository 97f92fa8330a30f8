package com.soltanex.marketrunner.runner.optimizer;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * One value of an optimized parameter: the name of the strategy field it is wired into and the
 * value to set (a number, a string, a boolean or an instrument).
 */
public class OptimizationParameterValue implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final Object currentValue;

    public OptimizationParameterValue(String name, Object currentValue) {
        this.name = name;
        this.currentValue = currentValue;
    }

    public String getName() {
        return name;
    }

    public Object getCurrentValue() {
        return currentValue;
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
