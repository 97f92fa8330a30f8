/*
 * Computes an exponential moving average seeded from a simple moving average. _ago reads the inner
 * SMA length bars before the target, then applies length smoothing steps over the newer bars. Each
 * step pulls the value toward the converted bar by the multiplier.
 */
package com.soltanex.marketrunner.indicators.impl;

import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.indicators.AbstractIndicator;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.marketrunner.indicators.EMA;
import com.soltanex.marketrunner.indicators.Indicator;
import com.soltanex.marketrunner.indicators.IndicatorBuilder;
import com.soltanex.util.primitives.ToDouble;
import com.google.common.base.Preconditions;

/**
 * A {@link EMA} implementation
 */
public class EMAImpl extends AbstractIndicator implements EMA {
	private final int length;
	private final double multiplier;
	private final ToDouble<Bar> barConverter;
	private final SMAImpl sma;

	/**
	 * @param length The number of value to use in the computation
	 * @param barSeries the bars list
	 * @param toValue the bar to value converter
	 */
	EMAImpl(int length, BarSeries barSeries, ToDouble<Bar> toValue) {
		super("EMA " + length, barSeries, length);
		this.length = length;
		// This is the smoothing weight; length 9 gives 2 / 10 = 0.2.
		this.multiplier = 2D / (length + 1);
		this.barConverter = toValue;
		this.sma = new SMAImpl(length, barSeries, toValue, 2 * length);
	}

	@Override
	public int getLength() {
		return length;
	}

	@Override
	protected double _ago(int indexFromEnd) {
		// The seed SMA sits at indexFromEnd + length and itself spans length bars, so 2 * length +
		// indexFromEnd bars are needed, or NaN is returned.
		if (getBarSeries().getCount() < (2 * length + indexFromEnd))
			return Double.NaN;

		double ema = sma.ago(indexFromEnd + length);
		
		for (int i = indexFromEnd + length - 1 ; i >= indexFromEnd ; i--) {
			Bar current = getBarSeries().ago(i);
			// With ema 10, a bar value of 12 and multiplier 0.2, the step gives 10 + 0.2 * 2 =
			// 10.4.
			ema = ema + multiplier * (this.barConverter.convert(current) - ema);
		}

		return ema;
	}

	ToDouble<Bar> getBarConverter() {
		return barConverter;
	}

	public static class Builder 
		extends IndicatorBuilder<EMA, Builder> {

		private ToDouble<Bar> function = Bar.TO_CLOSE;
		private int length = -1;

		Builder(IndicatorBuilderContext context) {
			super(context);
		}

		public Builder withLength(int aLength) {
			length = aLength;
			return this;
		}
		
		@Override
		protected EMA getInstance() {
			Preconditions.checkArgument(length != -1, "withLength() must be called before getting EMA");
			return new EMAImpl(length, bars, function);
		}

		public Builder on(ToDouble<Bar> aFunction) {
			function = aFunction;
			return this;
		}

		/**
		 * Feeds another indicator's values into this average through the converter that the base
		 * builder returns.
		 */
		public Builder on(Indicator indicator) {
			return on(getIndicatorConverter(indicator));
		}

	}
}
