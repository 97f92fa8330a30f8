package com.soltanex.charts.config;

import com.soltanex.charts.tooltips.ToolTipProvider;
import com.google.common.collect.Lists;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.List;

import org.jfree.data.xy.OHLCDataset;
import org.jfree.data.xy.XYDataset;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * What a chart shows: a title, the date of each x value (x counts bars or days, from 0) and
 * layers, each a data set drawn in a style and colour on one of the chart's plots.
 */
public class ChartConfig {

    public enum Style { CANDLES, OHLC, LINE, BUYS, SELLS }

    /**
     * One data set, drawn on plot number plot: 0 is the main plot, each other number a plot below
     * it sharing its x axis.
     */
    public static class Layer {
        public final int plot;
        public final XYDataset dataSet;
        public final Style style;
        public final Color color;

        Layer(int plot, XYDataset dataSet, Style style, Color color) {
            this.plot = plot;
            this.dataSet = dataSet;
            this.style = style;
            this.color = color;
        }
    }

    private final String title;
    private final List<DateTime> dates;
    private final DateTimeFormatter dateFormat;
    private final List<Layer> layers = Lists.newArrayList();

    public ChartConfig(String title, List<DateTime> dates, String datePattern) {
        this.title = title;
        this.dates = dates;
        this.dateFormat = DateTimeFormat.forPattern(datePattern);
    }

    /**
     * Layers are drawn in the order they are added, the last on top.
     */
    public ChartConfig add(int plot, XYDataset dataSet, Style style, Color color) {
        layers.add(new Layer(plot, dataSet, style, color));
        return this;
    }

    public String getTitle() {
        return title;
    }

    public List<Layer> getLayers() {
        return layers;
    }

    /**
     * @return the date of x, or "" outside the data
     */
    public String getDateText(int x) {
        return (x >= 0 && x < dates.size()) ? dateFormat.print(dates.get(x)) : "";
    }

    /**
     * The date at x, then every series with an item at x: open, high, low and close for bars, the
     * value for the others.
     */
    public ToolTipProvider getToolTipProvider() {
        return new ToolTipProvider() {
            @Override
            public String getToolTip(int x) {
                if (x < 0 || x >= dates.size()) {
                    return null;
                }
                DecimalFormat number = new DecimalFormat("0.#####");
                StringBuilder text = new StringBuilder("<html>").append(getDateText(x));
                for (Layer layer : layers) {
                    XYDataset data = layer.dataSet;
                    for (int series = 0; series < data.getSeriesCount(); series++) {
                        for (int item = 0; item < data.getItemCount(series); item++) {
                            if (data.getXValue(series, item) != x) {
                                continue;
                            }
                            text.append("<br>").append(data.getSeriesKey(series)).append(": ");
                            if (data instanceof OHLCDataset) {
                                OHLCDataset bars = (OHLCDataset) data;
                                text.append("O ").append(number.format(bars.getOpenValue(series, item)))
                                    .append(" H ").append(number.format(bars.getHighValue(series, item)))
                                    .append(" L ").append(number.format(bars.getLowValue(series, item)))
                                    .append(" C ").append(number.format(bars.getCloseValue(series, item)));
                            } else {
                                text.append(number.format(data.getYValue(series, item)));
                            }
                        }
                    }
                }
                return text.append("</html>").toString();
            }
        };
    }
}
