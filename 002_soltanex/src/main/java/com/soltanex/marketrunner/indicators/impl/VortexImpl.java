/*
 * Computes the Vortex indicator for a bar series. For a window of `length` consecutive bar pairs,
 * it sums the true range and one of two vortex movements, then divides the movement sum by the
 * true-range sum. The Builder captures the type and length, and creates the instance once
 * withLength has been called.
 */
package com.soltanex.marketrunner.indicators.impl;

import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.indicators.AbstractIndicator;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.marketrunner.indicators.IndicatorBuilder;
import com.soltanex.marketrunner.indicators.Vortex;
import com.soltanex.marketrunner.recorders.records.IndicatorConfigRecord;
import com.google.common.base.Preconditions;
import com.google.common.collect.Ordering;

public class VortexImpl extends AbstractIndicator implements Vortex {

	private final int length;
	private final Type type;
	
	VortexImpl(Type type, int length, BarSeries barSeries) {
		super("Vortex " + type + " " + length, barSeries, length);
		this.length = length;
		this.type = type;
	}

	@Override
	protected double _ago(int indexFromEnd) {
		// Each window step reads the bar before it, so length pairs need length + 1 bars. With
		// length 14 and indexFromEnd 0, bars 0 through 14 ago must exist, or NaN is returned. NaN
		// is also returned when length is 1 or less.
		if (length > 1 && getBarSeries().getCount() >= (indexFromEnd + getLength() + 1) ) {
			double sumTR = 0;
			double sumVIP = 0;
			double sumVIN = 0;
			for (int ago = indexFromEnd; ago < indexFromEnd + length; ago++) {
				sumTR += getTrueRange(getBarSeries().ago(ago + 1), getBarSeries().ago(ago));
				sumVIP += getVMPlus(getBarSeries().ago(ago + 1), getBarSeries().ago(ago));
				sumVIN += getVMNegative(getBarSeries().ago(ago + 1), getBarSeries().ago(ago));
			}
			// Only Negative selects the negative movement sum; any other type yields the positive
			// one.
			if (type == Type.Negative) {
				return sumVIN/sumTR;
			} else {
				return sumVIP/sumTR;
			}

		} else {
			return Double.NaN;
		}
	}

	@Override
	public int getLength() {
		return length;
	}
	
	@Override
	public Type getType() {
		return type;
	}
	
	protected double getTrueRange(Bar previousBar, Bar currentBar) {
		double currentLowToPreviousClose = Math.abs(currentBar.getLow() - previousBar.getClose());
		double currentHighToCurrentLow = Math.abs(currentBar.getHigh() - currentBar.getLow());
		double currentHighToPreviousClose = Math.abs(currentBar.getHigh() - previousBar.getClose());

		// True range is the largest of the current bar's own high-low span and its high and low
		// distances from the previous close, so a gap between bars counts toward the range.
		return Ordering.natural().max(currentLowToPreviousClose, currentHighToCurrentLow, currentHighToPreviousClose);		
	}
	
	protected double getTrueRange(Bar bar) {
		return bar.getHigh() - bar.getLow();
	}

	protected double getVMPlus(Bar previousBar, Bar currentBar) {
		return Math.abs(currentBar.getHigh() - previousBar.getLow());
	}

	protected double getVMNegative(Bar previousBar, Bar currentBar) {
		return Math.abs(currentBar.getLow() - previousBar.getHigh());
	}
	
	
	
	public static class Builder extends IndicatorBuilder<Vortex, Builder> {
		/**
		 * -1 marks that withLength was never called, and getInstance rejects it with an
		 * IllegalArgumentException.
		 */
		private int length = -1;
		private final Vortex.Type type;
		
		Builder(IndicatorBuilder.IndicatorBuilderContext context, Type type) {
			super(context);
			this.type = type;
			setDrawMode(IndicatorConfigRecord.DrawMode.INDEPENDENT);
		}
		
		public Builder withLength(int aLength) {
			this.length = aLength;
			return this;
		}

		@Override
		protected Vortex getInstance() {
			Preconditions.checkArgument(length != -1, "withLength() must be called before getting Vortex");
			return new VortexImpl(type, length, bars);
		}
	}
}
