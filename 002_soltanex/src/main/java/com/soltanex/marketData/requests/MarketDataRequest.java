/*
 * Holds what a strategy asks for. The sets and the range are kept as the references passed in, and
 * the start and end dates are read from the range on each call rather than copied out at
 * construction.
 */
package com.soltanex.marketData.requests;

import com.soltanex.marketData.instruments.Instrument;
import com.soltanex.marketData.utils.MarketDataRange;
import com.soltanex.marketrunner.strategies.MarketDataFilter;

import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;

/**
 * What a strategy asks for: the bar types of some instruments over a date range, with filters.
 */
public class MarketDataRequest {
    private final Set<MarketDataType> types;
    /**
     * No getter exposes the filters; toString prints them along with the other fields by
     * reflection.
     */
    private final Set<MarketDataFilter> filters;
    private final MarketDataRange range;
    private final Set<Instrument> instruments;

    public MarketDataRequest(Set<MarketDataType> types, Set<MarketDataFilter> filters, MarketDataRange range,
            Set<Instrument> instruments) {
        this.types = types;
        this.filters = filters;
        this.range = range;
        this.instruments = instruments;
    }

    public Set<MarketDataType> getTypes() {
        return types;
    }

    public Set<Instrument> getInstruments() {
        return instruments;
    }

    /**
     * Both date getters go through range, so a request built with a null range throws
     * NullPointerException here and in getEndDate.
     */
    public DateTime getStartDate() {
        return range.getStartDate();
    }

    public DateTime getEndDate() {
        return range.getEndDate();
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
