/*
 * Computes a simple moving average of a per-bar value, the close by default, over length bars
 * ending at a given offset from the newest bar. It returns NaN when there are too few bars or when
 * any value in the window is NaN. The crossing tests compare it with another SMA at one bar and
 * the bar before, given either as offsets 0 and 1 or as a bar that is first mapped to an offset.
 */
package com.soltanex.marketrunner.indicators.impl;

import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.indicators.AbstractIndicator;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.marketrunner.indicators.Indicator;
import com.soltanex.marketrunner.indicators.IndicatorBuilder;
import com.soltanex.marketrunner.indicators.SMA;
import com.soltanex.util.primitives.ToDouble;
import com.google.common.base.Preconditions;

import org.joda.time.DateTime;

public class SMAImpl extends AbstractIndicator implements SMA 
{
	private final int length;
	private final ToDouble<Bar> valueFromBar;
	
	SMAImpl(int length, BarSeries allBarsInStrategy, ToDouble<Bar> valueFromBar, int nbCachedValues)
	{
		// The last constructor argument, not length, goes to the superclass; the builder passes 1.
		super("SMA " + length, allBarsInStrategy, nbCachedValues);
			
		this.length = length;
		this.valueFromBar = valueFromBar;
	}
	
	@Override
	protected double _ago(int indexFromEnd) 
	{
		if (getBarSeries().getCount() < length + indexFromEnd)
		{
			return Double.NaN;
		}
		
		double sum 					= 0.;
		// With 10 bars, length 3 and offset 2, the window is indices 5 to 7, that is offsets 4 to
		// 2.
		final int fromIndex 		= getBarSeries().getCount() - length - indexFromEnd;	
		final int toIndex 			= getBarSeries().getCount() - indexFromEnd;		
		
		for (int i=fromIndex; i<toIndex; ++i)
		{
			final Bar bar 			= getBarSeries().get(i);
			final double referenceValue = valueFromBar.convert(bar);
			
			if (Double.isNaN(referenceValue))
			{	
				return Double.NaN;
			}
			
			sum 				+= referenceValue;
		}
		
		return sum / length;
	}

	@Override
	public int getLength() 
	{ 
		return length; 
	}

	@Override
	public boolean contains(DateTime date)
	{
		// Only the newest window of length bars is searched, so an older date gives false even if
		// the series holds it.
		int barCount = getBarSeries().getCount();
		if ( barCount < length) 
		{
			return false;
		}
		
		for (int i=barCount-length; i<barCount; ++i)
		{
			Bar bar = getBarSeries().get(i);
			if (bar.getDate().equals(date))
			{
				return true;
			}
		}
		
		return false;
	}

	@Override
	public boolean crossesAbove(SMA sma, Bar bar) 
	{		
		// Needs strictly above at this bar and strictly below at the bar before; equality or NaN
		// at either gives false.
		if (getAverage(bar) > sma.getAverage(bar))
		{
			Bar barBefore = getBarBefore(bar);
			return (getAverage(barBefore) < sma.getAverage(barBefore));
		}
			
		return false;
	}

	@Override
	public boolean crossesBelow(SMA sma, Bar bar) 
	{
		if (getAverage(bar) < sma.getAverage(bar))
		{
			Bar barBefore = getBarBefore(bar);
			return (getAverage(barBefore) > sma.getAverage(barBefore));
		}
			
		return false;
	}
	
	@Override
	public boolean crossesBelow(SMA sma) 
	{
		// NaN on either side makes the result false.
		return getValue() < sma.getValue() && ago(1) > sma.ago(1);
	}

	@Override
	public boolean crossesAbove(SMA sma) 
	{
		return getValue() > sma.getValue() && ago(1) < sma.ago(1);
	}
	
	private Bar getBarBefore(Bar bar) 
	{
		int index = getBarSeries().lastIndexOf(bar);
		return getBarSeries().get(index -1);
	}

	@Override
	public double getAverage(Bar untilBar) 
	{
		// With 10 bars and the bar at index 7, this reads ago(2).
		int toIndex = getBarSeries().lastIndexOf(untilBar);
		return ago(getBarSeries().getCount() - 1 - toIndex);
	}
	
	public static class Builder extends IndicatorBuilder<SMA, Builder>
	{
		private ToDouble<Bar> 	function 					= Bar.TO_CLOSE;		
		private int 			length 						= -1;
	
		public Builder(IndicatorBuilderContext context) 
		{
			super(context);
		}
		
		public Builder withLength(int aLength)
		{
			this.length = aLength;
			return this;
		}
		
		@Override
		protected SMA getInstance()
		{
			Preconditions.checkArgument(length != -1, "withLength() must be called before getting SMA");
			
			return new SMAImpl(length, bars, function, 1);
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

	ToDouble<Bar> getBarConverter()
	{
		return valueFromBar;
	}
}
