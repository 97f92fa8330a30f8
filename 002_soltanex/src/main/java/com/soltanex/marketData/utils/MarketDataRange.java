package com.soltanex.marketData.utils;

import com.soltanex.util.dates.DateFormats;

import org.joda.time.DateTime;

/**
 * A range of market data dates, both at midnight of their day.
 */
public class MarketDataRange {
    private final DateTime startDate;
    private final DateTime endDate;

    private MarketDataRange(DateTime startDate, DateTime endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Both dates in sortable form, e.g. "1999/01/01".
     */
    public static MarketDataRange parse(String startDate, String endDate) {
        return new MarketDataRange(DateFormats.parseSortableDate(startDate), DateFormats.parseSortableDate(endDate));
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }
}
