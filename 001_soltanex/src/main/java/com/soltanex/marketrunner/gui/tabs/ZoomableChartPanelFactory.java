/*
 * Builds a new zoomable chart component on each call, from a config supplier that is not read
 * until then. Each call gets a fresh config, makes a chart from it and a zoomer for the chart's XY
 * plot, points the given ZoomToolbar at that zoomer, and wraps the chart in a panel with tooltips
 * switched on.
 */
package com.soltanex.marketrunner.gui.tabs;

import com.soltanex.charts.config.ChartConfig;
import com.soltanex.charts.factories.ChartConfigReader;
import com.soltanex.charts.lookandfeel.SoltanexChartTheme;
import com.soltanex.marketrunner.gui.zoom.PlotZoomer;
import com.soltanex.marketrunner.gui.zoom.PlotZoomerFactory;
import com.soltanex.marketrunner.gui.zoom.ZoomToolbar;
import com.google.common.base.Supplier;

import javax.swing.JComponent;

import org.jfree.chart.JFreeChart;

public class ZoomableChartPanelFactory {

  private final Supplier<ChartConfig> configSupplier;
  private final ChartPanelFactory chartPanelFactory;
  private final PlotZoomerFactory plotZoomerFactory;
  private final ChartConfigReader chartConfigReader;

  public ZoomableChartPanelFactory(Supplier<ChartConfig> configSupplier, ChartPanelFactory chartPanelFactory,
                                   PlotZoomerFactory plotZoomerFactory, ChartConfigReader chartConfigReader) {
    this.configSupplier = configSupplier;
    this.chartPanelFactory = chartPanelFactory;
    this.plotZoomerFactory = plotZoomerFactory;
    this.chartConfigReader = chartConfigReader;
  }

  public JComponent create(ZoomToolbar zoomToolbar) {
    ChartConfig config = configSupplier.get();
    JFreeChart chart = chartConfigReader.createChartFromConfig(config);
    PlotZoomer zoomer = plotZoomerFactory.createPlotZoomer(chart.getXYPlot());
    // The panel receives the toolbar itself as its PlotZoomer, so the toolbar must hold this
    // chart's zoomer before the panel is made. Switching charts in a selector re-points the same
    // toolbar to the new chart's zoomer.
    zoomToolbar.setZoomer(zoomer);
    final JFreeChartPanel chartPanel = chartPanelFactory.createChartPanel(chart,
        zoomToolbar, config.getToolTipProvider());
    new SoltanexChartTheme().apply(chart);
    return chartPanel;
  }
}
