package com.soltanex.marketrunner.orders;

/**
 * A limit order is the opposite of a {@link StopOrder}: it's a bet that the price will not go above a certain limit for a
 * buy order or not go below the limit for a sell order.
 */
public interface LimitOrder extends ListenableOrder<LimitOrder>{
	/**
	 * The limit price. LimitOrderImpl never fills a buy above it or a sell below it.
	 */
	double getLimit();
}
