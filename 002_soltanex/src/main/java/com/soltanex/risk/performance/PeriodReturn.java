/*
 * Immutable value pairing a date with a return figure for a period. It comes with functions that
 * pull out the date or the value, for example to build a series keyed by date.
 */
package com.soltanex.risk.performance;

import com.soltanex.util.dates.Period;
import com.google.common.base.Function;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.joda.time.DateTime;

public class PeriodReturn {
    private final DateTime date;
    private final double returnValue;
    private final Period period;

    /**
     * Extracts the date of each return, for keying or sorting a list of them.
     */
    public static Function<PeriodReturn, DateTime> TO_DATE = new Function<PeriodReturn, DateTime>() {
        @Override
        public DateTime apply(PeriodReturn from) {
            return from.getDate();
        }
    };

    public static Function<PeriodReturn, Double> TO_VALUE = new Function<PeriodReturn, Double>() {
        @Override
        public Double apply(PeriodReturn from) {
            return from.getReturn();
        }
    };

    public PeriodReturn(DateTime date, double returnValue, Period period) {
        this.date = date;
        this.returnValue = returnValue;
        this.period = period;
    }

    public DateTime getDate() {
        return date;
    }

    public double getReturn() {
        return returnValue;
    }

    public Period getPeriod() {
        return period;
    }

    /**
     * Equality and hashing both go over every field by reflection, so two returns with the same
     * date and value but different periods differ, and new fields join both automatically.
     */
    @Override
    public boolean equals(Object object) {
        return EqualsBuilder.reflectionEquals(this, object);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
