/*
 * Divides the average upward move by the average downward move over the same window, using two
 * Strength indicators that share the bars, size and value function.
 */
package com.soltanex.marketrunner.indicators.impl;

import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.indicators.AbstractIndicator;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.util.primitives.ToDouble;

public class RelativeStrength extends AbstractIndicator
{
	private final Strength downs;
	private final Strength ups;
	
	RelativeStrength(int size, BarSeries bars, ToDouble<Bar> toValueFunction)
	{
		super("RS" + size, bars, size);

		this.downs = new Strength(size, bars, Strength.DOWN, toValueFunction);
		this.ups = new Strength(size, bars, Strength.UP, toValueFunction);
	}
	
	@Override
	protected double _ago(int indexFromEnd) 
	{
		final double upsValue = ups.ago(indexFromEnd);
		final double downsValue = downs.ago(indexFromEnd);

		// Ups 3 and downs 1.5 give 2; downs 0 with positive ups give positive infinity, and both 0
		// give NaN.
		return (upsValue) / (downsValue);
	}

	ToDouble<Bar> getBarConverter()
	{
		return downs.getBarConverter();
	}
}
