/*
 * Base for builders that create an indicator over a shared bar series and can also register it for
 * charting. The context supplies the bar series and two shared lists. get() calls the subclass's
 * getInstance(). If draw(...) was called earlier with a non-null color, get() then appends the
 * indicator to the indicators list and a matching config record to the config list. Calling draw
 * after get leaves the already built instance unregistered.
 */
package com.soltanex.marketrunner.indicators;

import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.recorders.records.IndicatorConfigRecord;
import com.soltanex.util.primitives.ToDouble;

import java.awt.Color;
import java.util.List;

/**
 * Creates indicator
 * Create the indicator with its get method then you can configure the indicator to render it as a
 * line when drawing.
 *
 * @param <K> class implementing the builder
 * @see com.soltanex.marketrunner.indicators.IndicatorBuilder.IndicatorBuilderContext
 */
public abstract class IndicatorBuilder<T extends Indicator, K extends IndicatorBuilder<T, K>> {
	protected final BarSeries bars;
	private final List<IndicatorConfigRecord> indicatorConfigs;
	private final List<Indicator> indicators;
	private Color drawingColor = null;
	/**
	 * PRICE is the draw mode used when draw(Color) is called without a mode.
	 */
	private IndicatorConfigRecord.DrawMode drawMode = IndicatorConfigRecord.DrawMode.PRICE;

	public IndicatorBuilder(IndicatorBuilderContext context) {
		this.bars = context.getBars();
		this.indicatorConfigs = context.getIndicatorConfigs();
		this.indicators = context.getIndicators();
	}

	protected abstract T getInstance();

	/**
	 * Each call invokes getInstance again. With a color set, each call also appends one more entry
	 * to both lists.
	 */
	public final T get() {
		T instance = getInstance();

		drawIndicatorIfColorNotNull(drawingColor, instance);
		return instance;
	}

	protected void drawIndicatorIfColorNotNull(Color drawingColor, Indicator instance) {
		if (drawingColor != null) {
			this.indicators.add(instance);

			// The index is the list size after the add, so the first drawn indicator gets 1,
			// giving an id such as "RSI (1)" for an AbstractIndicator named RSI.
			IndicatorConfigRecord indicatorConfig = new IndicatorConfigRecord(
					instance.getId(this.indicators.size()),
					drawingColor, getDrawMode());
			this.indicatorConfigs.add(indicatorConfig);
		}
	}

	public IndicatorConfigRecord.DrawMode getDrawMode() {
		return this.drawMode;
	}

	public void setDrawMode(IndicatorConfigRecord.DrawMode drawMode) {
		this.drawMode = drawMode;
	}

	/**
	 * This only stores the color; nothing is registered until get() runs.
	 */
	public final IndicatorBuilder< T, K > draw(Color drawingColor) {
		this.drawingColor = drawingColor;
		return this;
	}

	public final IndicatorBuilder< T, K > draw(Color drawingColor, IndicatorConfigRecord.DrawMode drawMode) {
		this.drawingColor = drawingColor;
		setDrawMode(drawMode);
		return this;
	}

	/*
	 * ***********************************************************
	 * Helpers methods
	 * ***********************************************************
	 */
	protected final ToDouble< Bar > getIndicatorConverter(Indicator indicator) {
		// The converter maps a bar to the indicator's value at that bar's position in this
		// builder's series, or NaN when the bar is not in the series.
		return new IndicatorToDouble(this.bars, indicator);
	}

	public static class IndicatorBuilderContext {

		private final BarSeries bars;
		private final List< IndicatorConfigRecord > indicatorConfigs;
		private final List< Indicator> indicators;

		public IndicatorBuilderContext(BarSeries bars, List< IndicatorConfigRecord > indicatorConfigs, List< Indicator> indicators) {
			this.bars = bars;
			this.indicatorConfigs = indicatorConfigs;
			this.indicators = indicators;
		}

		public BarSeries getBars() {
			return this.bars;
		}

		public List< IndicatorConfigRecord > getIndicatorConfigs() {
			return this.indicatorConfigs;
		}

		public List< Indicator> getIndicators() {
			return this.indicators;
		}
	}
}
