package com.soltanex.marketrunner.indicators;

import com.soltanex.marketData.prices.Bar;
import com.soltanex.util.primitives.ToDouble;

/**
 * Converts a bar of the series to the indicator value at that bar
 * (NaN if the bar is not in the series).
 */
public class IndicatorToDouble implements ToDouble<Bar> {

	private final BarSeries bars;
	private final Indicator indicator;

	public IndicatorToDouble(BarSeries bars, Indicator indicator) {
		this.bars = bars;
		this.indicator = indicator;
	}

	@Override
	public double convert(Bar bar) {
		// Identity lookup, so only the exact Bar object held in the series matches.
		int index = this.bars.lastIndexOf(bar);

		if (index == -1) {
			return Double.NaN;
		} else {
			// Turns a position into a distance from the end. Example: 10 bars and the bar at index
			// 7 read ago(2).
			return this.indicator.ago(this.bars.getCount()-1-index);
		}
	}
}
