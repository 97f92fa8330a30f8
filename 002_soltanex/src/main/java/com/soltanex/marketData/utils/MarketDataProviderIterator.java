package com.soltanex.marketData.utils;

import com.soltanex.marketData.providers.MarketDataProvider;
import com.soltanex.marketData.requests.MarketData;
import com.google.common.collect.AbstractIterator;

/**
 * Serves the items of a provider as an Iterator, in the provider's order.
 */
public class MarketDataProviderIterator extends AbstractIterator<MarketData> {
    private final MarketDataProvider provider;

    public MarketDataProviderIterator(MarketDataProvider provider) {
        this.provider = provider;
    }

    @Override
    protected MarketData computeNext() {
        MarketData next = provider.next();
        return next == null ? endOfData() : next;
    }
}
