/*
 * All indexing happens in the constructor. It builds one immutable symbol-to-strategies map per
 * BarType, stored at that type's ordinal, so a lookup is an array index plus one map get.
 */
package com.soltanex.marketrunner.runner;

import com.soltanex.marketrunner.strategies.BarType;
import com.soltanex.util.collections.ListMaker;
import com.soltanex.util.collections.MapUtils;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ListMultimap;

import java.util.Collection;
import java.util.Map;

/**
 * Index of strategies by bar type and symbol.
 * Optimized for reading, writing operations happen only at initialization;
 */
class StrategyIndex {
    private final Map<String, AbstractBaseStrategy[]>[] strategiesByType;

    StrategyIndex(AbstractBaseStrategy ... strategies) {
        strategiesByType = indexByType(strategies);
    }

    private static Map<String, AbstractBaseStrategy[]>[] indexByType(AbstractBaseStrategy[] strategies) {

        // Slot i holds the map for the BarType whose ordinal is i. The unchecked cast is needed
        // because Java cannot create a generic array directly.
        final Map<String, AbstractBaseStrategy[]>[] strategiesByType = (Map<String, AbstractBaseStrategy[]>[]) new Map[BarType.values().length];
        for (BarType barType : BarType.values()) {
            final ImmutableMap.Builder<String, AbstractBaseStrategy[]> builder = ImmutableMap.builder();
            // Keeps only the strategies whose bar type matches the current one, then groups them
            // by symbol.
            final ListMultimap<String, AbstractBaseStrategy> multimap = MapUtils.toListMultimap(AbstractBaseStrategy.TO_SYMBOL,
                    ListMaker.with(strategies).only(AbstractBaseStrategy.TO_BAR_TYPE, barType));
            for (Map.Entry<String, Collection<AbstractBaseStrategy>> entry : multimap.asMap().entrySet()) {
                final Collection<AbstractBaseStrategy> list = entry.getValue();
                builder.put(entry.getKey(), list.toArray(new AbstractBaseStrategy[0]));
            }
            // Every BarType gets a map, possibly empty, so get never finds a null slot.
            strategiesByType[barType.ordinal()] = builder.build();
        }
        return strategiesByType;
    }

    public AbstractBaseStrategy[] get(BarType type, String symbol) {
        final AbstractBaseStrategy[] strategies = strategiesByType[type.ordinal()].get(symbol);
        // A symbol with no strategies for that bar type throws. The message names only the bar
        // type, not the symbol.
        if (null == strategies || strategies.length == 0) {
            throw new IllegalArgumentException("Unknown bar type: " + type);
        }
        return strategies;
    }
}
