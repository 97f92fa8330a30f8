package com.soltanex.marketrunner.indicators;

/**
 * MACD indicator.
 * <p/>
 * Trend indicator to advise breakout.
 * <p/>
 * Standard input values are 12, 26 days for the EMAs and a 9 day signal line
 */
public interface MACD extends Indicator {


	/**
	 * The two EMAs behind this MACD. Their lengths can also be read without fetching them.
	 */
	public EMA getFastEMA();

	public EMA getSlowEMA();

	public int getSlowEMALength();

	public int getFastEMALength();

	/**
	 * In 2 consecutive day macd crosses above signal line
	 */
	public boolean crossesAbove(MACDSignalLine signalLine);

	/**
	 * In 2 consecutive day macd crosses below signal line
	 */
	public boolean crossesBelow(MACDSignalLine signalLine);
}
