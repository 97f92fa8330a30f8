/*
 * Hands out indicator builders, each newly created around the single context passed to the
 * constructor. Each named method returns one builder class, and where an indicator has several
 * lines the method also passes a fixed Type. Callers choose the indicator kind here, then
 * configure and build it through the returned builder. custom covers builders that this class does
 * not list by finding and invoking their context constructor through reflection.
 */
package com.soltanex.marketrunner.indicators.impl;

import com.soltanex.marketrunner.indicators.BollingerBand;
import com.soltanex.marketrunner.indicators.Ichimoku;
import com.soltanex.marketrunner.indicators.IndicatorBuilder;
import com.soltanex.marketrunner.indicators.IndicatorFactory;
import com.soltanex.marketrunner.indicators.Vortex;

import java.lang.reflect.Constructor;

/**
 * {@link IndicatorFactory} implementation
 */
public class IndicatorFactoryImpl implements IndicatorFactory {

	/**
	 * Every builder this factory creates shares this context; the factory passes it straight
	 * through and never replaces it.
	 */
	private final IndicatorBuilder.IndicatorBuilderContext context;

	/**
	 * @param context the {@link IndicatorBuilder.IndicatorBuilderContext}
	 */
	public IndicatorFactoryImpl(IndicatorBuilder.IndicatorBuilderContext context) {
		this.context = context;
	}

	@Override
	public VortexImpl.Builder vortexPositive() {
		// The Vortex and Bollinger builders take the line they produce as a second argument, so
		// the positive and negative lines share one builder class.
		return new VortexImpl.Builder(context, Vortex.Type.Positive);
	}

	@Override
	public VortexImpl.Builder vortexNegative() {
		return new VortexImpl.Builder(context, Vortex.Type.Negative);
	}

	@Override
	public SMAImpl.Builder sma() {
		return new SMAImpl.Builder(context);
	}

	@Override
	public StandardDeviationImpl.Builder standardDeviation() {
		return new StandardDeviationImpl.Builder(context);
	}

	@Override
	public BollingerBandImpl.Builder bollingerUp() {
		return new BollingerBandImpl.Builder(context, BollingerBand.Type.UP);
	}

	@Override
	public BollingerBandImpl.Builder bollingerLow() {
		return new BollingerBandImpl.Builder(context, BollingerBand.Type.LOW);
	}

	@Override
	public TimeSeriesImpl.Builder timeSeries(String name) {
		return new TimeSeriesImpl.Builder(context, name);
	}

	@Override
	public StochasticDImpl.Builder stochasticD() {
		return new StochasticDImpl.Builder(context);
	}

	@Override
	public StochasticKImpl.Builder stochasticK() {
		return new StochasticKImpl.Builder(context);
	}

	@Override
	public MACDSignalLineImpl.Builder macdSignalLine() {
		return new MACDSignalLineImpl.Builder(context);
	}

	@Override
	public MACDImpl.Builder macd() {
		return new MACDImpl.Builder(context);
	}

	@Override
	public EMAImpl.Builder ema() {
		return new EMAImpl.Builder(context);
	}

	@Override
	public RSIImpl.Builder rsi() {
		return new RSIImpl.Builder(context);
	}

	@Override
	public ATRImpl.Builder atr() {
		return new ATRImpl.Builder(context);
	}

	@Override
	public MFIImpl.Builder mfi() {
		return new MFIImpl.Builder(context);
	}

	@Override
	public ADXImpl.Builder adx() {
		return new ADXImpl.Builder(context);
	}

	@Override
	public DXImpl.Builder dx() {
		return new DXImpl.Builder(context);
	}

	/**
	 * The six Ichimoku methods differ only in the Type they pass, which the builder keeps and
	 * IchimokuImpl uses to pick its formula.
	 */
	@Override
	public IchimokuImpl.Builder ichimokuTenkan() {
		return new IchimokuImpl.Builder(context, Ichimoku.Type.TENKAN);
	}

	@Override
	public IchimokuImpl.Builder ichimokuKijun() {
		return new IchimokuImpl.Builder(context, Ichimoku.Type.KIJUN);
	}

	@Override
	public IchimokuImpl.Builder ichimokuSenkouA() {
		return new IchimokuImpl.Builder(context, Ichimoku.Type.SENKOUA);
	}

	@Override
	public IchimokuImpl.Builder ichimokuSenkouB() {
		return new IchimokuImpl.Builder(context, Ichimoku.Type.SENKOUB);
	}

	@Override
	public IchimokuImpl.Builder ichimokuKumo() {
		return new IchimokuImpl.Builder(context, Ichimoku.Type.KUMO);
	}

	@Override
	public IchimokuImpl.Builder ichimokuChikou() {
		return new IchimokuImpl.Builder(context, Ichimoku.Type.CHIKOU);
	}

	@Override
	public <T extends IndicatorBuilder<?, ?>> T custom(Class<T> builderClass) {
		try {
			// getConstructor sees only public constructors. A non-static inner builder's
			// constructor also takes its outer instance, so it fails the lookup as well. Either
			// case lands in the first catch.
			Constructor<T> constructor = builderClass.getConstructor(IndicatorBuilder.IndicatorBuilderContext.class);
			return constructor.newInstance(context);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("Impossible to create custom indicator : could not find indicator builder constructor with 1 parameter of type IndicatorBuilderContext. Also note that the inner builder class must be static public.", e);
		} catch (Exception e) {
			// Any other failure, such as an exception thrown by the builder's constructor or a
			// class that cannot be instantiated, is wrapped with its cause attached.
			throw new RuntimeException("Error while instanciating custom indicator builder.", e);
		}
	}

}
