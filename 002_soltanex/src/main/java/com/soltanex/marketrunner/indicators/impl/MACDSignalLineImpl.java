/*
 * Computes a signal line as an exponential moving average of MACD values, recomputed from scratch
 * for each offset and seeded with a simple average of the MACD values just older than the window.
 * The builder takes the MACD and signal length and creates the indicator over the context's bars.
 */
package com.soltanex.marketrunner.indicators.impl;

import com.soltanex.marketrunner.indicators.AbstractIndicator;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.marketrunner.indicators.IndicatorBuilder;
import com.soltanex.marketrunner.indicators.MACD;
import com.soltanex.marketrunner.indicators.MACDSignalLine;
import com.google.common.base.Preconditions;

public class MACDSignalLineImpl extends AbstractIndicator implements MACDSignalLine
{
	private final MACD macd; 
	private final int length;

	MACDSignalLineImpl(int length, MACD macd, BarSeries barSeries)
	{
		super("Signal Line " + length, barSeries, length);
		this.length = length;
		this.macd = macd;
	}

	@Override
	protected double _ago(int indexFromEnd)
	{
		if (macd == null)
		{
			return Double.NaN;
		}

		// Checked on each read, not at construction, so a mismatched pair builds but throws when
		// first read; equal lengths pass.
		if (length > macd.getFastEMALength())
		{
			throw new RuntimeException("Indicator error: Signal Line length should be less than fast EMA length.");
		}

		// Reads reach MACD offset indexFromEnd + 2 * length - 1; length 9 at offset 0 needs 18
		// bars.
		if (getBarSeries().getCount() < 2 * length + indexFromEnd)
		{
			return Double.NaN;
		}

		// Seed: mean of the length MACD values from offset indexFromEnd + 2 * length - 1 down to
		// indexFromEnd + length.
		double sl = getSimpleMovingAverage(indexFromEnd + length);
		// Each step moves a fraction of the way toward the MACD value, oldest first: length 9
		// gives multiplier 0.2, so seed 1.0 and MACD 2.0 give 1.2.
		for (int ago = indexFromEnd + length - 1; ago>=indexFromEnd; ago--)
		{
			sl = sl + getMultiplier() * (macd.ago(ago) - sl);
		}

		return sl;
	}

	@Override
	public MACD getMacd() 
	{
		return macd;
	}

	@Override
	public int getLength() 
	{
		return length;
	}

	@Override
	public double getMultiplier() 
	{
		return 2. / (length + 1);
	}

	double getSimpleMovingAverage(int indexFromEnd)
	{
		double average = 0.;
		for (int ago=indexFromEnd+length-1; ago>=indexFromEnd; ago--) 
		{
			average += macd.ago(ago);
		}
		return average / length;
	}

	public static class Builder extends IndicatorBuilder<MACDSignalLine, Builder>
	{
		private int 					signalLength = -1;
		private MACD 					macd = null;
		private final BarSeries 		barSeries;
		
		Builder(IndicatorBuilderContext context) 
		{
			super(context);
			this.barSeries = context.getBars();
		}

		public Builder withSignalLenth(int aSignalLength)
		{
			this.signalLength = aSignalLength;
			return this;
		}
		
		public Builder withMACD(MACD aMACD)
		{
			this.macd = aMACD;
			return this;
		}
		
		@Override
		protected MACDSignalLine getInstance()
		{
			Preconditions.checkArgument(macd != null && signalLength != -1, "withLength() and withMACD() must be called before getting MACDSignalLine");
			
			return new MACDSignalLineImpl(signalLength, macd,barSeries);
		}
	}
}
