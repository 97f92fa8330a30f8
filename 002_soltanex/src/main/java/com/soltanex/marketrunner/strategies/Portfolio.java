/*
 * Query interface over holdings per tradeable instrument: positions, amounts, entry amounts and
 * NAV per instrument or in total, long and short exposure, and an orders array.
 */
package com.soltanex.marketrunner.strategies;

import com.soltanex.marketData.instruments.Tradeable;
import com.soltanex.marketrunner.orders.Order;
import com.soltanex.marketrunner.positions.Position;

import java.util.Map;
import java.util.Set;

public interface Portfolio {
  Map<Tradeable, Position> getPositions();

  Set<Tradeable> getInstruments();

  double getAmount(Tradeable instrument);

  double getEntryAmount(Tradeable instrument);

  double getNav(Tradeable instrument);

  double getTotalNav();

  double getLongExposition();

  double getShortExposition();

  boolean hasPosition();

  boolean hasPosition(Tradeable instrument);

  Position getPosition(Tradeable instrument);

  Order[] getOrders();
}
