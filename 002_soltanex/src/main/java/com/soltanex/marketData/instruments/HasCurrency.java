package com.soltanex.marketData.instruments;

import com.google.common.base.Function;

/**
 * Anything quoted or valued in one currency: instruments and the transactions made on them.
 */
public interface HasCurrency {

    Function<HasCurrency, Currencies> TO_CURRENCY = new Function<HasCurrency, Currencies>() {
        @Override
        public Currencies apply(HasCurrency hasCurrency) {
            return hasCurrency.getCurrency();
        }
    };

    Currencies getCurrency();
}
