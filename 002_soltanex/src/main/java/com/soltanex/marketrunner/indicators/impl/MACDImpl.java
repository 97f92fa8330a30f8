package com.soltanex.marketrunner.indicators.impl;

import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.indicators.AbstractIndicator;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.marketrunner.indicators.EMA;
import com.soltanex.marketrunner.indicators.Indicator;
import com.soltanex.marketrunner.indicators.IndicatorBuilder;
import com.soltanex.marketrunner.indicators.MACD;
import com.soltanex.marketrunner.indicators.MACDSignalLine;
import com.soltanex.util.primitives.ToDouble;
import com.google.common.base.Preconditions;

import java.awt.Color;

/**
 * A MACD indicator implementation
 */
public class MACDImpl extends AbstractIndicator
implements MACD {

	private final EMAImpl slowEMA;
	private final EMAImpl fastEMA;

	MACDImpl(BarSeries bars, int fastLength, int slowLength, ToDouble<Bar> toValue) {
		// Cache size is the larger of the two lengths.
		super("MACD " + fastLength + "-" + slowLength, bars, Math.max(fastLength, slowLength));

		// Create EMA's
		slowEMA = new EMAImpl(slowLength, bars, toValue);
		fastEMA = new EMAImpl(fastLength, bars, toValue);
	}

	@Override
	public EMA getFastEMA() {
		return fastEMA;
	}

	@Override
	public EMA getSlowEMA() {
		return slowEMA;
	}

	@Override
	public int getSlowEMALength() {
		return slowEMA.getLength();
	}

	@Override
	public int getFastEMALength() {
		return fastEMA.getLength();
	}

	@Override
	protected double _ago(int indexFromEnd) {

		// Lengths are checked on every read, not at construction. Misordered lengths therefore
		// build without error and fail on the first value. Equal lengths pass and yield 0.
		if (slowEMA.getLength() < fastEMA.getLength()) {
			throw new RuntimeException("Indicator error: Slow EMA length should be greater than Fast EMA length.");
		}

		// The value is fast minus slow: a fast EMA of 10.5 and a slow one of 10.2 give 0.3.
		return fastEMA.ago(indexFromEnd) - slowEMA.ago(indexFromEnd);
	}

	/**
	 * @param sl Signal line
	 * @return true if the MACD line crosses above this line at current time
	 */
	@Override
	public boolean crossesAbove(MACDSignalLine sl) {
		// Both comparisons are strict, so touching on either bar is not a cross. Comparisons with
		// NaN are false, so no cross is reported until both lines have a value one bar back.
		return (getValue() > sl.getValue()) && 
				(ago(1) < sl.ago(1));
	}

	/**
	 * @param sl Signal line
	 * @return true if the MACD line crosses below this line at current time
	 */
	@Override
	public boolean crossesBelow(MACDSignalLine sl) {
		return (getValue() < sl.getValue()) && 
				(this.ago(1) > sl.ago(1));
	}

	public static class Builder 
	extends IndicatorBuilder<MACD, Builder> {

		private ToDouble<Bar> function = Bar.TO_CLOSE;
		private int fastLength = -1;
		private int slowLength = -1;
		private Color fastColor, slowColor;
		
		Builder(IndicatorBuilderContext context) {
			super(context);
		}

		public Builder withFastLenth(int aFastLength) {
			fastLength = aFastLength;
			return this;
		}

		public Builder withSlowLenth(int aSlowLength) {
			slowLength = aSlowLength;
			return this;
		}

		@Override
		protected MACD getInstance() {
			Preconditions.checkArgument(fastLength != -1
					&& slowLength != -1, "withFastLength() and withSlowLength() must be called before getting MACD");
			MACD macd = new MACDImpl(bars, fastLength, slowLength, function);
			// Each inner EMA is passed for drawing with its color from drawFastAndSlowEMA. Both
			// colors stay null if that method was never called.
			drawIndicatorIfColorNotNull(fastColor, macd.getFastEMA());
			drawIndicatorIfColorNotNull(slowColor, macd.getSlowEMA());
			return macd;
		}

		public Builder on(ToDouble<Bar> aFunction) {
			function = aFunction;
			return this;
		}

		public Builder on(Indicator indicator) {
			return on(getIndicatorConverter(indicator));
		}

		/**
		 * Draw the inner EMA's on chart
		 * 
		 * @param aFastColor Color of the fast EMA
		 * @param aSlowColor Color of the slow EMA
		 * @return {@link Builder}
		 */
		public Builder drawFastAndSlowEMA(Color aFastColor, Color aSlowColor) {
			fastColor = aFastColor;
			slowColor = aSlowColor;
			return this;
		}
	}
}
