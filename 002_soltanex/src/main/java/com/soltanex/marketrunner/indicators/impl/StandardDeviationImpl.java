/*
 * Computes the population standard deviation of a per-bar value over length bars ending at a given
 * offset, taking the mean from an internal SMA over the same bars, length and value function. The
 * builder defaults the value to the close and can take another function or another indicator's
 * values.
 */
package com.soltanex.marketrunner.indicators.impl;

import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.indicators.AbstractIndicator;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.marketrunner.indicators.Indicator;
import com.soltanex.marketrunner.indicators.IndicatorBuilder;
import com.soltanex.marketrunner.indicators.StandardDeviation;
import com.soltanex.util.primitives.ToDouble;
import com.google.common.base.Preconditions;

public class StandardDeviationImpl extends AbstractIndicator implements StandardDeviation 
{
	private final int length;
	private final SMAImpl simpleMovingAverage;	
	private final ToDouble<Bar> toValue;
	
	StandardDeviationImpl(BarSeries barSeries, ToDouble<Bar> toValue, int length)
	{
		super("SD " + length, barSeries, 1);
		
		this.length = length;
		this.toValue = toValue;
		
		this.simpleMovingAverage = new SMAImpl(length, getBarSeries(), toValue, 1);
	}
	
	@Override
	protected double _ago(int indexFromEnd) 
	{
		// A length of 1 or less, or too few bars, gives NaN.
		if (length > 1 && getBarSeries().getCount() >= length + indexFromEnd)
		{
			double movingAverage = simpleMovingAverage.ago(indexFromEnd);
			double standardDeviation = 0.;
			// Same offsets as the SMA window, indexFromEnd to indexFromEnd + length - 1.
			for (int ago=indexFromEnd; ago<indexFromEnd+length; ago++)
			{
				standardDeviation += Math.pow((movingAverage - toValue.convert(getBarSeries().ago(ago))), 2);
			}
			// Divides by length, not length - 1: values 2, 4 and 6 have mean 4, squared deviations
			// 4, 0 and 4, and give sqrt(8 / 3) ≈ 1.63. A NaN mean carries through.
			return Math.sqrt(standardDeviation / length);
		}
		else
		{
			return Double.NaN;
		}
	}

	@Override
	public int getLength() 
	{
		return length;
	}

	public static class Builder extends IndicatorBuilder<StandardDeviation, Builder>
	{
		private ToDouble<Bar> 	function 	= Bar.TO_CLOSE;		
		private int 			length 		= -1;
	
		Builder(IndicatorBuilderContext context) 
		{
			super(context);
		}
		
		public Builder withLength(int aLength)
		{
			this.length = aLength;
			return this;
		}
		
		@Override
		protected StandardDeviation getInstance()
		{
			Preconditions.checkArgument(length != -1, "withLength() must be called before getting SMA");
			
			return new StandardDeviationImpl(bars, function, length);
		}
		
		public Builder on(ToDouble<Bar> aFunction)
		{
			this.function = aFunction;
			return this;
		}
		
		public Builder on(Indicator indicator)
		{
			return on(getIndicatorConverter(indicator));
		}
	}
}
