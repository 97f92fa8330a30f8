/*
 * Zooms and pans the horizontal axis of an XYPlot, never showing a span wider than the domain
 * range present at construction or narrower than five units. Each zoom or pan method derives
 * requested bounds from the current axis range and passes them to setRange. setRange widens,
 * clamps and applies them, then re-autoranges the vertical axis of the plot, or of every subplot
 * of a CombinedDomainXYPlot.
 */
package com.soltanex.marketrunner.gui.zoom;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;

/**
 * Defines zoomability of an xy plot.
 * <p/>
 * Default is to allow expanding the domain axis (x) range no more than
 * original
 * range
 */
public class XYPlotZoomer implements PlotZoomer {

  public static final double ZOOM = 1.2d;
  /**
   * The minimum number of data points that may appear on the chart at the
   * same time.
   */
  private final static int MIN_LENGTH = 5;

  /**
   * The plot which will be zoomed
   */
  protected final XYPlot plot;

  /**
   * The starting zoom level
   */
  protected final Range originalRange;

  public XYPlotZoomer(XYPlot plot) {
    this.plot = plot;
    originalRange = this.getRange();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean canZoomOut() {
    return getRange().getLength() < originalRange.getLength();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean canZoomIn() {
    return getRange().getLength() > MIN_LENGTH;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void sizeToFit() {
    setRange(originalRange.getLowerBound(), originalRange.getUpperBound());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void zoomIn() {
    Range range = getRange();
    // Lower moves in by L*(ZOOM-1)/(2*ZOOM), which is L/12, and the length becomes L/ZOOM, so
    // upper also moves in by L/12: 0..120 becomes 10..110.
    double lower = range.getLowerBound()
        + range.getLength() * (ZOOM - 1) / (2 * ZOOM);
    double upper = lower + range.getLength() / ZOOM;
    setRange(lower, upper);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void zoomOut() {
    Range range = getRange();
    // Both bounds move out by a tenth of the length and the length grows by ZOOM: 10..110 becomes
    // 0..120, before setRange clamps it.
    double lower = range.getLowerBound()
        - (((ZOOM - 1) * range.getLength()) / 2);
    double upper = lower + range.getLength() * ZOOM;

    setRange(lower, upper);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void zoomIn(Point2D center, PlotRenderingInfo plotInfo) {
    Range range = getRange();
    Rectangle2D dataArea = plotInfo.getDataArea();
    // Converts the click's pixel distance from the data area's left edge into a distance in data
    // units from the lower bound.
    double clickOffset = (center.getX() - dataArea.getMinX()) * range.getLength()
        / dataArea.getWidth();

    // Shifting lower by (ZOOM-1)/ZOOM of the click offset keeps the value under the cursor at the
    // same pixel: range 0..120 with offset 60 gives 10..110.
    double lower = range.getLowerBound() + ((ZOOM - 1) * clickOffset / ZOOM);
    double upper = lower + range.getLength() / ZOOM;
    setRange(lower, upper);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void zoomOut(Point2D center, PlotRenderingInfo plotInfo) {
    Range range = getRange();
    Rectangle2D dataArea = plotInfo.getDataArea();
    double clickOffset = (center.getX() - dataArea.getMinX()) * range.getLength()
        / dataArea.getWidth();

    // Same anchoring outward: range 10..110 with offset 50 gives 0..120, leaving the value 60
    // under the cursor.
    double lower = range.getLowerBound() - (ZOOM - 1) * clickOffset;
    double upper = lower + range.getLength() * ZOOM;

    setRange(lower, upper);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void zoomIn(Rectangle2D selection, PlotRenderingInfo plotInfo) {

    // An empty or zero-width selection leaves the view unchanged, and only the selection's
    // horizontal extent is used.
    if (selection.getHeight() <= 0d || selection.getWidth() <= 0d) {
      return;
    }

    Rectangle2D dataArea = plotInfo.getDataArea();

    double dataWidth = dataArea.getWidth();
    // Selection edges become fractions of the data area width: an area starting at 50 with width
    // 400 and a selection of 150..250 over range 0..80 gives 20..40.
    double hLower = (selection.getMinX() - dataArea.getMinX()) / dataWidth;
    double hUpper = (selection.getMaxX() - dataArea.getMinX()) / dataWidth;

    Range range = getRange();

    double lower = range.getLowerBound() + range.getLength() * hLower;
    double upper = range.getLowerBound() + range.getLength() * hUpper;

    setRange(lower, upper);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void pan(int length) {
    // setRange stops the shifted window at the original range's edges and keeps its length.
    double lower = getRange().getLowerBound() + length;
    double upper = getRange().getUpperBound() + length;
    setRange(lower, upper);
  }

  /**
   * @return x ValueAxis range or null if plot is null
   */
  private Range getRange() {
    return null == plot ? null : plot.getDomainAxis().getRange();
  }

  /**
   * Sets domain axis range.  Maintains MIN_LENGTH range.
   *
   * @param requestedLower desired range
   * @param requestedUpper desired range
   */
  private void setRange(double requestedLower, double requestedUpper) {

    double lower = requestedLower;
    double upper = requestedUpper;


    // enforce MIN_LENGTH
    if (upper - lower < MIN_LENGTH) {
      // current length less than MIN_LENGTH
      double centralValue = lower + (upper - lower) / 2d;
      // A too-narrow request is re-centred on its midpoint at MIN_LENGTH wide: 10..12 becomes
      // 8.5..13.5.
      lower = centralValue - MIN_LENGTH / 2d;
      upper = centralValue + MIN_LENGTH / 2d;
    }

    // Capping the length lets the shifts below pull the window back inside the original range:
    // with original 0..100, a request of 95..110 becomes 85..100.
    double length = Math.min(upper - lower, originalRange.getLength());

    // keep within the original range
    if (upper > originalRange.getUpperBound()) {
      upper = originalRange.getUpperBound();
      lower = originalRange.getUpperBound() - length;
    }
    if (lower < originalRange.getLowerBound()) {
      lower = originalRange.getLowerBound();
      upper = originalRange.getLowerBound() + length;
    }

    Range newRange = new Range(lower, upper);

    // An unchanged range, such as a pan already pinned at an edge, leaves the axes untouched.
    if (newRange.equals(getRange())) {
      return;
    }

    plot.getDomainAxis().setRange(newRange);


    if (plot instanceof CombinedDomainXYPlot) {
      CombinedDomainXYPlot combinedPlot = (CombinedDomainXYPlot)plot;
      for (Object subPlotObject : combinedPlot.getSubplots()) {
        XYPlot subPlot = (XYPlot)subPlotObject;
        ValueAxis rangeAxis = subPlot.getRangeAxis();
        autoRange(rangeAxis);
      }
    } else {
      ValueAxis rangeAxis = plot.getRangeAxis();
      if (null == rangeAxis) {
        return;
      }
      autoRange(rangeAxis);
    }
  }

  private void autoRange(final ValueAxis axis) {
    // Switching auto-range off and then on makes the axis recompute its range after the domain
    // change.
    axis.setAutoRange(false);
    axis.setAutoRange(true);
  }

  @Override
  public boolean equals(Object other) {
    return EqualsBuilder.reflectionEquals(this, other);
  }

  @Override
  public int hashCode() {
    return HashCodeBuilder.reflectionHashCode(this);
  }
}
