package com.soltanex.marketData.prices;

import com.soltanex.util.dates.Dated;

/**
 * The opening price of a bar, given to strategies when the bar opens, before its high, low and
 * close are known.
 */
public interface OpenPrice extends Dated {

    double getPrice();
}
