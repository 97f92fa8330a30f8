/*
 * Implements Portfolio as a view of one tag's book within a GlobalPortfolio, so strategies see
 * only their own orders, instruments, positions, NAV and exposure. Each call forwards to the
 * global portfolio together with the fixed tag and holds no state of its own. Position reads go
 * through positions(tag), so the first read creates an empty book for the tag. Orders sent here
 * are checked against the instruments allowed for this tag.
 */
package com.soltanex.marketrunner.portfolio;

import com.soltanex.marketData.instruments.Tradeable;
import com.soltanex.marketrunner.orders.LimitOrder;
import com.soltanex.marketrunner.orders.MarketOrder;
import com.soltanex.marketrunner.orders.Order;
import com.soltanex.marketrunner.orders.Side;
import com.soltanex.marketrunner.orders.StopOrder;
import com.soltanex.marketrunner.orders.implementations.OrderImpl;
import com.soltanex.marketrunner.positions.Position;
import com.soltanex.marketrunner.strategies.Portfolio;
import com.google.common.base.Predicate;

import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * View of one positions book
 */
public class TagPortfolio implements Portfolio
{
	private final GlobalPortfolio portfolio;
	private final String tag;

	public TagPortfolio(GlobalPortfolio portfolio, String tag)
	{
		this.portfolio = portfolio;
		this.tag = tag;
	}

	@Override
	public OrderImpl[] getOrders()
	{
		// Returns a fresh filtered array on each call, so results do not track later sends.
		return portfolio.getOrders(tag);
	}

	@Override
	public Set<Tradeable> getInstruments()
	{
		return portfolio.getInstruments(tag);
	}

	@Override
	public double getAmount(Tradeable instrument)
	{
		// An instrument with no position reads as FLAT, so its amount is that of a flat position.
		return portfolio.positions(tag).getPosition(instrument).getAmount();
	}

	@Override
	public double getEntryAmount(Tradeable instrument)
	{
		return portfolio.positions(tag).getPosition(instrument).getEntryAmount();
	}

	@Override
	public Position getPosition(Tradeable instrument)
	{
		return portfolio.positions(tag).getPosition(instrument);
	}

	@Override
	public Map<Tradeable, Position> getPositions()
	{
		return portfolio.positions(tag).allPositions();
	}

	@Override
	public boolean hasPosition()
	{
		return portfolio.positions(tag).hasPosition();
	}

	@Override
	public boolean hasPosition(Tradeable instrument)
	{
		return portfolio.positions(tag).hasPosition(instrument);
	}

	@Override
	public double getNav(Tradeable instrument)
	{
		return portfolio.positions(tag).getNav(instrument);
	}

	@Override
	public double getTotalNav()
	{
		// Converts every instrument with a cash entry in this tag's book to a common total using
		// current rates.
		return portfolio.positions(tag).getNav();
	}

	@Override
	public double getLongExposition()
	{
		return portfolio.positions(tag).getLongExposition();
	}

	@Override
	public double getShortExposition()
	{
		return portfolio.positions(tag).getShortExposition();
	}

	// =========================================================================
	// order processing methods
	// =========================================================================

	public MarketOrder send(Side side, long quantity, Tradeable orderInstrument, DateTime date, String comment)
	{
		// A non-positive quantity returns a shared dummy order instead of sending anything.
		return portfolio.send(tag, side, quantity, orderInstrument, date, comment);
	}

	public LimitOrder sendLimit(Side side, long quantity, double limit, Tradeable orderInstrument, DateTime date, String comment)
	{
		// A NaN limit or a non-positive quantity yields a dummy limit order.
		return portfolio.sendLimit(tag, side, quantity, limit, orderInstrument, date, comment);
	}

	public StopOrder sendStop(Side side, long quantity, double stopLevel, Tradeable orderInstrument, DateTime date, String comment)
	{
		return portfolio.sendStop(tag, side, quantity, stopLevel, orderInstrument, date, comment);
	}

	public void cancelOrders(Predicate<? super Order> filter)
	{
		// Only orders of this tag are examined, and matching orders are just flagged as
		// cancelling.
		portfolio.cancelOrders(filter, tag);
	}
}
