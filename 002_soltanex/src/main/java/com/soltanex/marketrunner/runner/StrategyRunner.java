/*
 * Turns strategy source, either a file or zipped code, into a loaded class, builds one or more
 * strategy instances from it and drives them over market data events. The public run overloads
 * compile the source and hand the class to the class-based run, which instantiates the strategies
 * and passes them to the private run. That method assembles the recorder, orders manager, event
 * iterator, progress manager, and a clock and portfolio that all strategies share. With a security
 * manager installed, the event loop runs inside an access context built from the strategy's code
 * source; without one it runs directly.
 */
package com.soltanex.marketrunner.runner;

import com.soltanex.grid.worker.execution.progress.ProgressCallback;
import com.soltanex.marketData.endofday.Rates;
import com.soltanex.marketData.requests.MarketDataRequest;
import com.soltanex.marketrunner.portfolio.GlobalPortfolio;
import com.soltanex.marketrunner.recorders.MasterRecorder;
import com.soltanex.marketrunner.recorders.PortfolioExternalChangeProvider;
import com.soltanex.marketrunner.runner.compilation.StrategyCompiler;
import com.soltanex.marketrunner.runner.events.BarEventProvider;
import com.soltanex.marketrunner.runner.events.Event;
import com.soltanex.marketrunner.runner.optimizer.OptimizationParameterValue;
import com.soltanex.util.dates.Clock;
import com.soltanex.util.dates.Time;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Supplier;

import java.io.File;
import java.io.FilePermission;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permissions;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.PropertyPermission;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.springframework.core.io.FileSystemResource;

/**
 * Compiles a strategy, instantiates it and runs it over the market data events.
 */
public class StrategyRunner {

  /**
   * Collaborators are injected once and reused on every run; ratesSupplier is called once per run,
   * when the shared portfolio is built.
   */
  private final StrategyInstantiator strategyInstantiator;
  private final Time time;
  private final StrategyCompiler strategyCompiler;
  private final BarEventProvider barEventProvider;
  private final MasterRecorder.Factory masterRecorderFactory;
  private final PortfolioExternalChangeProvider.Factory portfolioExternalChangeProviderFactory;
  private final Supplier<Rates> ratesSupplier;

  @Inject
  public StrategyRunner(
          StrategyInstantiator strategyInstantiator,
          Time time,
          StrategyCompiler strategyCompiler,
          BarEventProvider barEventProvider,
          MasterRecorder.Factory masterRecorderFactory,
          PortfolioExternalChangeProvider.Factory portfolioExternalChangeProviderFactory,
          Supplier<Rates> ratesSupplier){
    this.ratesSupplier = ratesSupplier;
    this.strategyInstantiator = strategyInstantiator;
    this.time = time;
    this.strategyCompiler = strategyCompiler;
    this.barEventProvider = barEventProvider;
    this.masterRecorderFactory = masterRecorderFactory;
    this.portfolioExternalChangeProviderFactory = portfolioExternalChangeProviderFactory;
  }

  public void run(String strategyJavaFilename,
                  List<OptimizationParameterValue> parameters,
                  String resultsDir,
                  ProgressCallback progressCallback){
    // The path is wrapped as a Spring file-system resource; once compiled, the class follows
    // exactly the same path as one compiled from zipped code.
    Class<?> strategyClass = strategyCompiler.compile(new FileSystemResource(strategyJavaFilename));
    run(strategyClass, parameters, resultsDir, progressCallback);
  }

  public void run(byte[] zippedStrategyCode,
                  List<OptimizationParameterValue> parameters,
                  String resultsDir,
                  ProgressCallback progressCallback){
    Class<?> strategyClass = strategyCompiler.compile(zippedStrategyCode);
    run(strategyClass, parameters, resultsDir, progressCallback);
  }

  /**
   * Package-private so tests can pass an already loaded class; the parameters decide how the
   * instances are built.
   */
  @VisibleForTesting
  void run(Class<?> strategyClass,
           List<OptimizationParameterValue> parameters,
           String resultsDir,
           ProgressCallback progressCallback){

    run(strategyClass, instantiateStrategies(strategyClass, parameters), resultsDir, progressCallback);
  }

  /**
   * Picks the instantiation route by base type: a plain strategy is instantiated with its
   * instruments, a meta strategy goes through instantiateFromMetaStrategy, and any other class is
   * rejected with IllegalArgumentException before any recorder or market data is created.
   */
  private StrategyList instantiateStrategies(Class<?> aClass, List<OptimizationParameterValue> parameters) {
    if(AbstractBaseStrategy.class.isAssignableFrom(aClass)){
      return strategyInstantiator.instantiateWithInstruments((Class<? extends AbstractBaseStrategy>) aClass, parameters);
    }else if(AbstractBaseMetaStrategy.class.isAssignableFrom(aClass)){
      return strategyInstantiator.instantiateFromMetaStrategy((Class<? extends AbstractBaseMetaStrategy>) aClass, parameters);
    }else{
      throw new IllegalArgumentException("Invalid strategy class. Should be an AbstractBaseStrategy or an AbstractMetaStrategy.");
    }
  }

  /**
   * Everything here is built before the privileged action, so creating the recorder, requesting
   * bar events and creating the results directory happen under the caller's permissions rather
   * than the strategy's.
   */
  private void run(Class<?> strategyClass,
                   final StrategyList strategies,
                   String resultsDir,
                   ProgressCallback progressCallback){
    final MasterRecorder recorder = masterRecorderFactory.createRecorder(resultsDir);
    MarketDataRequest marketDataRequest = strategyInstantiator.createMarketDataRequest(strategyClass);
    final OrdersManager ordersManager = strategyInstantiator.createOrdersManager(strategyClass, strategies);
    final Iterator<Event> barEventsIterator = barEventProvider.getBarEvents(marketDataRequest);
    final ProgressManager progressManager = createProgressManager(marketDataRequest, progressCallback);
    // One clock, starting at the request's start date, goes to the portfolio here and to every
    // strategy in share, so they all read the same simulated time.
    final Clock sharedClock = createSharedClock(marketDataRequest.getStartDate());
    // The portfolio is keyed by the tradeable instruments of all strategies, grouped by tag, and
    // priced with the rates fetched for this run.
    final GlobalPortfolio portfolio = createSharedPortfolio(strategies, sharedClock, ratesSupplier.get());
    final PortfolioExternalChangeProvider portfolioExternalChangeProvider =
            portfolioExternalChangeProviderFactory.createPortfolioExternalChangeProvider(resultsDir, portfolio);

    // The same action object runs with or without a security manager, so the strategy lifecycle is
    // identical in both cases.
    PrivilegedAction<Void> strategyRun = new PrivilegedAction<Void>() {
      public Void run() {
        StrategyRunner.this.run(strategies,
                ordersManager,
                progressManager,
                recorder,
                barEventsIterator,
                portfolio,
                portfolioExternalChangeProvider,
                sharedClock);
        return null;
      }
    };

    if(System.getSecurityManager() != null){
      try {
        // An access check passes only if every domain in the context grants the permission. The
        // three AllPermission domains for the grid home, libraries and JDK therefore leave the
        // strategy domain's permissions as the effective limit.
        AccessController.doPrivileged(strategyRun,
                new AccessControlContext(getAugmentedDomain(getStrategyDomain(strategyClass, resultsDir))));
      } catch (MalformedURLException e) {
        // A malformed URL built from the grid path properties and a denied permission are both
        // rethrown unchecked, which ends the run.
        throw new RuntimeException("Can't process security domain", e);
      } catch (SecurityException se){
        throw new RuntimeException("Security breach detected: An insecure operation has been catched and cancelled.", se);
      }
    }
    else{
      strategyRun.run();
    }
  }

  Clock createSharedClock(DateTime startDate) {
    return new Clock(startDate);
  }

  private GlobalPortfolio createSharedPortfolio(StrategyList strategyList,
                                                Clock sharedClock,
                                                Rates rates) {
    return new GlobalPortfolio(strategyList.getTradeableInstrumentsByTag(),
            sharedClock,
            rates);
  }

  /**
   * Keeps the class's own code source but gives it a fixed permission set: read and write on the
   * results directory and everything beneath it, reading the project.name property, and reflective
   * and class-loader access.
   */
  private ProtectionDomain getStrategyDomain(Class<?> strategyClass,
                                             String resultsDir) {
    ProtectionDomain existingStrategyDomain = strategyClass.getProtectionDomain();
    CodeSource strategyCodeSource = existingStrategyDomain.getCodeSource();

    // Created here, while the caller's permissions still apply, so the directory exists before the
    // strategy works under its restricted file grants.
    new File(resultsDir).mkdirs();

    Permissions newPermissions = new Permissions();
    // The "/-" form covers every file and subdirectory recursively; the plain path on the next
    // line covers the directory itself.
    newPermissions.add(new FilePermission(resultsDir+"/-", "read,write"));
    newPermissions.add(new FilePermission(resultsDir, "read,write"));
    newPermissions.add(new PropertyPermission("project.name", "read"));
    newPermissions.add(new RuntimePermission("accessDeclaredMembers"));
    newPermissions.add(new RuntimePermission("getClassLoader"));

    return new ProtectionDomain(strategyCodeSource,
                    newPermissions);
  }

  /**
   * Builds code sources from the grid.home, grid.libs and grid.jdk system properties, each with a
   * recursive "/-" suffix and no certificates. Each one is paired with AllPermission and placed
   * ahead of the strategy domain.
   */
  private ProtectionDomain[] getAugmentedDomain(ProtectionDomain strategyDomain) throws MalformedURLException {
    String path = "file://"+System.getProperty("grid.home")+"/-";
    CodeSource homeCodeSource = new CodeSource(new URL(path), new Certificate[]{});
    path = "file://"+System.getProperty("grid.libs")+"/-";
    CodeSource libsCodeSource = new CodeSource(new URL(path), new Certificate[]{});
    path = "file://"+System.getProperty("grid.jdk")+"/-";
    CodeSource jdkCodeSource = new CodeSource(new URL(path), new Certificate[]{});

    Permissions allPermissions = new Permissions();
    allPermissions.add(new AllPermission());

    ProtectionDomain homeDomain = new ProtectionDomain(homeCodeSource, allPermissions);
    ProtectionDomain libsDomain = new ProtectionDomain(libsCodeSource, allPermissions);
    ProtectionDomain jdkDomain = new ProtectionDomain(jdkCodeSource, allPermissions);

    return new ProtectionDomain[]{homeDomain, libsDomain, jdkDomain, strategyDomain};
  }

  /**
   * Progress starts from the wall-clock time given by the injected Time, not from the simulated
   * clock.
   */
  private ProgressManager createProgressManager(MarketDataRequest marketDataRequest,
                                                ProgressCallback progressCallback) {
    return new ProgressManager(time.getCurrentDateTime(),
            marketDataRequest,
            progressCallback);
  }

  /**
   * Runs the lifecycle in a fixed order. Collaborators are shared before onStrategyStart. The
   * recorder is opened before indicator configs are recorded and before any event is dispatched.
   * It is closed in finally even when a step fails. Any exception is printed and rethrown wrapped
   * in RuntimeException.
   */
  void run(final StrategyList strategies,
           final OrdersManager ordersManager,
           final ProgressManager progressManager,
           final MasterRecorder recorder,
           final Iterator<Event> events,
           final GlobalPortfolio portfolio,
           final PortfolioExternalChangeProvider portfolioExternalChangeProvider,
           final Clock clock) {

    try{
      strategies.share(portfolio, portfolioExternalChangeProvider, ordersManager, recorder, clock);
      strategies.onStrategyStart();

      recorder.open();
      strategies.recordIndicatorConfigs();
      strategies.dispatch(events, progressManager);
      strategies.onStrategyStop();
    } catch (Exception e){
      e.printStackTrace();
      throw new RuntimeException(e);
    }finally {
      recorder.close();
    }
  }

}
