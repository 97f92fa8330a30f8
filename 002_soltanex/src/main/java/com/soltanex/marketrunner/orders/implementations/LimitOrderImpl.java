/*
 * Limit order priced against a single bar: it reports whether the bar reaches the limit and what
 * price a fill would get, never worse than the limit for its side.
 */
package com.soltanex.marketrunner.orders.implementations;

import com.soltanex.marketData.instruments.Tradeable;
import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.orders.LimitOrder;
import com.soltanex.marketrunner.orders.Side;

import org.joda.time.DateTime;

public class LimitOrderImpl extends ListenableOrderImpl<LimitOrder> implements LimitOrder {
	private static final long serialVersionUID = 1L;
	private final double limit;


	public LimitOrderImpl(String tag, long id, Side side, double limit, long quantity, Tradeable instrument, DateTime date, String comment) {
		super(tag, id, side, quantity, instrument, date, comment);
		this.limit = limit;
	}

	@Override
	public double getLimit() {
		return limit;
	}

	@Override
	public OrderType getOrderType() {
		return OrderType.Limit;
	}

	@Override
	public double getPrice(Bar bar) {
		// A buy pays the lower of the limit and the high; with limit 10, a high of 12 gives 10 and
		// a high of 9 gives 9.
		if (getSide()==Side.BUY){
			return Math.min(limit, bar.getHigh());
		} else {
			return Math.max(limit, bar.getLow());
		}
	}

	@Override
	public boolean areConditionsFilled(Bar bar) {
		// Strict comparisons: a buy limited at 10 does not trigger on a bar whose low is exactly
		// 10.
		if (getSide()==Side.BUY){
			return bar.getLow() < limit;
		} else {
			return bar.getHigh() > limit;
		}
	}
	@Override
	public double getStopOrLimitPrice() {
		return limit;
	}

	@Override
	public boolean hasSlippage() {
		return false;
	}
}
