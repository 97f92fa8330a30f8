package com.soltanex.marketrunner.indicators;

import org.joda.time.DateTime;

/**
 * Root interface of all indicators.
 * Indicator is used to analyze the prices of an instrument.
 */
public interface Indicator {

	/**
	 * Returns the name of the indicator
	 * Ex: MACD
	 *
	 * @return indicator's name
	 */
	public String getName();

	/**
	 * Returns identifier of the indicator
	 * Ex: MACD (1)
	 *
	 * @param index position of the indicator
	 * @return indicator's id
	 */
	public String getId(int index);

	/**
	 * Returns date of the current value
	 *
	 * @return date or null
	 */
	public DateTime getDate();

	/**
	 * Returns the current indicator value.
	 *
	 * @return the current indicator value.
	 */
	public double getValue();

	/**
	 * Returns the {@code indexAgo} ago indicator value.
	 * <p>
	 * Some indicators could need more calculation than the build-in cache is able to contain.
	 * In any case of worse than linear complexity of the {@link #ago(int)} method
	 * use induction instead of (call of) referenced method.
	 *
	 * @param indexFromEnd (on the last element of the indicator) number of items before the referenced value.
	 * @return the {@code indexAgo} ago indicator value.
	 */
	public double ago(int indexFromEnd);
}
