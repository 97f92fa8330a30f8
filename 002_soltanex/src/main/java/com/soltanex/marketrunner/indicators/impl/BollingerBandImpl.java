/*
 * Computes one Bollinger band line as a moving average of a per-bar value plus or minus a multiple
 * of that value's standard deviation. The constructor builds an inner SMA and an inner
 * StandardDeviation over the same bars and converter, and _ago combines their readings at the same
 * index. Which side of the average the line falls on comes from the sign that the Type supplies.
 */
package com.soltanex.marketrunner.indicators.impl;

import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.indicators.AbstractIndicator;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.marketrunner.indicators.BollingerBand;
import com.soltanex.marketrunner.indicators.IndicatorBuilder;
import com.soltanex.marketrunner.indicators.SMA;
import com.soltanex.marketrunner.indicators.StandardDeviation;
import com.soltanex.util.primitives.ToDouble;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

/**
 * A Bollinger band indicator implementation
 */
public class BollingerBandImpl extends AbstractIndicator implements BollingerBand {

	private final int length;
	private final double standardDeviationFactor;
	/**
	 * The type's sign is folded into the factor once at construction, so _ago needs only one
	 * multiply.
	 */
	private final double signedStandardDeviationFactor;
	private final ToDouble<Bar> toValue;
	private final SMA simpleMovingAverage;
	private final StandardDeviation standardDeviation;
	private final Type type;

	BollingerBandImpl(Type type, BarSeries barSeries, int length, double standardDeviationFactor, ToDouble<Bar> toValue) {
		super(type.getName() + " " + length, barSeries, length);

		this.type = type;
		this.length = length;
		this.standardDeviationFactor = standardDeviationFactor;
		this.signedStandardDeviationFactor = type.getSign() * standardDeviationFactor;
		this.toValue = toValue;
		this.simpleMovingAverage = new SMAImpl(length, this.getBarSeries(), toValue, length);
		this.standardDeviation = new StandardDeviationImpl(this.getBarSeries(), toValue, length);
	}
	
	@Override
	public int getLength() {
		return length;
	}

	@Override
	public Type getType() {
		return type;
	}

	@Override
	public double getStandardDeviationFactor() {
		return standardDeviationFactor;
	}

	@Override
	protected double _ago(int indexFromEnd) {
		// NaN is returned for a length of 0 or 1, or when fewer than length + indexFromEnd bars
		// exist.
		if (length <= 1 || getBarSeries().getCount() < (length + indexFromEnd)) {
			return Double.NaN;
		}

		// For an average of 100, a deviation of 2 and a factor of 2, a type sign of +1 gives 104
		// and a sign of -1 gives 96.
		return this.simpleMovingAverage.ago(indexFromEnd) + this.signedStandardDeviationFactor * this.standardDeviation.ago(indexFromEnd);
	}

	@VisibleForTesting
	ToDouble<Bar> getBarConverter() {
		return toValue;
	}
	
	public static class Builder 
	extends IndicatorBuilder<BollingerBand, Builder> {

		private final Type type;
		private ToDouble<Bar> function = Bar.TO_CLOSE;
		private int length = -1;
		/**
		 * -1 marks an unset factor, so getInstance refuses a factor of exactly -1 just as it
		 * refuses a missing one. The converter defaults to the closing price.
		 */
		private double factor = -1f;
		
		Builder(IndicatorBuilderContext context, Type type) {
			super(context);
			this.type = type;
		}

		public Builder withFactor(double aFactor) {
			factor = aFactor;
			return this;
		}
		
		public Builder withLength(int aLength) {
			length = aLength;
			return this;
		}
		
		public Builder on(ToDouble<Bar> aFunction) {
			function = aFunction;
			return this;
		}

		@Override
		protected BollingerBand getInstance() {
			Preconditions.checkArgument(length != -1
					&& factor != -1f, "withLength() and withFactor() must be called before getting BollingerBand");
			return new BollingerBandImpl(type, bars, length, factor, function);
		}

	}

}
