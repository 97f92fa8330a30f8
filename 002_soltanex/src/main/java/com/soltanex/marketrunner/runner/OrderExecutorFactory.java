/*
 * Builds an OrderExecutor for one bar from the execution strategy and the volume-limit flag.
 */
package com.soltanex.marketrunner.runner;

import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.strategies.ExecutionStrategy;

public interface OrderExecutorFactory {
    public OrderExecutor createOrderExecutor(ExecutionStrategy executionStrategy, boolean noLimit, Bar bar);
}
