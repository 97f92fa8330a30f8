/*
 * Builds the selector panels for bar charts and equity charts. Each method fills a map from
 * display name to a ZoomableChartPanelFactory that wraps a chart-config supplier, then hands the
 * map to a ChartSelectorPanel. That panel builds a chart only when a name is first shown or later
 * selected. Bar charts get one entry per symbol and bar type pair, and equity charts get one per
 * currency. The injected collaborators are shared by every panel factory made here.
 */
package com.soltanex.marketrunner.gui.tabs;

import com.soltanex.charts.config.ChartConfig;
import com.soltanex.charts.datasets.factories.BarChartTimeSeriesFactory;
import com.soltanex.charts.datasets.factories.ChartDataSetBuilder;
import com.soltanex.charts.datasets.factories.EquityTimeSeriesFactory;
import com.soltanex.charts.factories.BarChartConfigFactory;
import com.soltanex.charts.factories.ChartConfigReader;
import com.soltanex.charts.factories.EquityChartConfigFactory;
import com.soltanex.marketData.instruments.Currencies;
import com.soltanex.marketData.prices.impl.MixedBars;
import com.soltanex.marketrunner.gui.config.SelectorPanelConfig;
import com.soltanex.marketrunner.gui.zoom.PlotZoomerFactory;
import com.soltanex.marketrunner.recorders.records.IndicatorConfigRecord;
import com.soltanex.marketrunner.recorders.records.IndicatorRecord;
import com.soltanex.marketrunner.recorders.records.TransactionRecord;
import com.soltanex.marketrunner.strategies.BarType;
import com.google.common.base.Supplier;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import javax.inject.Inject;
import javax.swing.JPanel;

public class ChartSelectorPanelFactory {

  private final ChartPanelFactory chartPanelFactory;
  private final ChartConfigReader chartConfigReader;
  private final PlotZoomerFactory plotZoomerFactory;
  private final BarChartConfigFactory barChartConfigFactory;
  private final EquityChartConfigFactory equityChartConfigFactory;
  private final ChartDataSetBuilder dataSetFactoryBuilder;

  @Inject
  public ChartSelectorPanelFactory(ChartPanelFactory chartPanelFactory, ChartConfigReader chartConfigReader,
                                   BarChartConfigFactory barChartConfigFactory, PlotZoomerFactory plotZoomerFactory,
                                   EquityChartConfigFactory equityChartConfigFactory,
                                   ChartDataSetBuilder dataSetFactoryBuilder) {
    this.chartPanelFactory = chartPanelFactory;
    this.chartConfigReader = chartConfigReader;
    this.barChartConfigFactory = barChartConfigFactory;
    this.plotZoomerFactory = plotZoomerFactory;
    this.equityChartConfigFactory = equityChartConfigFactory;
    this.dataSetFactoryBuilder = dataSetFactoryBuilder;
  }

  /**
   * Covers every symbol and bar type pair: bars come from mixedBars for that pair, and the
   * time-series factory also takes the transactions and indicators. The config supplier adds the
   * indicator configs on top.
   */
  public JPanel createBarChartSelectorPanel(Set<String> symbols,
                                            Set<BarType> types,
                                            Iterable<IndicatorConfigRecord> indicatorConfigs,
                                            Iterable<TransactionRecord> transactions,
                                            Iterable<IndicatorRecord> indicators,
                                            MixedBars mixedBars) {
    final Map<String, ZoomableChartPanelFactory> configurations = Maps.newHashMap();

    for(String symbol : symbols) {
      for(BarType barType : types) {
        BarChartTimeSeriesFactory barChartDataSet =
            dataSetFactoryBuilder.createBarChartTimeSeriesFactory(symbol,
                barType,
                mixedBars.get(symbol, barType),
                transactions,
                indicators);
        Supplier<ChartConfig> configSupplier = barChartConfigFactory.create(barChartDataSet,
            indicatorConfigs);

        ZoomableChartPanelFactory panelFactory = new ZoomableChartPanelFactory(configSupplier,
            chartPanelFactory, plotZoomerFactory,
            chartConfigReader);
        // The bar type is added to the name only when more than one type is asked for. With one
        // type, symbol "X" is keyed "X"; with two, it is keyed "X " followed by each type's string
        // form. An empty set of symbols or of types leaves the map empty, and the selector then
        // shows a blank panel.
        configurations.put(symbol + ((1 == types.size()) ? "" : " " + barType), panelFactory);
      }
    }

    return new ChartSelectorPanel(new SelectorPanelConfig("Bar Chart", configurations)).getPanel();
  }

  public JPanel createEquityChartSelectorPanel(EquityTimeSeriesFactory dataSetFactory,
                                               SortedSet<Currencies> currencies) {
    final Map<String, ZoomableChartPanelFactory> configurations = Maps.newHashMap();

    // The sorted order of the currencies is lost in the HashMap. Two currencies with the same
    // symbol share a key, so the later one replaces the earlier.
    for(Currencies currency : currencies) {
      Supplier<ChartConfig> configuration = equityChartConfigFactory.create(dataSetFactory,
          currency);
      ZoomableChartPanelFactory panelFactory =
        new ZoomableChartPanelFactory(configuration, chartPanelFactory, plotZoomerFactory,
          chartConfigReader);
      // Every entry shares one dataSetFactory; only the currency passed to the config factory sets
      // the entries apart.
      configurations.put(currency.getSymbol() + " instruments only", panelFactory);
    }

    return new ChartSelectorPanel(new SelectorPanelConfig("Equity Chart", configurations)).getPanel();
  }
}
