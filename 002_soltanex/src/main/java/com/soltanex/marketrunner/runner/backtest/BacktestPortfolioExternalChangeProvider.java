/*
 * Supplies portfolio external changes for backtests, where nothing changes from outside: every
 * query returns an empty immutable list and no stop is ever requested.
 */
package com.soltanex.marketrunner.runner.backtest;

import com.soltanex.marketrunner.portfolio.GlobalPortfolio;
import com.soltanex.marketrunner.recorders.PortfolioExternalChangeProvider;
import com.soltanex.marketrunner.recorders.records.OrderRecord;
import com.soltanex.marketrunner.recorders.records.PositionRecord;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class BacktestPortfolioExternalChangeProvider implements PortfolioExternalChangeProvider {

  /**
   * Shared immutable empty lists, so callers get the same instances on every call and cannot add
   * to them.
   */
  static List<PositionRecord> EMPTY_POSITION = ImmutableList.of();
  static List<OrderRecord> EMPTY_ORDERS = ImmutableList.of();

  public List<PositionRecord> getPositionCorrections() {
    return EMPTY_POSITION;
  }

  public List<PositionRecord> getResetPositionData() {
    return EMPTY_POSITION;
  }

  public List<OrderRecord> getResetOrdersData() {
    return EMPTY_ORDERS;
  }

  public List<OrderRecord> getOrdersCorrections() {
    return EMPTY_ORDERS;
  }

  public boolean getStopCommand() {
    return false;
  }

  /**
   * Ignores the results directory and the portfolio; each call returns a new provider with no
   * state.
   */
  public static class Factory implements PortfolioExternalChangeProvider.Factory{

    public PortfolioExternalChangeProvider createPortfolioExternalChangeProvider(String resultsDir, GlobalPortfolio portfolio) {
      return new BacktestPortfolioExternalChangeProvider();
    }

  }
}
