package com.soltanex.charts.lookandfeel;

import java.awt.Color;

import org.jfree.chart.StandardChartTheme;

/**
 * Look of the viewer's charts: white background and light grey grid lines. GREEN is the theme's
 * colour, used for rising candles, buys, equity and the zoom and cross-hair marks.
 */
public class SoltanexChartTheme extends StandardChartTheme {

    private static final long serialVersionUID = 1L;

    public static final Color GREEN = new Color(0, 150, 70);

    public SoltanexChartTheme() {
        super("Soltanex");
        setChartBackgroundPaint(Color.WHITE);
        setPlotBackgroundPaint(Color.WHITE);
        setDomainGridlinePaint(Color.LIGHT_GRAY);
        setRangeGridlinePaint(Color.LIGHT_GRAY);
    }
}
