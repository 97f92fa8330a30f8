/*
 * Computes stochastic %K: where the close at an offset sits between the lowest low and highest
 * high of size bars, scaled to 0-100, with NaN until size + indexFromEnd bars exist.
 */
package com.soltanex.marketrunner.indicators.impl;

import com.soltanex.marketrunner.indicators.AbstractIndicator;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.marketrunner.indicators.IndicatorBuilder;
import com.soltanex.marketrunner.indicators.StochasticK;
import com.google.common.base.Preconditions;

public class StochasticKImpl extends AbstractIndicator implements StochasticK
{
	private final int size;
	
	StochasticKImpl(int size, BarSeries bars)
	{
		super("%K " + size, bars, size);
		this.size = size;
	}
	
	@Override
	protected double _ago(int indexFromEnd) 
	{
		if (getBarSeries().getCount() < indexFromEnd + size)
		{
			return Double.NaN;
		}
		
		// Both extremes use the same offset pair, so they cover the same window.
		final double H = getBarSeries().getHighestHigh(size + indexFromEnd, indexFromEnd);
		final double L = getBarSeries().getLowestLow(size + indexFromEnd, indexFromEnd);
		final double c = getBarSeries().ago(indexFromEnd).getClose();

		// High 110, low 100 and close 104 give 40. When high equals low the division is by zero,
		// and a close equal to both gives NaN.
		return 100. * (c - L) / (H - L);
	}
	
	public static class Builder extends IndicatorBuilder<StochasticK, Builder>
	{
		private int size 				= -1;
	
		Builder(IndicatorBuilderContext context) 
		{
			super(context);
		}
		
		public Builder withSize(int aSize)
		{
			this.size = aSize;
			return this;
		}
		
		@Override
		protected StochasticK getInstance()
		{
			Preconditions.checkArgument(size != -1, "withKLength() must be called before getting StochasticK");
			
			return new StochasticKImpl(size, bars);
		}
	}
}
