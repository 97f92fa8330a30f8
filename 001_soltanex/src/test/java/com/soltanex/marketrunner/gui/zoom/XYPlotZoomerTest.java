/*
 * Checks XYPlotZoomer on a plot whose x axis is set to 0..120 before the zoomer is built, so that
 * range is the outer limit. Each test gets a new plot and zoomer. The first test covers button
 * zooms, pans, the minimum width and size-to-fit. The second covers zooms centred on a pointer or
 * fitted to a selection, mapped through a 400-pixel data area that starts at x 100.
 */
package com.soltanex.marketrunner.gui.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.junit.Test;

/**
 * The zoomer keeps the x range inside the range the plot showed when it was built, and at least 5 wide.
 */
public class XYPlotZoomerTest {

    private final XYPlot plot = new XYPlot(null, new NumberAxis(), new NumberAxis(), null);
    {
        // The instance initializer runs before the zoomer field below, since fields initialize in
        // textual order, so the zoomer sees 0..120.
        plot.getDomainAxis().setRange(0, 120);
    }
    private final XYPlotZoomer zoomer = new XYPlotZoomer(plot);

    private void assertRange(double lower, double upper) {
        Range range = plot.getDomainAxis().getRange();
        assertEquals(lower, range.getLowerBound(), 1e-9);
        assertEquals(upper, range.getUpperBound(), 1e-9);
    }

    @Test
    public void zoomAndPanStayInsideTheOriginalRange() {
        assertFalse(zoomer.canZoomOut());
        assertTrue(zoomer.canZoomIn());
        zoomer.zoomOut();
        assertRange(0, 120);
        zoomer.zoomIn();
        // Zooming in from a width of 120 gives 100, centred: 10..110.
        assertRange(10, 110);
        assertTrue(zoomer.canZoomOut());
        zoomer.pan(4);
        assertRange(14, 114);
        zoomer.pan(1000);
        // A pan is clamped: the window only slides until it meets a limit.
        assertRange(20, 120);
        zoomer.pan(-1000);
        assertRange(0, 100);
        zoomer.zoomOut();
        assertRange(0, 120);
        for (int i = 0; i < 50; i++) {
            zoomer.zoomIn();
        }
        assertEquals(5, plot.getDomainAxis().getRange().getLength(), 1e-9);
        assertFalse(zoomer.canZoomIn());
        zoomer.sizeToFit();
        assertRange(0, 120);
    }

    @Test
    public void mouseZoomFollowsThePointerAndTheSelection() {
        PlotRenderingInfo info = new PlotRenderingInfo(new ChartRenderingInfo());
        info.setDataArea(new Rectangle2D.Double(100, 0, 400, 300));
        // The value under the pointer keeps its place.
        zoomer.zoomIn(new Point2D.Double(300, 10), info);
        // Pixel 300 is halfway across 100..500, so it maps to value 60, and 60 stays halfway
        // across the new 100-wide range.
        assertRange(10, 110);
        zoomer.zoomOut(new Point2D.Double(300, 10), info);
        assertRange(0, 120);
        zoomer.zoomIn(new Point2D.Double(100, 10), info);
        // Pixel 100 is the left edge, value 0, so the lower bound stays at 0.
        assertRange(0, 100);
        // Only the selection's x extent counts; an empty one does nothing; a narrow one gives 5 around its middle.
        zoomer.zoomIn(new Rectangle2D.Double(200, 50, 100, 0), info);
        assertRange(0, 100);
        zoomer.zoomIn(new Rectangle2D.Double(200, 50, 100, 1), info);
        // Over 0..100, each pixel is 0.25, so pixels 200..300 map to 25..50.
        assertRange(25, 50);
        zoomer.zoomIn(new Rectangle2D.Double(100, 0, 8, 10), info);
        // Over 25..50, pixels 100..108 map to 25..25.5; that half unit is widened to 5 around
        // 25.25, giving 22.75..27.75.
        assertRange(22.75, 27.75);
    }
}
