/*
 * Computes one Ichimoku line, chosen by the Type given at construction, from the highest highs,
 * lowest lows and closes of the bar series. _ago dispatches on that type. Senkou A reuses the
 * tenkan and kijun helpers shifted 26 bars back, and kumo subtracts senkou A from senkou B.
 */
package com.soltanex.marketrunner.indicators.impl;

import com.soltanex.marketrunner.indicators.AbstractIndicator;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.marketrunner.indicators.Ichimoku;
import com.soltanex.marketrunner.indicators.IndicatorBuilder;
import com.soltanex.marketrunner.recorders.records.IndicatorConfigRecord;

/**
 * A Ichimoku indicator implementation
 */
public class IchimokuImpl extends AbstractIndicator 
	implements Ichimoku {
	private final Type type;

	IchimokuImpl(Type type, BarSeries barSeries) {
		super(type.getName(), barSeries);
		this.type = type;
	}

	@Override
	public Type getType() {
		return type;
	}

	@Override
	protected double _ago(int indexFromEnd) {
		switch (type) {
			case CHIKOU :
				return agoChikou(indexFromEnd);
			case KIJUN :
				return agoKijun(indexFromEnd);
			case KUMO :
				return agoKumo(indexFromEnd);
			case SENKOUA :
				return agoSenkouA(indexFromEnd);
			case SENKOUB :
				return agoSenkouB(indexFromEnd);
			case TENKAN :
				return agoTenkan(indexFromEnd);
		}
		// This is reached only for a type that the switch does not list.
		return Double.NaN;
	}

	protected double agoTenkan(int indexFromEnd) {
		if (getBarSeries().getCount() - 9 - indexFromEnd < 0) {
			return Double.NaN;
		}

		// This is the midpoint of the 9-bar range: a highest high of 110 and a lowest low of 100
		// give 105.
		return (getBarSeries().getHighestHigh(9, indexFromEnd) + 
				getBarSeries().getLowestLow(9, indexFromEnd)) / 2;
	}

	protected double agoKijun(int indexFromEnd) {
		if (getBarSeries().getCount() - 26 - indexFromEnd < 0) {
			return Double.NaN;
		}

		return (getBarSeries().getHighestHigh(26, indexFromEnd) + 
				getBarSeries().getLowestLow(26, indexFromEnd)) / 2;
	}

	protected double agoSenkouA(int indexFromEnd) {
		return (agoTenkan(indexFromEnd + 26) + agoKijun(indexFromEnd + 26)) / 2;
	}
	
	protected double agoSenkouB(int indexFromEnd) {
		// Senkou B reads a 52-bar range that starts 26 bars back, so 26 + 52 = 78 bars plus
		// indexFromEnd are required.
		if (getBarSeries().getCount() - 78 - indexFromEnd < 0) {
			return Double.NaN;
		}

		return (getBarSeries().getHighestHigh(52, indexFromEnd + 26) + 
				getBarSeries().getLowestLow(52, indexFromEnd + 26)) / 2;
	}

	private double agoKumo(int indexFromEnd) {
		return agoSenkouB(indexFromEnd) - agoSenkouA(indexFromEnd);
	}

	protected double agoChikou(int indexFromEnd) {
		// Reading the close 26 bars back needs 27 bars plus indexFromEnd to exist.
		if (getBarSeries().getCount() - 27 - indexFromEnd < 0) {
			return Double.NaN;
		}

		return getBarSeries().ago(26 + indexFromEnd).getClose();
	}

	public static class Builder 
	extends IndicatorBuilder<Ichimoku, Builder> {

		private final Type type;
		
		Builder(IndicatorBuilderContext context, Type type) {
			super(context);
			this.type = type;
			
			// Only the kumo line, which is a difference of two other lines, gets an independent
			// draw mode.
			if (type == Type.KUMO) {
				setDrawMode(IndicatorConfigRecord.DrawMode.INDEPENDENT);
			}
		}
	
		@Override
		protected Ichimoku getInstance() {
			return new IchimokuImpl(type, bars);
		}
	
	}
}
