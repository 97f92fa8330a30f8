/*
 * Computes an average true range as a plain mean of length true ranges ending indexFromEnd bars
 * back. _ago walks those bars and calls one of the two getTrueRange overloads, depending on
 * whether a prior bar exists.
 */
package com.soltanex.marketrunner.indicators.impl;

import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.indicators.ATR;
import com.soltanex.marketrunner.indicators.AbstractIndicator;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.marketrunner.indicators.IndicatorBuilder;
import com.soltanex.marketrunner.recorders.records.IndicatorConfigRecord;
import com.google.common.base.Preconditions;
import com.google.common.collect.Ordering;

/**
 * A {@link ATR} implementation
 */
public class ATRImpl extends AbstractIndicator implements ATR {
	private final int length;
	
	/**
	 * @param length The number of value to use in the computation
	 * @param barSeries the bars list
	 */
	ATRImpl(int length, BarSeries barSeries) {
		super("ATR " + length, barSeries, length);
		this.length = length;
	}

	@Override
	protected double _ago(int indexFromEnd) {
		// A length of 0 or 1 yields NaN, as does a series shorter than length + indexFromEnd bars.
		if (length <= 1 || getBarSeries().getCount() < (length + indexFromEnd))
			return Double.NaN;

		// Calculation ATR 
		double sum = 0.0;
		
		// it's SMA actually
		for (int ago = indexFromEnd ; ago < indexFromEnd + length ; ago++) {
			// When ago points at the oldest bar in the series there is no prior close, so only
			// that bar's high minus low is used. With 5 bars, length 5 and indexFromEnd 0, ago 4
			// takes this path.
			if (getBarSeries().getCount() <= (ago + 1)) {
				sum += getTrueRange(getBarSeries().ago(ago));
			}
			else {
				sum += getTrueRange(getBarSeries().ago(ago + 1), getBarSeries().ago(ago)); 
			}
			
		}

		return sum / length;
	}

	public static class Builder 
		extends IndicatorBuilder<ATR, Builder> {

		private int length = -1;

		Builder(IndicatorBuilderContext context) {
			super(context);
			setDrawMode(IndicatorConfigRecord.DrawMode.INDEPENDENT);
		}

		public Builder withLength(int aLength) {
			length = aLength;
			return this;
		}
		
		@Override
		protected ATR getInstance() {
			Preconditions.checkArgument(length != -1, "withLength() must be called before getting ATR");
			return new ATRImpl(length, bars);
		}

	}

	@Override
	public int getLength() {
		return length;
	}
	
	/**
	 * Takes the largest of three gaps. With a previous close of 10 and a bar with high 12 and low
	 * 11, the gaps are 1, 1 and 2, so the result is 2.
	 */
	protected double getTrueRange(Bar previousBar, Bar currentBar) {

		double absCurrentLowPreviousClose = Math.abs(currentBar.getLow() - previousBar.getClose());
		double absCurrentHighCurrentLow = Math.abs(currentBar.getHigh() - currentBar.getLow());
		double absCurrentHighPreviousClose = Math.abs(currentBar.getHigh() - previousBar.getClose());

		return Ordering.natural().max(absCurrentLowPreviousClose, 
									  absCurrentHighCurrentLow, 
									  absCurrentHighPreviousClose);
	}
	
	protected double getTrueRange(Bar currentBar) {
		return currentBar.getHigh() - currentBar.getLow();
	}
}
