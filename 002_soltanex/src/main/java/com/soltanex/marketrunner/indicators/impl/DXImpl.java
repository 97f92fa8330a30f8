/*
 * Computes a directional index from the summed up and down movements across length pairs of bars.
 * _ago walks the window from oldest to newest, asks getDM for each pair's movements, and turns the
 * two sums into a reading from 0 to 100.
 */
package com.soltanex.marketrunner.indicators.impl;

import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.indicators.AbstractIndicator;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.marketrunner.indicators.DX;
import com.soltanex.marketrunner.indicators.IndicatorBuilder;
import com.soltanex.marketrunner.recorders.records.IndicatorConfigRecord;
import com.google.common.base.Preconditions;

/**
 * A {@link DX} implementation
 */
public class DXImpl extends AbstractIndicator implements DX {
	private final int length;
	
	/**
	 * @param length The number of value to use in the computation
	 * @param barSeries the bars list
	 * @param nbCachedValues the number of cached values
	 */
	DXImpl(int length, BarSeries barSeries, int nbCachedValues) {
		super("DX " + length, barSeries, nbCachedValues);
		this.length = length;
	}
	
	@Override
	public int getLength() {
		return length;
	}

	@Override
	protected double _ago(int indexFromEnd) {
		// Each of the length pairs needs its prior bar, so length + 1 + indexFromEnd bars are
		// required; otherwise the result is NaN.
		if (length < 1 || getBarSeries().getCount() < (length + 1 + indexFromEnd))
			return Double.NaN;

		// Sum the positive and negative directional movements over the period
		double sdmp = 0.0;
		double sdmm = 0.0;
		Bar previousBar = getBarSeries().ago(indexFromEnd + length);
		for (int i = indexFromEnd + length - 1 ; i >= indexFromEnd ; i--) {
			Bar currentBar = getBarSeries().ago(i);
			double[] dm = getDM(previousBar, currentBar);
			sdmp += dm[0];
			sdmm += dm[1];
			previousBar = currentBar;
		}

		// With no movement in either direction the formula would divide by zero, so the reading is
		// 0.
		if (sdmp + sdmm == 0) {
			return 0;
		}
		// With an up sum of 6 and a down sum of 2 this gives 100 * 4 / 8 = 50.
		return 100.0 * Math.abs(sdmp - sdmm) / (sdmp + sdmm);

	}

	public static class Builder 
		extends IndicatorBuilder<DX, Builder> {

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
		protected DX getInstance() {
			Preconditions.checkArgument(length != -1, "withLength() must be called before getting DX");
			return new DXImpl(length, bars, 1);
		}

	}

	/**
	 * The up move is a rise in the high and the down move is a fall in the low. Negative moves
	 * become 0, and the smaller of the two moves is zeroed, while a tie keeps both. A high going
	 * from 10 to 12 with a low going from 8 to 7 gives up 2 and down 1, so the result is [2, 0].
	 */
	protected double[] getDM(Bar previousBar, Bar currentBar) {
		double[] dm = new double[2];
		double sDMP = 0.0;
		double sDMM = 0.0;
		double dmp = currentBar.getHigh() - previousBar.getHigh();
		double dmm = currentBar.getLow() - previousBar.getLow();
		if (dmm < 0) {
			sDMM = -dmm;
		}
		else
		{
			sDMM = 0;
		}
		if (dmp > 0) {
			sDMP = dmp;
		}
		else {
			sDMP = 0;
		}

		if (sDMM < sDMP) {
			sDMM = 0;
		}

		if (sDMP < sDMM) {
			sDMP = 0;
		}

		dm[0] = sDMP;
		dm[1] = sDMM;
		
		return dm;
	}
}
