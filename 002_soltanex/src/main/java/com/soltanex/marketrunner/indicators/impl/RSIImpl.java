/*
 * Maps a relative strength ratio r to an index from 0 to 100 as 100 - 100 / (1 + r). The ratio
 * comes from a RelativeStrength over the same bars, size and bar-to-value function; the builder
 * defaults that function to the close and can switch it to another function or to another
 * indicator's values.
 */
package com.soltanex.marketrunner.indicators.impl;

import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.indicators.AbstractIndicator;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.marketrunner.indicators.Indicator;
import com.soltanex.marketrunner.indicators.IndicatorBuilder;
import com.soltanex.marketrunner.indicators.RSI;
import com.soltanex.marketrunner.recorders.records.IndicatorConfigRecord;
import com.soltanex.util.primitives.ToDouble;
import com.google.common.base.Preconditions;

public class RSIImpl extends AbstractIndicator implements RSI
{
	private final RelativeStrength underlying;
	
	RSIImpl(int size, BarSeries bars, ToDouble<Bar> toValueFunction)
	{
		super("RSI " + size, bars, size);
		
		this.underlying = new RelativeStrength(size, bars, toValueFunction);
	}
	
	@Override
	protected double _ago(int indexFromEnd) 
	{
		final double underlyingValue = underlying.ago(indexFromEnd);
		
		// Ratio 2 gives 100 - 100 / 3 ≈ 66.7; ratio 0 gives 0, and an infinite ratio gives 100.
		return 100. - 100. / (1+underlyingValue);
	}
	
	public static class Builder extends IndicatorBuilder<RSI, Builder>
	{
		private ToDouble<Bar> function 	= Bar.TO_CLOSE;		  
		private int length = -1;

		Builder(IndicatorBuilderContext context) 
		{
			super(context);	
			
			this.setDrawMode(IndicatorConfigRecord.DrawMode.INDEPENDENT);
		}
		
		public Builder withLength(int aLength)
		{
			this.length = aLength;
			return this;
		}
		
		@Override
		protected RSI getInstance()
		{
			Preconditions.checkArgument(length != -1, "withLength() must be called before getting RSI");
			
			return new RSIImpl(length, bars, function);
		}
		
		public Builder on(ToDouble<Bar> aFunction)
		{
			this.function = aFunction;
			return this;
		}
		
		public Builder on(Indicator indicator)
		{
			// The indicator becomes a bar function, so RSI is computed on its values.
			return on(getIndicatorConverter(indicator));
		}
	}

	ToDouble<Bar> getBarConverter()
	{
		return underlying.getBarConverter();
	}
}
