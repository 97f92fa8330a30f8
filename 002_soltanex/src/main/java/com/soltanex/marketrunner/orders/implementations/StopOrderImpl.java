/*
 * Stop order that triggers once a bar trades beyond its stop level and then prices the fill at the
 * level or worse for its side, taking the open into account so that a gap through the level is
 * filled at the open.
 */
package com.soltanex.marketrunner.orders.implementations;

import com.soltanex.marketData.instruments.Tradeable;
import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.orders.Side;
import com.soltanex.marketrunner.orders.StopOrder;
import com.google.common.collect.Ordering;

import org.joda.time.DateTime;

public class StopOrderImpl extends ListenableOrderImpl<StopOrder> implements StopOrder{
	private static final long serialVersionUID = 1L;
	private final double stopLevel;


	public StopOrderImpl(String tag, long id, Side side, double stopLevel, long quantity, Tradeable instrument, DateTime date, String comment) {
		super(tag, id, side, quantity, instrument, date, comment);
		this.stopLevel = stopLevel;
	}

	@Override
	public double getStopLevel() {
		return stopLevel;
	}

	@Override
	public OrderType getOrderType() {
		return OrderType.Stop;
	}

	@Override
	public double getPrice(Bar bar){
		// A sell takes the minimum of stop, high and open; with stop 10, open 9 and high 11 the
		// fill is 9, because the bar opened below the stop. A buy mirrors this with the maximum of
		// stop, low and open.
		if (getSide()==Side.SELL){
			return Ordering.natural().min(getStopOrLimitPrice(), bar.getHigh(), bar.getOpen());
		} else {
			return Ordering.natural().max(getStopOrLimitPrice(), bar.getLow(), bar.getOpen());
		}
	}

	@Override
	public double getStopOrLimitPrice() {
		return getStopLevel();
	}

	@Override
	public boolean hasSlippage() {
		return true;
	}


	@Override
	public boolean areConditionsFilled(Bar bar) {
		double high = bar.getHigh();
		double low = bar.getLow();

		boolean sell = getSide()==Side.SELL;
		boolean buy = getSide()==Side.BUY;
		double level = getStopOrLimitPrice();

		// Strict crossing: a sell with stop 10 triggers only when the low is below 10, and a buy
		// only when the high is above 10.
		return (sell && low < level) || (buy && high > level);
	}
}
