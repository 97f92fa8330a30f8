package com.soltanex.marketData.providers;

import com.soltanex.marketData.requests.MarketData;
import com.google.common.collect.Iterables;

/**
 * Merges several providers, each ordered by start date, into one stream ordered by start date.
 * Items with the same start date come in the order of their providers.
 */
public class MergeMarketDataProvider implements MarketDataProvider {
    private final MarketDataProvider[] providers;
    /** The next item of each provider, null once it is exhausted. */
    private final MarketData[] heads;

    private MergeMarketDataProvider(MarketDataProvider[] providers) {
        this.providers = providers;
        this.heads = new MarketData[providers.length];
        for (int i = 0; i < providers.length; i++) {
            heads[i] = providers[i].next();
        }
    }

    public static MarketDataProvider wrap(Iterable<? extends MarketDataProvider> providers) {
        return new MergeMarketDataProvider(Iterables.toArray(providers, MarketDataProvider.class));
    }

    @Override
    public MarketData next() {
        int first = -1;
        for (int i = 0; i < heads.length; i++) {
            if (heads[i] != null && (first < 0 || heads[i].getDate().isBefore(heads[first].getDate()))) {
                first = i;
            }
        }
        if (first < 0) {
            return null;
        }
        MarketData next = heads[first];
        heads[first] = providers[first].next();
        return next;
    }
}
