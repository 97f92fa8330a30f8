/*
 * Computes the transaction cost and the slippage in ticks for an executed order. Two
 * implementations are given: Standard charges stocks a fraction of the price and other instruments
 * a fixed amount per currency, and None returns zero for both.
 */
package com.soltanex.marketrunner.strategies;

import com.soltanex.marketData.instruments.Stocks;
import com.soltanex.marketrunner.orders.Order;

import org.joda.time.DateTime;

// You can define your own execution strategy.
// Use the @ExecutionConfig annotation to set your strategy.
public interface ExecutionStrategy {
  double getTransactionCosts(Order order, DateTime executionTime, long executedQuantity, double executionPrice);

  double getTicksPerSlippage(Order order, DateTime executionTime, long executedQuantity, double executionPrice);

  // Standard strategy with transaction cost and slippage.
  class Standard implements ExecutionStrategy {
    @Override
    public double getTransactionCosts(Order order, DateTime executionTime, long executedQuantity, double executionPrice) {
      // Stocks pay one ten-thousandth of the execution price whatever the quantity, so a price of
      // 50.0 gives 0.005.
      if (order.getInstrument() instanceof Stocks) {
        return  executionPrice * 0.0001;
      }

      // Non-stock instruments pay a fixed amount chosen only by the instrument's currency,
      // independent of price, quantity and time.
      switch (order.getInstrument().getCurrency()) {
        case USD:
          return 3d;
        case AUD:
          return 3.26;
        case CAD:
          return 3.05;
        case CHF:
          return 3.19;
        case EUR:
          return 2.23;
        case GBP:
          return 1.99;
        case HKD:
          return 23.3;
        case JPY:
          return 278;
        case KRW:
          return 3396;
        case SGD:
          return 4.2;
        default:
          // Any currency without a case here fails the execution instead of falling back to zero
          // cost.
          throw new IllegalArgumentException("Unkown currency");
      }
    }

    @Override
    public double getTicksPerSlippage(Order order, DateTime executionTime, long executedQuantity, double executionPrice) {
      // Stocks get 4 ticks of slippage and everything else gets 1.5; neither depends on quantity
      // or price.
      if (order.getInstrument() instanceof Stocks) {
        return 4;
      }

      return 1.5;
    }
  }

  // use ExecutionStrategy.None if you do not want transaction cost or slippage
  class None implements ExecutionStrategy {
    @Override
    public double getTransactionCosts(Order order, DateTime executionTime, long executedQuantity, double executionPrice) {
      return 0;
    }

    @Override
    public double getTicksPerSlippage(Order order, DateTime executionTime, long executedQuantity, double executionPrice) {
      return 0;
    }
  }
}
