/*
 * Delivers the start of one or more bars to the strategies. Dispatch sets the current date to the
 * first bar's start date and executes each bar as a flat bar at its open price. It then signals
 * the open and executes that flat bar again before reporting the date to progress.
 */
package com.soltanex.marketrunner.runner.events;

import com.soltanex.marketData.prices.adjfactors.AdjustmentFactor;
import com.soltanex.marketData.prices.impl.BarImpl;
import com.soltanex.marketrunner.runner.OpenPriceImpl;
import com.soltanex.marketrunner.runner.ProgressManager;
import com.soltanex.marketrunner.runner.StrategyList;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Iterables;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;

public class OpenBarEvent implements BarEvent {
	private final BarImpl[] bars;

	public OpenBarEvent(BarImpl... bars) {
		this.bars = bars;
	}
	
	public OpenBarEvent(Iterable<BarImpl> bars) {
		this(Iterables.toArray(bars, BarImpl.class));
	}
	
	@Override
	public DateTime getDate() {
		// Uses the first bar's start date, which BarEventsIterator makes shared by all bars here;
		// an empty array throws.
		return bars[0].getDate();
	}

	@Override
	public void dispatch(StrategyList strategies, ProgressManager progress) {
		strategies.setCurrentDate(getDate());

		// First we execute at the open price
		for (BarImpl bar : bars) {
			strategies.execute(getBarForExecution(bar));
		}

		// Then we notify the open
		for (BarImpl bar : bars) {
			// Runs after the first execution pass, so strategies learn of the open only after
			// execution was already tried at that price.
			strategies.onOpen(new OpenPriceImpl(bar));
		}
		
		// Then we execute again at the open price
		for (BarImpl bar : bars) {
			strategies.execute(getBarForExecution(bar));
		}
		progress.notifyDate(getDate());
	}

	// Flat bar at the open price
	@VisibleForTesting
	static BarImpl getBarForExecution(BarImpl bar) {
		// Unlike the close-side flat bar, open interest is zero and the adjustment factor is
		// AdjustmentFactor.NONE, and the open price is used unclamped.
		return new BarImpl(bar.getSymbol(), bar.getRawSymbol(),
				bar.getDate(), bar.getOpen(), bar.getOpen(), bar.getOpen(), bar.getOpen(), 
				0L, 0.0, 0, 0, bar.getDate(), 
				bar.getMarketDataType(),AdjustmentFactor.NONE);
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
	
	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}
	
	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}
}
