/*
 * Averages the last length DX readings into an ADX value: each call to _ago sums the values of an
 * inner DX indicator built over the same bars and divides the sum by length. The nested Builder
 * checks that a length was supplied before it creates the indicator, and it sets an independent
 * draw mode.
 */
package com.soltanex.marketrunner.indicators.impl;

import com.soltanex.marketrunner.indicators.ADX;
import com.soltanex.marketrunner.indicators.AbstractIndicator;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.marketrunner.indicators.DX;
import com.soltanex.marketrunner.indicators.IndicatorBuilder;
import com.soltanex.marketrunner.recorders.records.IndicatorConfigRecord;
import com.google.common.base.Preconditions;

/**
 * A {@link ADX} implementation
 */
public class ADXImpl extends AbstractIndicator implements ADX {
	private final int length;
	private final DX dx;
	
	/**
	 * @param length The number of value to use in the computation
	 * @param barSeries the bars list
	 */
	ADXImpl(int length, BarSeries barSeries) {
		super("ADX " + length, barSeries, length);
		this.length = length;
		this.dx = new DXImpl(length, barSeries, length);
	}

	@Override
	protected double _ago(int indexFromEnd) {
		// The oldest DX read is at ago indexFromEnd + length - 1, and that reading needs length +
		// 1 bars from there, so 2 * length + indexFromEnd bars are needed in all. With length 14
		// and indexFromEnd 0 that is 28 bars.
		if (length < 1 || getBarSeries().getCount() < (2 * length + indexFromEnd))
			return Double.NaN;

		// Calculation ADX 
		double dxSum = 0.0;
		
		// it's SMA actually
		for (int ago = indexFromEnd + length - 1; ago >= indexFromEnd ; ago--) {
			dxSum += dx.ago(ago);
		}

		return dxSum / length;
	}

	public static class Builder 
		extends IndicatorBuilder<ADX, Builder> {

		private int length = -1;

		Builder(IndicatorBuilderContext context) {
			super(context);
			setDrawMode(IndicatorConfigRecord.DrawMode.INDEPENDENT);
		}

		public Builder withLength(int aLength) {
			length = aLength;
			return this;
		}
		
		@Override
		protected ADX getInstance() {
			Preconditions.checkArgument(length != -1, "withLength() must be called before getting ADX");
			return new ADXImpl(length, bars);
		}

	}

	@Override
	public int getLength() {
		return length;
	}
}
