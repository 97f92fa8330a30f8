package com.soltanex.marketrunner.indicators;

import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.indicators.impl.ValueStore;

import org.joda.time.DateTime;

/**
 * Base class for indicators.It stores a cache of computed values to reduce CPU usage.
 */
public abstract class AbstractIndicator implements Indicator, BarSeries.BarSeriesListener {

	private final String name;
	private final BarSeries barSeries;
	private final ValueStore valueStore;

	/**
	 * Keeps a single cached value.
	 */
	protected AbstractIndicator(String name, BarSeries barSeries) {
		this(name, barSeries, 1);
	}

	/**
	 * A zero or negative cache size still gets a one-slot store. Registering here means every
	 * later bar added to the series reaches onNewBar. Bars added before construction send no
	 * event.
	 */
	protected AbstractIndicator(String name, BarSeries barSeries, int nbCachedValues) {
		this.name = name;
		this.barSeries = barSeries;
		this.valueStore = new ValueStore(Math.max(1, nbCachedValues));
		barSeries.register(this);
	}

	/**
	 * @return name (ex: RSI)
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @return id (ex: RSI (0))
	 */
	@Override
	public String getId(int index) {
		return getName() + " (" + index + ")";
	}

	/**
	 * Returns date of the current value
	 *
	 * @return date or null
	 */
	@Override
	public final DateTime getDate() {
		// An empty series yields null here instead of the exception getLastBar would throw.
		if (barSeries.isEmpty()) return null;

		return barSeries.getLastBar().getDate();
	}

	/**
	 * Convenient method to call {@link #ago(int)} with a <tt>0</tt> {@code indexAgo} argument.
	 * This method could be used to get the most recent indicator value (current value).
	 *
	 * @return the most recent indicator value.
	 */
	@Override
	public final double getValue() {
		return ago(0);
	}

	protected BarSeries getBarSeries() {
		return this.barSeries;
	}

	@Override
	public void onNewBar(Bar bar) {
		// Runs once per added bar. Cached values are keyed by distance from the last bar, which
		// moves with each new bar.
		this.valueStore.shift();
	}

	/**
	 * Returns the {@code indexAgo} ago indicator value.
	 *
	 * @param indexFromEnd (on the last element of the indicator) number of items before the referenced value.
	 * @return the {@code indexAgo} ago indicator value.
	 */
	@Override
	public final double ago(int indexFromEnd) {
		double ago = this.valueStore.ago(indexFromEnd);
		// A NaN from the store counts as a miss. An indicator whose real value is NaN is therefore
		// recomputed on every call.
		if (!Double.isNaN(ago)) return ago;

		// The computed value is stored and also returned.
		return this.valueStore.store(indexFromEnd, _ago(indexFromEnd));
	}

	protected abstract double _ago(int indexFromEnd);
}
