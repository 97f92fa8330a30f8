/*
 * Builds a Swing window that shows one backtest's results, read from a directory, as four tabs:
 * equity curve, bar chart, orders and transactions. showResults fills a DynamicTabbedPane through
 * refresh, shows it in a frame, and binds Ctrl+R to a RefreshAction that calls refresh again on
 * the same pane and directory. refresh gets a fresh BackTestResults from the injected factory,
 * clears the pane, and registers each tab as a Supplier that reads its records and builds its
 * panel only when get() is called. Checked IOExceptions are wrapped in UncategorizedIOException.
 * main builds a Guice injector from ViewerModule, which binds file-based market data and backtest
 * execution services.
 */
package com.soltanex.marketrunner.gui;

import com.soltanex.charts.datasets.factories.ChartDataSetBuilder;
import com.soltanex.charts.datasets.factories.EquityTimeSeriesFactory;
import com.soltanex.gui.frames.JFrameUtils;
import com.soltanex.gui.tabs.DynamicTabbedPane;
import com.soltanex.marketData.csv.MarketDataService;
import com.soltanex.marketData.instruments.Currencies;
import com.soltanex.marketData.instruments.HasCurrency;
import com.soltanex.marketData.instruments.InstrumentsFinder;
import com.soltanex.marketData.instruments.Tradeable;
import com.soltanex.marketData.prices.impl.MixedBars;
import com.soltanex.marketrunner.gui.tabs.ChartSelectorPanelFactory;
import com.soltanex.marketrunner.gui.tabs.TableTabFactory;
import com.soltanex.marketrunner.marketData.FileBasedCsvMarketDataService;
import com.soltanex.marketrunner.marketData.MarketDataFileLocator;
import com.soltanex.marketrunner.marketData.StandardMarketDataFileLocator;
import com.soltanex.marketrunner.recorders.extraction.BackTestResults;
import com.soltanex.marketrunner.recorders.records.IndicatorConfigRecord;
import com.soltanex.marketrunner.recorders.records.IndicatorRecord;
import com.soltanex.marketrunner.recorders.records.OrderRecord;
import com.soltanex.marketrunner.recorders.records.TransactionRecord;
import com.soltanex.marketrunner.runner.OrderExecutorFactory;
import com.soltanex.marketrunner.runner.backtest.BacktestBarEventProvider;
import com.soltanex.marketrunner.runner.backtest.BacktestOrderExecutorFactory;
import com.soltanex.marketrunner.runner.events.BarEventProvider;
import com.soltanex.marketrunner.strategies.BarType;
import com.soltanex.risk.performance.PerformanceAggregator;
import com.soltanex.util.collections.ListMaker;
import com.soltanex.util.io.FileAccessor;
import com.soltanex.util.io.LocalFileAccessorImpl;
import com.soltanex.util.io.UncategorizedIOException;
import com.soltanex.util.misc.Chrono;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.Ordering;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.name.Names;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.SortedSet;

import javax.inject.Inject;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.ResourceLoader;

public class StrategyResultsView {
  
  private final TableTabFactory tableTabFactory;
  private final ChartDataSetBuilder dataSetFactoryBuilder;
  private final PerformanceAggregator performanceAggregator;
  private final ChartSelectorPanelFactory chartSelectorPanelFactory;
  /**
   * Called anew on every refresh, so each refresh works from a BackTestResults obtained for that
   * call.
   */
  private final BackTestResults.Factory backTestResultsExtractorFactory;

  @Inject
  public StrategyResultsView(TableTabFactory tableTabFactory, ChartDataSetBuilder dataSetFactoryBuilder,
    PerformanceAggregator performanceAggregator, ChartSelectorPanelFactory chartSelectorPanelFactory,
    BackTestResults.Factory backTestResultsExtractorFactory) {
    this.tableTabFactory = tableTabFactory;
    this.dataSetFactoryBuilder = dataSetFactoryBuilder;
    this.performanceAggregator = performanceAggregator;
    this.chartSelectorPanelFactory = chartSelectorPanelFactory;
    this.backTestResultsExtractorFactory = backTestResultsExtractorFactory;
  }
  
  /**
   * resultsDir is used both for the first load and by the refresh action; windowTitle only labels
   * the frame.
   */
  public void showResults(final String resultsDir, String windowTitle) {
    // The tabbed Pane
    DynamicTabbedPane tabs = new DynamicTabbedPane();
    // Filled before the frame is shown so the window opens with its tabs already registered.
    refresh(tabs, resultsDir);

    // The frame
    JFrame frame = JFrameUtils.showFrame(windowTitle, tabs);

    // Add refresh accel
    frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("control R"),
      RefreshAction.ACTION_NAME);
    frame.getRootPane().getActionMap().put(RefreshAction.ACTION_NAME, new RefreshAction(resultsDir, tabs));
  }
  
  /**
   * Returns the pane it was given. All four suppliers capture the same extractor, so every tab
   * reads from the results obtained in this call.
   */
  public DynamicTabbedPane refresh(DynamicTabbedPane tabs, final String resultsDir) {
    final BackTestResults extractor = backTestResultsExtractorFactory.getResultsFromDirectory(resultsDir);
    // Drops the tabs of any earlier refresh so they are not duplicated.
    tabs.removeAll();
    // The Curve tab
    tabs.add("Equity Curve", new Supplier<Component>() {
      @Override
      public Component get() {
        try {
          // Each call to get() asks the extractor again, so bars and transactions are read once
          // per invocation of this supplier and again by the bar chart supplier.
          return buildEquityCurve(extractor.getAllBars(), extractor.getTransactions());
        } catch (IOException e) {
          // Supplier.get cannot throw a checked IOException, so it is rethrown unchecked with a
          // message naming the tab that failed.
          throw new UncategorizedIOException("Cannot read equity curve", e);
        }
      }
    });
    // Bar chart
    tabs.add("Bar Chart", new Supplier<Component>() {
      @Override
      public Component get() {
        try {
          return buildBarChart(extractor.getAllBars(), extractor.getTransactions(), extractor.getIndicatorConfigs(),
            extractor.getIndicators());
        } catch (IOException e) {
          throw new UncategorizedIOException("Cannot read bar chart", e);
        }
      }
    });
    // Orders
    tabs.add("Orders", new Supplier<Component>() {
      @Override
      public Component get() {
        try {
          return buildOrdersTable(extractor.getOrders());
        } catch (IOException e) {
          throw new UncategorizedIOException("Cannot read orders", e);
        }
      }
    });
    // Transactions
    tabs.add("Transactions", new Supplier<Component>() {
      @Override
      public Component get() {
        try {
          return buildTransactionsTable(extractor.getTransactions());
        } catch (IOException e) {
          throw new UncategorizedIOException("Cannot read transactions", e);
        }
      }
    });
    return tabs;
  }

  JPanel buildTransactionsTable(Iterable<TransactionRecord> transactions) {
    return tableTabFactory.createTransactionsTab(transactions);
  }
  
  JPanel buildOrdersTable(Iterable<OrderRecord> orders) {
    return tableTabFactory.createOrdersTab(orders);
  }

  /**
   * The symbols and bar types found in the bars are passed alongside the bars themselves, so the
   * selector panel can offer choices among them together with indicators and transactions.
   */
  JPanel buildBarChart(MixedBars mixedBars,
                       Iterable<TransactionRecord> transactions,
                       Iterable<IndicatorConfigRecord> indicatorConfigs,
                       Iterable<IndicatorRecord> indicators) {
    SortedSet<String> instrumentSymbols = mixedBars.getSymbols();
    SortedSet<BarType> barTypes = mixedBars.getBarTypes();
    return chartSelectorPanelFactory.createBarChartSelectorPanel(instrumentSymbols, barTypes, indicatorConfigs,
                                                                 transactions, indicators, mixedBars);
  }
  
  JPanel buildEquityCurve(MixedBars mixedBars, Iterable<TransactionRecord> transactions) {
    // Maps each symbol to its instrument, keeps only Tradeable ones, and collects their currencies
    // into a naturally ordered set, so each currency appears once; three symbols priced in two
    // currencies give a set of two.
    SortedSet<Currencies> currencies = ListMaker.
        with(mixedBars.getSymbols()).
        to(InstrumentsFinder.TO_INSTRUMENT).
        only(Tradeable.class).
        toTreeSet(HasCurrency.TO_CURRENCY, Ordering.<Currencies>natural());

    // Per-day performance built from the bars and the transactions, grouped by currency, which the
    // equity data set is built from.
    PerformanceAggregator.PerformanceInfoByCurrency performanceInfos = performanceAggregator.aggregateByDay(
        mixedBars, transactions
    );
    EquityTimeSeriesFactory equityChartDataSet = dataSetFactoryBuilder.createEquityTimeSeriesFactory(
      performanceInfos, 0.0);
    return chartSelectorPanelFactory.createEquityChartSelectorPanel(equityChartDataSet, currencies);
  }
  
  /**
   * Expects exactly one argument, the results directory, which is also used as the window title.
   */
  public static void main(String[] args) {
    // Throws IllegalArgumentException unless exactly one argument is given, so zero arguments fail
    // here too.
    Preconditions.checkArgument(args.length == 1, "You should not pass more than one argument");
    try {
      Injector injector = Guice.createInjector(new ViewerModule());
      StrategyResultsView view = injector.getInstance(StrategyResultsView.class);
      if (view != null) {
        view.showResults(args[0], args[0]);
      }
    } catch (Throwable t) {
      throw new RuntimeException("Can't create Strategy Results Viewer", t);
    }
  }

  /**
   * Supplies the bindings for the injector built in main: CSV market data read from files,
   * backtest order execution and bar events, local file access, Spring's default resource loader,
   * and a named results folder.
   */
  static final class ViewerModule extends AbstractModule {

    @Override
    protected void configure() {
      String workingDir = System.getProperty("user.dir");
      // Bound as a constant named runningMarketRunnerFolder; a working directory of /tmp/run gives
      // /tmp/run/results.
      bindConstant().annotatedWith(Names.named("runningMarketRunnerFolder")).to(workingDir + "/results");
      bind(MarketDataFileLocator.class).to(StandardMarketDataFileLocator.class);
      bind(MarketDataService.class).to(FileBasedCsvMarketDataService.class);
      bind(OrderExecutorFactory.class).to(BacktestOrderExecutorFactory.class);
      bind(BarEventProvider.class).to(BacktestBarEventProvider.class);
      bind(ResourceLoader.class).to(DefaultResourceLoader.class);
      bind(FileAccessor.class).to(LocalFileAccessorImpl.class);
    }

  }

  /**
   * An inner class rather than a static one so actionPerformed can call the enclosing view's
   * refresh; it keeps the directory and pane given to showResults.
   */
  private final class RefreshAction extends AbstractAction {
    public static final String ACTION_NAME = "RefreshAction";
    private final String resultsDir;
    private final DynamicTabbedPane tabs;

    private static final long serialVersionUID = 1L;

    RefreshAction(String resultsDir, DynamicTabbedPane tabs) {
      this.resultsDir = resultsDir;
      this.tabs = tabs;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Times the refresh and prints the elapsed split labelled Refresh.
      Chrono chrono = new Chrono();
      // Swing actions run on the event dispatch thread, so the tabs are rebuilt there.
      refresh(tabs, resultsDir);
      chrono.printSplitTime("Refresh");
    }

  }

}
