/*
 * Computes a money flow index over the last length bars. A bar's flow is its typical price (close,
 * high and low averaged) times its volume, and it counts as positive or negative by whether it
 * rose or fell from the previous bar's flow. The result is the positive share of the counted flow,
 * from 0 to 100.
 */
package com.soltanex.marketrunner.indicators.impl;

import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.indicators.AbstractIndicator;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.marketrunner.indicators.IndicatorBuilder;
import com.soltanex.marketrunner.indicators.MFI;
import com.soltanex.marketrunner.recorders.records.IndicatorConfigRecord;
import com.google.common.base.Preconditions;

public class MFIImpl extends AbstractIndicator implements MFI 
{
	private final int length;

	MFIImpl(int length, BarSeries barSeries) 
	{		
		super("MFI " + length, barSeries, length);
		
		this.length = length;
	}

	@Override
	public int getLength() 
	{
		return length;
	}

	@Override
	protected double _ago(int indexFromEnd) 
	{	
		// Reads reach the seed at ago indexFromEnd + length, so length + 1 bars are required.
		if (getBarSeries().getCount() < indexFromEnd + getLength() + 1)
		{
			return Double.NaN;
		}
		
		double positiveFlow 	= 0.;
		double negativeFlow 	= 0.;
		
		// The comparison is seeded with the flow one bar older than the window. The loop walks from
		// older to newer bars, so each step compares against the bar just before it.
		double previousMoneyFlow = getMoneyFlow(getBarSeries().ago(indexFromEnd + length));
		for (int i=indexFromEnd+length-1; i>=indexFromEnd; i--)
		{
			double currentMoneyFlow = getMoneyFlow(getBarSeries().ago(i));
				
			// A flow equal to the previous one is added to neither sum.
			if (currentMoneyFlow > previousMoneyFlow)
			{
				positiveFlow += currentMoneyFlow;
			}
			else if (currentMoneyFlow < previousMoneyFlow)
			{
				negativeFlow += currentMoneyFlow;
			}
			
			previousMoneyFlow = currentMoneyFlow;
		}
		
		// Example: seed 100, then 120, 90 and 130 give 100 * 250 / 340 ≈ 73.5. If no flow differs
		// from the one before, 0 / 0 yields NaN.
		return 100. * positiveFlow / (positiveFlow + negativeFlow);
	}

	protected double getMoneyFlow(Bar bar)
	{
		return getTypicalPrice(bar) * bar.getVolume();
	}

	protected double getTypicalPrice(Bar bar)
	{
		return (bar.getClose()+bar.getHigh()+bar.getLow())/3.;
	}
	
	public static class Builder extends IndicatorBuilder<MFI, Builder>
	{
		private int length = -1;
		
		Builder(IndicatorBuilderContext context) 
		{
			super(context);
			
			// Sets the independent draw mode as the default for MFI.
			this.setDrawMode(IndicatorConfigRecord.DrawMode.INDEPENDENT);
		}

		public Builder withLength(int aLength)
		{
			this.length = aLength;
			return this;
		}
		
		@Override
		protected MFI getInstance()
		{
			// Length stays -1 until withLength() is called.
			Preconditions.checkArgument(length != -1, "withLength() must be called before getting MFI");
			
			return new MFIImpl(length, bars);
		}
	}
}
