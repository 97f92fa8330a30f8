package com.soltanex.marketData.endofday;

import com.soltanex.marketData.instruments.Currencies;

import org.joda.time.DateTime;

/**
 * Exchange rates that convert amounts in an instrument's currency into the common currency used
 * to add amounts across currencies (portfolio NAV and exposition, daily performance).
 */
public interface Rates {

    /**
     * @return the value, at the given date, of one unit of the currency in the common currency
     */
    double get(Currencies currency, DateTime date);

    /**
     * No rates: every rate is 1, so amounts stay in their own currency.
     */
    enum NO_RATES implements Rates {
        INSTANCE;

        @Override
        public double get(Currencies currency, DateTime date) {
            return 1d;
        }
    }
}
