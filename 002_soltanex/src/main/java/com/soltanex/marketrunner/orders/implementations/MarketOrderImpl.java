/*
 * Market order that triggers on every bar, reports slippage and has no stop or limit level, so
 * getStopOrLimitPrice yields 0.
 */
package com.soltanex.marketrunner.orders.implementations;

import com.soltanex.marketData.instruments.Tradeable;
import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.orders.MarketOrder;
import com.soltanex.marketrunner.orders.Side;

import org.joda.time.DateTime;

public class MarketOrderImpl extends ListenableOrderImpl<MarketOrder> implements MarketOrder{
	private static final long serialVersionUID = 1L;

	public MarketOrderImpl(String tag, long id, Side side, long quantity, Tradeable instrument, DateTime date, String comment) {
		super(tag, id, side, quantity, instrument, date, comment);
	}

	@Override
	public OrderType getOrderType() {
		return OrderType.Market;
	}

	@Override
	public double getStopOrLimitPrice() {
		return 0;
	}

	@Override
	public boolean areConditionsFilled(Bar bar) {
		return true;
	}

	@Override
	public boolean hasSlippage() {
		return true;
	}

	@Override
	public double getPrice(Bar bar) {
		//the order is executed at the close but never exceeds the high nor the low
		if (bar.getClose()>bar.getHigh())
			return bar.getHigh();
		// With a low of 9 and a high of 12, a close of 8 yields 9, a close of 13 yields 12, and a
		// close inside the range is returned as is.
		if (bar.getClose()<bar.getLow())
			return bar.getLow();
		return bar.getClose();
	}
}
