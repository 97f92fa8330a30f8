package com.soltanex.marketrunner.gui.zoom;

import org.jfree.chart.plot.XYPlot;

/**
 * Create a Plot Zoomer
 */
public class PlotZoomerFactory {

  /**
   * Creates a plot zoomer
   */
  public PlotZoomer createPlotZoomer(final XYPlot plot) {
    // Each call builds a new zoomer, and its outer limit is the plot's domain range at this
    // moment.
    return new XYPlotZoomer(plot);
  }

}
