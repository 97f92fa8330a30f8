/*
 * Builds a JFreeChartPanel from a chart, a zoomer and a tooltip provider, and registers it with
 * Swing's shared tooltip manager so Swing asks the panel for tooltip text.
 */
package com.soltanex.marketrunner.gui.tabs;

import com.soltanex.charts.tooltips.ToolTipProvider;
import com.soltanex.marketrunner.gui.zoom.PlotZoomer;

import javax.swing.ToolTipManager;

import org.jfree.chart.JFreeChart;

public class ChartPanelFactory {

  public JFreeChartPanel createChartPanel(JFreeChart chart, PlotZoomer plotZoomer, ToolTipProvider toolTipProvider) {
    final JFreeChartPanel chartPanel = new JFreeChartPanel(chart, plotZoomer, toolTipProvider);
    enableTooltips(chartPanel);
    return chartPanel;
  }

  private void enableTooltips(final JFreeChartPanel chartPanel) {
    final ToolTipManager tooltipManager = ToolTipManager.sharedInstance();
    tooltipManager.registerComponent(chartPanel);
    // These delays belong to the shared manager, so zero initial and reshow delays make tooltips
    // appear at once on every component that uses it, not only on chart panels.
    tooltipManager.setInitialDelay(0);
    tooltipManager.setReshowDelay(0);
  }
}
