package com.soltanex.marketrunner.strategies;

import com.soltanex.marketrunner.orders.Order;

// Like a gate-keeper, the execution control blocks
// execution of (possibly risky) orders.
public interface ExecutionControl {
  /**
   * Returning false blocks the order; the portfolio is passed in so the decision can depend on
   * holdings.
   */
  boolean accept(Order order, Portfolio portfolio);

  /**
   * Default for ExecutionConfig.control(); it never blocks.
   */
  class AllowAll implements ExecutionControl {
    @Override
    public boolean accept(Order order, Portfolio portfolio) {
      return true;
    }
  }

  class DenyAll implements ExecutionControl {
    @Override
    public boolean accept(Order order, Portfolio portfolio) {
      return false;
    }
  }
}
