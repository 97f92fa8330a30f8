/*
 * Lifecycle and market callbacks a strategy receives: start and stop, each bar's open price and
 * closing bar, a position being opened, changed or closed, and a portfolio reset. The deprecated
 * overloads carry only quantities, or nothing, instead of Position objects.
 */
package com.soltanex.marketrunner.strategies;

import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketData.prices.OpenPrice;
import com.soltanex.marketrunner.positions.Position;

public interface StrategyEvents {
  void onStrategyStart();

  void onStrategyStop();

  void onOpen(OpenPrice price);

  @Deprecated
  void onPositionOpened(long quantity);

  void onPositionOpened(Position position);

  void onPositionChanged(Position old, Position current);

  void onPositionClosed(Position position);

  @Deprecated
  void onPositionOpened();

  @Deprecated
  void onPositionChanged(long oldAmount, long newAmount);

  @Deprecated
  void onPositionClosed(long amount);

  @Deprecated
  void onPositionClosed();

  void onClose(Bar closeBar);

  void onPortfolioReset();
}
