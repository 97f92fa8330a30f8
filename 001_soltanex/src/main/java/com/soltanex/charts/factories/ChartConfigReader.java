/*
 * Builds a JFreeChart from a ChartConfig in one pass over its layers. Each layer's plot number
 * picks an XYPlot, created when first needed, and the layer becomes that plot's next data set,
 * with a renderer made from its style and colour. The plots are then stacked in a
 * CombinedDomainXYPlot whose shared integer x axis prints each tick as the config's date text.
 * Each plot's y axis rescales to the data inside the visible x range, and data sets are drawn in
 * the order they were added.
 */
package com.soltanex.charts.factories;

import com.soltanex.charts.config.ChartConfig;
import com.soltanex.charts.config.ChartConfig.Layer;
import com.soltanex.charts.config.ChartConfig.Style;
import com.soltanex.charts.lookandfeel.SoltanexChartTheme;
import com.google.common.collect.Lists;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.List;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.CandlestickRenderer;
import org.jfree.chart.renderer.xy.HighLowRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.xy.XYDataset;
import org.jfree.util.ShapeUtilities;

/**
 * Turns a ChartConfig into a JFreeChart: a CombinedDomainXYPlot holding one plot per plot number,
 * the main one taller, on a shared x axis of bar or day numbers labelled with their dates.
 */
public class ChartConfigReader {

    public JFreeChart createChartFromConfig(final ChartConfig config) {
        NumberAxis xAxis = new NumberAxis();
        xAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // Ticks are bar or day numbers: the value is cast to int and looked up in the config, so a
        // tick past the data prints as empty text; with three dates, tick 3.0 prints nothing.
        xAxis.setNumberFormatOverride(new NumberFormat() {
            private static final long serialVersionUID = 1L;

            @Override
            public StringBuffer format(double x, StringBuffer text, FieldPosition position) {
                return text.append(config.getDateText((int) x));
            }

            @Override
            public StringBuffer format(long x, StringBuffer text, FieldPosition position) {
                return format((double) x, text, position);
            }

            @Override
            public Number parse(String text, ParsePosition position) {
                return null;
            }
        });
        List<XYPlot> plots = Lists.newArrayList();
        for (Layer layer : config.getLayers()) {
            // Plots are created up to the layer's number, so list index equals plot number; a
            // layer on plot 2 also creates plot 1, empty if no layer uses it.
            while (plots.size() <= layer.plot) {
                plots.add(createPlot());
            }
            XYPlot plot = plots.get(layer.plot);
            // A new plot holds one empty slot, at 0.
            int index = (null == plot.getDataset()) ? 0 : plot.getDatasetCount();
            // The data set and its renderer share one index, which pairs them; the second layer on
            // a plot goes to index 1.
            plot.setDataset(index, layer.dataSet);
            plot.setRenderer(index, createRenderer(layer));
        }
        CombinedDomainXYPlot combinedPlot = new CombinedDomainXYPlot(xAxis);
        for (XYPlot plot : plots) {
            // The first plot gets weight 3 and each other plot weight 1, so with one extra plot
            // the main one takes three quarters of the height.
            combinedPlot.add(plot, combinedPlot.getSubplots().isEmpty() ? 3 : 1);
        }
        // The false argument leaves out the legend.
        return new JFreeChart(config.getTitle(), JFreeChart.DEFAULT_TITLE_FONT, combinedPlot, false);
    }

    /**
     * The y axis fits the data within the x range shown, so it follows zooms and pans.
     */
    private XYPlot createPlot() {
        NumberAxis yAxis = new NumberAxis();
        yAxis.setAutoRangeIncludesZero(false);
        XYPlot plot = new XYPlot(null, null, yAxis, null) {
            private static final long serialVersionUID = 1L;

            @Override
            public Range getDataRange(ValueAxis axis) {
                // Only the range axis is recomputed; the domain axis, and a plot with no domain
                // axis yet, fall back to the default data range.
                ValueAxis xAxis = getDomainAxis();
                if (axis != getRangeAxis() || null == xAxis) {
                    return super.getDataRange(axis);
                }
                Range range = null;
                for (int i = 0; i < getDatasetCount(); i++) {
                    XYDataset data = getDataset(i);
                    // Every series key is passed, so all series count, and the bounds come only
                    // from items inside the x range now shown.
                    List<Comparable> keys = Lists.newArrayList();
                    for (int series = 0; series < data.getSeriesCount(); series++) {
                        keys.add(data.getSeriesKey(series));
                    }
                    range = Range.combine(range, DatasetUtilities.findRangeBounds(data, keys, xAxis.getRange(), true));
                }
                // Null when no data set has items in view, since combining null ranges gives null.
                return range;
            }
        };
        // FORWARD draws index 0 first, so later layers, such as the buy and sell marks added last,
        // appear on top.
        plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
        return plot;
    }

    private AbstractXYItemRenderer createRenderer(Layer layer) {
        AbstractXYItemRenderer renderer;
        if (Style.CANDLES == layer.style) {
            CandlestickRenderer candles = new CandlestickRenderer();
            candles.setDrawVolume(false);
            // The candle width is capped at 0.7 of a bar on the x axis, so candles widen on zoom.
            candles.setMaxCandleWidthInMilliseconds(0.7);
            candles.setAutoWidthFactor(1000);
            candles.setUpPaint(SoltanexChartTheme.GREEN);
            renderer = candles;
        } else if (Style.OHLC == layer.style) {
            renderer = new HighLowRenderer();
        } else if (Style.LINE == layer.style) {
            // Lines only, with no shape at each point.
            renderer = new XYLineAndShapeRenderer(true, false);
        } else {
            // Shapes only, with no connecting lines: each transaction is one triangle at its bar
            // and price, pointing up for BUYS and down for SELLS.
            XYLineAndShapeRenderer marks = new XYLineAndShapeRenderer(false, true);
            // Turned off so that the single base shape is used for every series instead of a shape
            // chosen per series.
            marks.setAutoPopulateSeriesShape(false);
            marks.setBaseShape(Style.BUYS == layer.style ?
                ShapeUtilities.createUpTriangle(5) : ShapeUtilities.createDownTriangle(5));
            renderer = marks;
        }
        // Otherwise the theme would replace the colour.
        renderer.setAutoPopulateSeriesPaint(false);
        // The one layer colour applies to every series in the layer.
        renderer.setBasePaint(layer.color);
        return renderer;
    }
}
