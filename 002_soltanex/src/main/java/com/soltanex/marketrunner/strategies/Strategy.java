/*
 * Contract a trading strategy uses to read its instrument, bar type, bars and position, and to
 * send, cancel and close orders; it also inherits the StrategyEvents callbacks. The order methods
 * come in market, limit and stop families, each with buy, sell and side-generic forms, with and
 * without an explicit instrument.
 */
package com.soltanex.marketrunner.strategies;

import com.soltanex.marketData.instruments.Instrument;
import com.soltanex.marketData.instruments.Tradeable;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.marketrunner.indicators.IndicatorFactory;
import com.soltanex.marketrunner.orders.LimitOrder;
import com.soltanex.marketrunner.orders.MarketOrder;
import com.soltanex.marketrunner.orders.Order;
import com.soltanex.marketrunner.orders.Side;
import com.soltanex.marketrunner.orders.StopOrder;
import com.soltanex.marketrunner.positions.Position;

public interface Strategy extends StrategyEvents {
  Instrument getInstrument();

  BarType getBarType();

  BarSeries getBars();

  /**
   * Returns bars for any instrument and bar type, unlike getBars, which takes no arguments.
   */
  BarSeries getBarsFor(Instrument instrument, BarType barType);

  Position getPosition();

  double getPositionAmount();


  //Market orders

  MarketOrder buy(long quantity, String comment);

  MarketOrder buy(long quantity);

  MarketOrder buy(long quantity, Tradeable instrument, String comment);

  MarketOrder sell(long quantity);

  MarketOrder sell(long quantity, String comment);

  MarketOrder sell(long quantity, Tradeable instrument, String comment);

  MarketOrder send(Side side, long quantity, String comment);

  /**
   * RStrategy sends all of its market, limit and stop orders through the side-generic forms that
   * take an instrument, passing int quantities that widen to long.
   */
  MarketOrder send(Side side, long quantity, Tradeable instrument, String comment);

  //Limit orders

  LimitOrder buyLimit(long quantity, double price, String comment);

  LimitOrder buyLimit(long quantity, double price, Tradeable instrument, String comment);

  LimitOrder sellLimit(long quantity, double price, String comment);

  LimitOrder sellLimit(long quantity, double price, Tradeable instrument, String comment);

  LimitOrder sendLimit(Side side, long quantity, double price, String comment);

  LimitOrder sendLimit(Side side, long quantity, double price, Tradeable instrument, String comment);

  //Stop orders

  StopOrder buyStop(long quantity, double price, String comment);

  StopOrder buyStop(long quantity, double price, Tradeable instrument, String comment);

  StopOrder sellStop(long quantity, double price, String comment);

  StopOrder sellStop(long quantity, double price, Tradeable instrument, String comment);

  StopOrder sendStop(Side side, long quantity, double price, String comment);

  StopOrder sendStop(Side side, long quantity, double price, Tradeable instrument, String comment);

  //Positions

  Order closePosition(String comment);

  Order closePosition(Tradeable instrument, String comment);

  void closePositionsAllInstruments(String comment);

  //Cancel orders with no explicit instruments

  void cancelOrders();

  /**
   * The two varargs overloads differ only by element type, so cancelOrders() with no arguments
   * resolves to the no-arg method rather than to either varargs form.
   */
  void cancelOrders(Tradeable... instruments);

  void cancelOrders(Order... orders);

  void cancelOrdersAllInstruments();

  void cancelOrder(Order order);

  /**
   * RStrategy reads only this portfolio's positions map when it encodes the portfolio for R.
   */
  Portfolio getPortfolio();

  boolean hasPosition();

  IndicatorFactory newIndicator();
}
