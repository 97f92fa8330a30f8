package com.soltanex.marketrunner.indicators;

/**
 * Signal line of the MACD indicator.
 */
public interface MACDSignalLine extends Indicator {

	/**
	 * Links back to its MACD; getLength is its own period.
	 */
	public MACD getMacd();

	public int getLength();

	public double getMultiplier();
}
