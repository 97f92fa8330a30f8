/*
 * Computes %D as a simple moving average over size bars of a %K indicator over kSize bars, which
 * it creates and owns. The SMA reads %K through a bar-to-value adapter, so each averaged value is
 * %K at that bar. The builder needs both sizes and can attach a drawing color to D and to its
 * underlying K.
 */
package com.soltanex.marketrunner.indicators.impl;

import com.soltanex.marketrunner.indicators.AbstractIndicator;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.marketrunner.indicators.IndicatorBuilder;
import com.soltanex.marketrunner.indicators.IndicatorToDouble;
import com.soltanex.marketrunner.indicators.StochasticD;
import com.soltanex.marketrunner.recorders.records.IndicatorConfigRecord;
import com.google.common.base.Preconditions;

import java.awt.Color;

public class StochasticDImpl extends AbstractIndicator implements StochasticD
{
	private final StochasticKImpl k;
	private final SMAImpl ksma;
	
	StochasticDImpl(int size, int kSize, BarSeries bars)
	{
		super("%D " + size, bars, size);
		
		this.k = new StochasticKImpl(kSize, bars);
		// Passes kSize * 2 as the SMA's superclass argument, where the SMA builder passes 1.
		this.ksma = new SMAImpl(size, bars, new IndicatorToDouble(bars, k), kSize * 2);
	}
	
	@Override
	public StochasticKImpl getUnderlyingK() 
	{
		return k;
	}
	
	@Override
	protected double _ago(int indexFromEnd) 
	{
		return ksma.ago(indexFromEnd);
	}
	
	public static class Builder extends IndicatorBuilder<StochasticD, Builder>
	{
		private int size 				= -1;
		private int kSize				= -1;
	
		/**
		 * Null unless drawDandK() is called.
		 */
		private Color drawingColorD;
		private Color drawingColorK;
		
		Builder(IndicatorBuilderContext context) 
		{
			super(context);
		}
		
		public Builder withSize(int aSize)
		{
			this.size = aSize;
			return this;
		}
		
		public Builder withKSize(int aKSize)
		{
			this.kSize = aKSize;
			return this;
		}
		
		public final Builder drawDandK(Color colorD, Color colorK, IndicatorConfigRecord.DrawMode drawMode)
		{
			// Sets the draw mode, then stores the colors as the two-argument form does.
			setDrawMode(drawMode);
			
			return drawDandK(colorD, colorK);
		}
		
		public final Builder drawDandK(Color colorD, Color colorK)
		{
			this.drawingColorD = colorD;
			this.drawingColorK = colorK;
			
			return this;
		}
		
		@Override
		protected StochasticD getInstance()
		{
			Preconditions.checkArgument(size != -1 && kSize != -1, "withLength() and withKLength() must be called before getting StochasticD");
			
			StochasticDImpl d = new StochasticDImpl(size, kSize, bars);
			
			drawIndicatorIfColorNotNull(drawingColorD, d);
			// The K drawn is the one inside D, so its values are the ones D averages.
			drawIndicatorIfColorNotNull(drawingColorK, d.getUnderlyingK());
			
			return d;
		}
	}
}
