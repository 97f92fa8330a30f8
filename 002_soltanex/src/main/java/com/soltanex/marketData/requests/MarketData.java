package com.soltanex.marketData.requests;

import com.soltanex.util.dates.Dated;
import com.google.common.base.Function;

import org.joda.time.DateTime;

/**
 * One item of a market data stream, covering the period from getDate() (its start) to
 * getEndDate(). Streams are ordered by start date.
 */
public interface MarketData extends Dated {

    Function<MarketData, DateTime> TO_ENDDATE = new Function<MarketData, DateTime>() {
        @Override
        public DateTime apply(MarketData marketData) {
            return marketData.getEndDate();
        }
    };

    DateTime getEndDate();
}
