/*
 * Averages one direction of bar-to-bar moves over size bars: each step compares a bar's value with
 * the previous bar's, the selector keeps only rises (UP) or only falls (DOWN), and the kept
 * magnitudes are summed and divided by size.
 */
package com.soltanex.marketrunner.indicators.impl;

import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.indicators.AbstractIndicator;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.util.primitives.ToDouble;

public class Strength extends AbstractIndicator
{
	private final int size;
	private final Selector selector;
	private final ToDouble<Bar> toValueFunction;
	
	Strength(int size, BarSeries bars, Selector selector, ToDouble<Bar> toValue)
	{
		super("S" + size, bars, size);
		
		this.size = size;
		this.selector = selector;
		this.toValueFunction = toValue;
	}
	
	@Override
	protected double _ago(int indexFromEnd) 
	{
		// Each step also reads the bar before, so size + indexFromEnd + 1 bars are needed.
		if (size + indexFromEnd >= getBarSeries().getCount())
		{
			return Double.NaN;
		}

		double sum = 0;
		int count = 0;

		for (int i=indexFromEnd; i<size+indexFromEnd; i++)
		{
			Bar referenceBar 		= getBarSeries().get(getBarSeries().getCount() - i - 1);
			Bar previousBar 		= getBarSeries().get(getBarSeries().getCount() - i - 2);

			final double delta 		= getReferenceValue(referenceBar) - getReferenceValue(previousBar);
			if (selector.select(delta))
			{
				sum += Math.abs(delta);
				++count;
			}
		}

		if (count == 0)
		{
			return 0.;
		}
		
		// Divides by size, not count, so unselected steps count as zero: deltas +2, -1, +1 with
		// size 3 give UP 1 and DOWN 1/3.
		return sum / size;		
	}
	
	private double getReferenceValue(Bar bar)
	{
		return toValueFunction.convert(bar);
	}
	
	static final Selector UP = new Selector()
	{
		@Override
		public boolean select(double delta) 
		{
			return delta > 0.;
		}
	};

	static final Selector DOWN = new Selector()
	{
		@Override
		public boolean select(double delta) 
		{
			return delta < 0.;
		}
	};
	
	interface Selector
	{
		boolean select(double delta);
	}

	ToDouble<Bar> getBarConverter()
	{
		return toValueFunction;
	}
}
