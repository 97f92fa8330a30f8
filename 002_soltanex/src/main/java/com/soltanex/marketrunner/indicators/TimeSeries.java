package com.soltanex.marketrunner.indicators;

import com.soltanex.util.dates.Dated;

import org.joda.time.DateTime;

/**
 * Time Series indicator
 */
public interface TimeSeries extends Indicator {

    /**
     * Adds a value to the time series
     */
    void add(Dated date, double value);

    /**
     * Values are keyed by date, with overloads taking either Dated or DateTime.
     */
    void add(DateTime date, double value);

    double get(DateTime date);

    double get(Dated date);

    DateTime getLastDate();

    double getLastValue();
}
