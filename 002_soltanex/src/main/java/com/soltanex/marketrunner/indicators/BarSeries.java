package com.soltanex.marketrunner.indicators;

import com.soltanex.marketData.prices.Bar;
import com.soltanex.util.collections.CircularBuffer;
import com.google.common.collect.ObjectArrays;

import java.util.NoSuchElementException;

/**
 * Circular stack of bars
 */
public class BarSeries {

	/**
	 * Maximum number of bars in the series
	 */
	private static final int MAX_CAPACITY = 1000;
	private final CircularBuffer<Bar> bars;
	private BarSeriesListener[] listeners;
	/**
	 * Running extremes are only raised or lowered in add and never recomputed, so they cover every
	 * bar added since construction.
	 */
	private double highestHigh;
	private double lowestLow;

	public BarSeries() {
		this(MAX_CAPACITY);
	}

	public BarSeries(int maxCapacity) {
		this.bars = new CircularBuffer<>(maxCapacity);
		this.listeners = new BarSeriesListener[0];
		// Starts at the lowest double so the first bar's high always replaces it.
		this.highestHigh = -Double.MAX_VALUE;
		// Starts at the largest double so the first bar's low always replaces it.
		this.lowestLow = Double.MAX_VALUE;
	}

	/**
	 * Returns the number of bars in the series
	 *
	 * @return returns the number of bars in the series
	 */
	public int getCount() {
		return this.bars.size();
	}

	/**
	 * Returns true if there are no bars in the series
	 *
	 * @return true if there are no bars inthe series
	 */
	public boolean isEmpty() {
		return 0 == getCount();
	}

	/**
	 * Returns the bar at the specified position
	 *
	 * @return the bar at the specified position
	 */
	public Bar get(int index) {
		return this.bars.get(index);
	}

	/**
	 * Returns the i th old bar
	 *
	 * @param indexFromEnd (from the end)
	 * @return the bar at the specified position from the end of the stack
	 * @throws java.util.NoSuchElementException if there is no bar at the specified position from the end of the stack.
	 */
	public Bar ago(int indexFromEnd) {

		// Example with 5 bars: ago(0) reads index 4, ago(4) reads index 0, and ago(5) gives -1 and
		// throws.
		int index = this.bars.size() - indexFromEnd - 1;

		if (index >= 0) return this.bars.get(index);
		else
			throw new NoSuchElementException(String.format("BarSeries contains %d bars. Cannot read bar %d ago.", getCount(), indexFromEnd));
	}

	/**
	 * Matches by identity, not equals, so an equal but distinct Bar gives -1. Searches from the
	 * newest bar.
	 */
	public int lastIndexOf(Bar bar) {
		for (int i = this.bars.size() - 1; i >= 0; i--) {
			if (this.bars.get(i) == bar) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adds a bar at the end of the series. This is the only way to add bars to the stack. The date of the given bar
	 * should be greater than the date of bars already added to the stack.
	 */
	public BarSeries add(Bar bar) {
		// Dates must strictly increase. A bar with the same date as the last bar is rejected.
		if (!isEmpty() && !bar.getDate().isAfter(getLastBar().getDate())) {
			throw new RuntimeException(
					"The date of the new bar (" + bar.getDate() + ") should be after the date of existing bars ("
							+ getLastBar().getDate() + ")");
		}

		// The bar is stored and the extremes updated before listeners run, so listeners see it as
		// the last bar.
		this.bars.add(bar);
		this.highestHigh = Math.max(bar.getHigh(), this.highestHigh);
		this.lowestLow = Math.min(bar.getLow(), this.lowestLow);

		for (BarSeriesListener listener : this.listeners) {
			listener.onNewBar(bar);
		}
		return this;
	}

	/**
	 * Returns the most recent bar in the stack.
	 *
	 * @return the most recent bar in the stack
	 * @throws NoSuchElementException if there is no bar in the stack
	 */
	public Bar getLastBar() {
		if (isEmpty()) throw new NoSuchElementException("Empty BarSeries");

		return this.bars.get(this.bars.size() - 1);
	}

	/**
	 * Returns the highest high during the given time interval
	 *
	 * @param inLastNBars number of previous bars to look at (including the last bar).
	 * @return the highest high during the given time interval
	 */
	public double getHighestHigh(int inLastNBars) {
		return getHighestHigh(inLastNBars, 0);
	}

	/**
	 * Returns the highest high during the given time interval
	 *
	 * @param inLastNBars number of previous bars to look at (including the last bar).
	 * @param shift       (shift a bit to the 'left')
	 * @return the highest high during the given time interval
	 */
	public double getHighestHigh(int inLastNBars, int shift) {
		// Needs at least shift + 1 bars. Example with 10 bars, inLastNBars 3 and shift 0: reads
		// indices 9, 8, 7. With shift 2 it reads 7, 6, 5.
		double high = get(getCount() - 1 - shift).getHigh();
		// The lower bound is clamped at 0, so asking for more bars than exist scans to the first
		// bar. An inLastNBars of 1 or less still returns one bar's high.
		for (int i = getCount() - 2 - shift; i >= Math.max(getCount() - inLastNBars - shift, 0); i--) {
			double barHigh = get(i).getHigh();
			if (barHigh > high) {
				high = barHigh;
			}
		}
		return high;
	}

	/**
	 * Returns the highest high in the series
	 *
	 * @return the highest high in the series
	 */
	public double getHighestHigh() {
		return this.highestHigh;
	}

	/**
	 * Returns the lowest low during the given time interval
	 *
	 * @param inLastNBars number of previous bars to look at (including the last bar).
	 * @return the lowest low during the given time interval
	 */
	public double getLowestLow(int inLastNBars) {
		return getLowestLow(inLastNBars, 0);
	}

	/**
	 * Returns the lowest low during the given time interval
	 *
	 * @param inLastNBars number of previous bars to look at (including the last bar).
	 * @param shift       (shift a bit to the 'left')
	 * @return the lowest low during the given time interval
	 */
	public double getLowestLow(int inLastNBars, int shift) {
		// Same window as getHighestHigh(int, int): needs at least shift + 1 bars and is clamped at
		// index 0.
		double low = get(getCount() - 1 - shift).getLow();

		for (int i = getCount() - 2 - shift, to = Math.max(getCount() - inLastNBars - shift, 0); i >= to; i--) {
			double barLow = get(i).getLow();
			if (barLow < low) {
				low = barLow;
			}
		}
		return low;
	}

	/**
	 * Returns the lowest low in the series
	 *
	 * @return the lowest low in the series
	 */
	public double getLowestLow() {
		return this.lowestLow;
	}

	public void register(BarSeriesListener listener) {
		// Prepends, so the most recently registered listener is notified first. Registering the
		// same listener twice notifies it twice.
		this.listeners = ObjectArrays.concat(listener, this.listeners);
	}

	public interface BarSeriesListener {
		void onNewBar(Bar bar);
	}
}
