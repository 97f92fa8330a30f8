/*
 * Factory contract that hands out one builder per indicator kind. Callers take a builder,
 * optionally call draw to set a color and mode, then call get to obtain the indicator. Paired
 * methods such as vortexPositive and vortexNegative, bollingerUp and bollingerLow, and the six
 * Ichimoku methods return the same builder type. The variant therefore comes from which factory
 * method was called, not from the return type.
 */
package com.soltanex.marketrunner.indicators;

import com.soltanex.marketrunner.indicators.impl.ADXImpl;
import com.soltanex.marketrunner.indicators.impl.ATRImpl;
import com.soltanex.marketrunner.indicators.impl.BollingerBandImpl;
import com.soltanex.marketrunner.indicators.impl.DXImpl;
import com.soltanex.marketrunner.indicators.impl.EMAImpl;
import com.soltanex.marketrunner.indicators.impl.IchimokuImpl;
import com.soltanex.marketrunner.indicators.impl.MACDImpl;
import com.soltanex.marketrunner.indicators.impl.MACDSignalLineImpl;
import com.soltanex.marketrunner.indicators.impl.MFIImpl;
import com.soltanex.marketrunner.indicators.impl.RSIImpl;
import com.soltanex.marketrunner.indicators.impl.SMAImpl;
import com.soltanex.marketrunner.indicators.impl.StandardDeviationImpl;
import com.soltanex.marketrunner.indicators.impl.StochasticDImpl;
import com.soltanex.marketrunner.indicators.impl.StochasticKImpl;
import com.soltanex.marketrunner.indicators.impl.TimeSeriesImpl;
import com.soltanex.marketrunner.indicators.impl.VortexImpl;

/**
 * Create indicators using the builder pattern
 */
public interface IndicatorFactory {

	public VortexImpl.Builder vortexNegative();

	public VortexImpl.Builder vortexPositive();

	public IchimokuImpl.Builder ichimokuKumo();

	public IchimokuImpl.Builder ichimokuSenkouB();

	public IchimokuImpl.Builder ichimokuSenkouA();

	public IchimokuImpl.Builder ichimokuKijun();

	public IchimokuImpl.Builder ichimokuTenkan();

	public IchimokuImpl.Builder ichimokuChikou();

	public ADXImpl.Builder adx();

	public DXImpl.Builder dx();

	public MFIImpl.Builder mfi();

	public ATRImpl.Builder atr();

	public BollingerBandImpl.Builder bollingerUp();

	public BollingerBandImpl.Builder bollingerLow();

	public EMAImpl.Builder ema();

	public MACDImpl.Builder macd();

	public MACDSignalLineImpl.Builder macdSignalLine();

	public RSIImpl.Builder rsi();

	public SMAImpl.Builder sma();

	public StandardDeviationImpl.Builder standardDeviation();

	public StochasticDImpl.Builder stochasticD();

	public StochasticKImpl.Builder stochasticK();

	/**
	 * This is the only named factory method that takes an argument.
	 */
	public TimeSeriesImpl.Builder timeSeries(String name);

	/**
	 * Entry point for builder classes without a named method here; the result has the type of the
	 * class passed in.
	 */
	public <T extends IndicatorBuilder<?, ?>> T custom(Class<T> builderClass);
}
