/*
 * Creates a new backtest executor for each call, bound to the given bar, so each bar gets its own
 * remaining-volume budget.
 */
package com.soltanex.marketrunner.runner.backtest;

import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.runner.OrderExecutorFactory;
import com.soltanex.marketrunner.strategies.ExecutionStrategy;

public class BacktestOrderExecutorFactory implements OrderExecutorFactory {

  public BacktestOrderExecutor createOrderExecutor(
          ExecutionStrategy executionPolicy,
          boolean noLimitOnVolume,
          Bar currentBar) {

    return new BacktestOrderExecutor(executionPolicy, noLimitOnVolume, currentBar);
  }

}
