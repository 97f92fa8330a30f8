package com.soltanex.marketData.prices;

import com.soltanex.util.dates.Dated;
import com.soltanex.util.primitives.ToDouble;

import org.joda.time.DateTime;

/**
 * One price bar of one symbol: open, high, low and close over the period from getDate() (the
 * start) to getEndDate(), with the volume traded in it.
 */
public interface Bar extends Dated {

    /**
     * The close price, the value indicators use unless told otherwise.
     */
    ToDouble<Bar> TO_CLOSE = new ToDouble<Bar>() {
        @Override
        public double convert(Bar bar) {
            return bar.getClose();
        }
    };

    DateTime getEndDate();

    String getSymbol();

    /**
     * The symbol of the contract actually traded, e.g. the front month behind a continuous future.
     */
    String getRawSymbol();

    double getOpen();

    double getHigh();

    double getLow();

    double getClose();

    long getVolume();
}
