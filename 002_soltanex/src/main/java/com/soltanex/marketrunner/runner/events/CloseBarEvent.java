/*
 * Delivers the end of one or more bars sharing an end date to the strategies. Dispatch sets the
 * current date, notifies each bar, then executes against the full bar. It then signals the close
 * and executes again against a flat bar at the close price. Last, it reports the date to progress.
 */
package com.soltanex.marketrunner.runner.events;

import com.soltanex.marketData.prices.impl.BarImpl;
import com.soltanex.marketrunner.runner.ProgressManager;
import com.soltanex.marketrunner.runner.StrategyList;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Iterables;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;

public class CloseBarEvent implements BarEvent {
	private final BarImpl[] bars;

	public CloseBarEvent(BarImpl... bars) {
		this.bars = bars;
	}
	
	public CloseBarEvent(Iterable<BarImpl> bars) {
		this(Iterables.toArray(bars, BarImpl.class));
	}
	
	@Override
	public DateTime getDate() {
		// Uses the first bar's end date; an empty bar array throws ArrayIndexOutOfBoundsException.
		return bars[0].getEndDate();
	}

	@Override
	public void dispatch(StrategyList strategies, ProgressManager progress) {
		strategies.setCurrentDate(getDate());
		for (BarImpl bar : bars) {
			strategies.notifyBar(bar);
		}
		
		// First we execute against the full bar
		for (BarImpl bar : bars) {
			strategies.execute(bar);
		}

		// Then we notify the close
		for (BarImpl bar : bars) {
			strategies.onClose(bar);
		}

		// Then we execute again at the close price
		for (BarImpl bar : bars) {
			strategies.execute(getBarForExecution(bar));
		}
		progress.notifyDate(getDate());
	}

	// Flat bar at the close price, clamped between low and high
	@VisibleForTesting 
	static BarImpl getBarForExecution(BarImpl bar) {
		// Example: close 105, high 104, low 100 gives 104; a close inside the range is kept as is.
		double price = bar.getClose();
		if (bar.getHigh() < price) {
			price = bar.getHigh();
		}
		if (bar.getLow() > price) {
			price = bar.getLow();
		}
		// All four prices equal the clamped price and both dates are the end date. Open interest
		// and adjustment factor are carried over; the other numeric arguments are zero.
		return new BarImpl(bar.getSymbol(), bar.getRawSymbol(),
				bar.getEndDate(), price, price, price, price, 
				0L, 0.0, bar.getOpenInterest(), 0,
				bar.getEndDate(), bar.getMarketDataType(),bar.getAdjustmentFactor());
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
	
	@Override
	public boolean equals(Object obj) {
		// Reflection compares the bars array field, so events with equal bars are equal.
		return EqualsBuilder.reflectionEquals(this, obj);
	}
	
	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}
}
