package com.soltanex.marketData.filters;

import com.soltanex.marketData.providers.MarketDataProvider;
import com.soltanex.marketData.requests.MarketData;

import org.joda.time.DateTime;

/**
 * Passes on only the items of a provider whose start date d is in afterOrAt <= d < before. A bound
 * that is not set does not limit.
 */
public class RangeFilterProvider implements MarketDataProvider {
    private final MarketDataProvider source;
    private final DateTime afterOrAt;
    private final DateTime before;

    public RangeFilterProvider(MarketDataProvider source) {
        this(source, null, null);
    }

    private RangeFilterProvider(MarketDataProvider source, DateTime afterOrAt, DateTime before) {
        this.source = source;
        this.afterOrAt = afterOrAt;
        this.before = before;
    }

    /**
     * @return a copy that also drops items starting before this date
     */
    public RangeFilterProvider afterOrAt(DateTime date) {
        return new RangeFilterProvider(source, date, before);
    }

    /**
     * @return a copy that also drops items starting at or after this date
     */
    public RangeFilterProvider before(DateTime date) {
        return new RangeFilterProvider(source, afterOrAt, date);
    }

    @Override
    public MarketData next() {
        for (MarketData next = source.next(); next != null; next = source.next()) {
            DateTime date = next.getDate();
            if ((afterOrAt == null || !date.isBefore(afterOrAt)) && (before == null || date.isBefore(before))) {
                return next;
            }
        }
        return null;
    }
}
