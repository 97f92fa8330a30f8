package com.soltanex.marketrunner.orders;

/**
 * A stop order is one that doesn't trigger it's execution request immediately. The broker is called if in the market, the
 * price breaks through the stop level, that for a buy order is a level above the current price and for a sell order is a
 * level below. This order type is used to limit a loss or to protect a profit.
 */
public interface StopOrder extends ListenableOrder<StopOrder>{
	/**
	 * The trigger level. StopOrderImpl triggers a sell when a bar's low goes below it and a buy
	 * when the high goes above it.
	 */
	double getStopLevel();
}
