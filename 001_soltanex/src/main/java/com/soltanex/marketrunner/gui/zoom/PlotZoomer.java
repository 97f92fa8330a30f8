package com.soltanex.marketrunner.gui.zoom;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.plot.PlotRenderingInfo;

/**
 * Zoom and pan act only on the x (domain) range, and a zoomer keeps that range inside the limits
 * it was built with. Callers use canZoomIn and canZoomOut to enable their controls.
 */
public interface PlotZoomer {

  /**
   * Resizes the current range to show all information in the current plot.
   */
  public void sizeToFit();

  /**
   * Zooms In: Pushes borders 1/12 of the range towards middle.
   */
  public void zoomIn();

  /**
   * Zooms Out.  Pushes borders 1/10 of the range away from middle.
   */
  public void zoomOut();

  /**
   * @param selection area to zoom into
   */
  public void zoomIn(Rectangle2D selection, PlotRenderingInfo plotInfo);

  /**
   * Zoom Into X towards center
   */
  public void zoomIn(Point2D center, PlotRenderingInfo plotInfo);

  /**
   * Zoom Out of X from center
   */
  public void zoomOut(Point2D center, PlotRenderingInfo plotInfo);

  /**
   * Pans the current x domain axis range by the specified amount in the
   * specified direction
   *
   * @param length number of data points to pan left or right
   */
  public void pan(int length);

  /**
   * @return true iff zooming out is possible
   */
  public boolean canZoomOut();


  /**
   * @return true iff zooming in is possible
   */
  public boolean canZoomIn();

}
