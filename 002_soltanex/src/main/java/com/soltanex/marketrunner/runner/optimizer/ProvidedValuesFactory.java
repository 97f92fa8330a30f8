package com.soltanex.marketrunner.runner.optimizer;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Generates exactly the values listed in an {@link com.soltanex.marketrunner.strategies.Optimized}
 * annotation (strings, numbers, instruments or booleans), in their given order.
 */
public class ProvidedValuesFactory<T> implements OptimizationValuesGenerator<T> {
    private final List<T> values;

    public ProvidedValuesFactory(T[] values) {
        this.values = ImmutableList.copyOf(values);
    }

    @Override
    public List<T> values() {
        return values;
    }
}
