/*
 * Provides the command-line entry point that checks the Java version, builds a Guice injector,
 * configures log4j from the classpath, and obtains a MainStrategyRunner from the injector. The
 * runner parses arguments, then prints help, submits strategy files to a remote server, or runs
 * them locally one after another. Strategy files come from the arguments or, when none are given,
 * from the .java files in the current directory. Each local run writes into its own timestamped
 * folder under the injected results folder and may open a results viewer afterwards. The nested
 * module binds the backtest implementations.
 */
package com.soltanex;

import com.soltanex.grid.worker.execution.progress.ProgressCallback;
import com.soltanex.marketData.csv.MarketDataService;
import com.soltanex.marketData.endofday.Rates;
import com.soltanex.marketrunner.gui.StrategyResultsView;
import com.soltanex.marketrunner.marketData.FileBasedCsvMarketDataService;
import com.soltanex.marketrunner.marketData.MarketDataFileLocator;
import com.soltanex.marketrunner.marketData.StandardMarketDataFileLocator;
import com.soltanex.marketrunner.recorders.Backtest;
import com.soltanex.marketrunner.recorders.BacktestRecordingModule;
import com.soltanex.marketrunner.recorders.MasterRecorder;
import com.soltanex.marketrunner.recorders.PortfolioExternalChangeProvider;
import com.soltanex.marketrunner.recorders.StandardMasterRecorder;
import com.soltanex.marketrunner.runner.OrderExecutorFactory;
import com.soltanex.marketrunner.runner.StrategyRemoteRunner;
import com.soltanex.marketrunner.runner.StrategyRunner;
import com.soltanex.marketrunner.runner.backtest.BacktestBarEventProvider;
import com.soltanex.marketrunner.runner.backtest.BacktestOrderExecutorFactory;
import com.soltanex.marketrunner.runner.backtest.BacktestPortfolioExternalChangeProvider;
import com.soltanex.marketrunner.runner.optimizer.OptimizationParameterValue;
import com.soltanex.marketrunner.runner.events.BarEventProvider;
import com.soltanex.util.collections.ListMaker;
import com.soltanex.util.dates.Time;
import com.soltanex.util.functions.Action;
import com.soltanex.util.io.FileAccessor;
import com.soltanex.util.io.LocalFileAccessorImpl;
import com.soltanex.util.io.SystemConsole;
import com.soltanex.util.misc.Chrono;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Lists;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Named;
import com.google.inject.name.Names;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;
import java.util.PropertyResourceBundle;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.PropertyConfigurator;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

public class MainStrategyRunner {

    private final StrategyRunner strategyRunner;
    private final StrategyResultsView strategyResultsView;
    /**
     * Root folder for local results; each run gets a subfolder per strategy name and start time.
     */
    private final String runningFolder;
    private final StrategyRemoteRunner remoteRunner;
    private final SystemConsole console;
    private final SystemDesktop desktop;
    private final Time time;

    /**
     * Package-private so the console and desktop can be supplied directly; the injected
     * constructor passes real ones.
     */
    MainStrategyRunner(StrategyRunner strategyRunner, StrategyResultsView strategyResultsView, String runningFolder, StrategyRemoteRunner remoteRunner, SystemConsole console, SystemDesktop desktop, Time time) {
        this.strategyRunner = strategyRunner;
        this.strategyResultsView = strategyResultsView;
        this.runningFolder = runningFolder;
        this.remoteRunner = remoteRunner;
        this.console = console;
        this.desktop = desktop;
        this.time = time;
    }

    /**
     * Constructor for Guice instantiation
     * @param strategyRunner the object that runs each strategy
     * @param strategyResultsView the view of the strategy results
     * @param runningFolder the folder where to put the results
     * @param remoteRunner the object that runs all strategies on a remote server
     * @param time the model-able clock
     */
    @Inject
    public MainStrategyRunner(StrategyRunner strategyRunner, StrategyResultsView strategyResultsView, @Named("runningMarketRunnerFolder") String runningFolder, StrategyRemoteRunner remoteRunner, Time time) {
        this(strategyRunner, strategyResultsView, runningFolder, remoteRunner, new SystemConsole(), new SystemDesktop(), time);
    }

    /**
     * A missing username must be typed at the console. A missing password is read from the console
     * even when a username was given on the command line.
     */
    private void runRemote(String url, String username, String password, String sourcesFolder, List<String> strategyFileNames) {
        checkStrategiesFileNames(strategyFileNames);
        String validUsername = username;
        String validPassword = password;
        // Both credentials are taken from arguments when present, so the console is only touched
        // for whatever is missing.
        if(StringUtils.isEmpty(validUsername)) {
            if(!console.isAvailable()) {
                throw new IllegalArgumentException("User and Password should be provided as command line args when not running from execution console");
            }
            // A password without a username is rejected rather than being kept while only the
            // username is prompted for.
            if(!StringUtils.isEmpty(validPassword)) {
                throw new IllegalArgumentException("Password provided but no username!");
            }
            validUsername = console.readLine("Username : ");
        }
        if(StringUtils.isEmpty(validPassword)) {
            validPassword = console.readPassword("Password : ");
        }
        // An empty or absent sources folder becomes null, and that null is passed to the remote
        // runner for every strategy.
        FileSystemResource sourcesRootFolder = StringUtils.isEmpty(sourcesFolder) ? null : new FileSystemResource(sourcesFolder);
        // Files are submitted in list order. A failure during submission propagates out of this
        // method, so later files are not sent and the browser is not opened.
        for (String strategyFileName : strategyFileNames) {
            remoteRunner.sendStrategyToBackTestServer(url, validUsername, validPassword, sourcesRootFolder, new FileSystemResource(strategyFileName));
            System.out.println("Strategy " + extractFilename(strategyFileName) + " submitted to " + url);
        }
        // The history page is opened only once, after all submissions, on the same base URL.
        openBrowser(url + "/users/backtestHistory.html");
    }

    /**
     * Both checked exceptions are rethrown unchecked, so a malformed URL or a browse failure ends
     * the remote run.
     */
    private void openBrowser(String uri) {
        try {
            desktop.browse(new URI(uri));
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each name is run through the single-file overload. That overload catches every Throwable, so
     * one failing strategy does not stop the later ones.
     */
    public void runLocal(List<String> strategyJavaNames, final boolean showResults) {
        checkStrategiesFileNames(strategyJavaNames);

        ListMaker.<String>with(strategyJavaNames).forEach(new Action<String>() {
            @Override
            public void execute(String from) {
                runLocal(from, showResults);
            }
        });
    }

    private void checkStrategiesFileNames(List<String> strategyFileNames) {
        // Fails fast when neither arguments nor the current directory yielded any strategy file.
        if(strategyFileNames.isEmpty()) {
            throw new IllegalArgumentException("A Strategy must be available in the current directory or specified in parameter. Run with -help for help");
        }
    }

    void runLocal(String strategyFileName, boolean showResults) {
        String name = extractFilename(strategyFileName);
        System.out.println("Now running Strategy " + name + ".");
        try {
            DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd_HH-mm-ss").withLocale(Locale.US);
            // For a strategy named Foo the results go to runningFolder/Foo/ followed by the start
            // time in yyyy-MM-dd_HH-mm-ss form. The time comes from the injected clock, so it can
            // be controlled.
            String resultsDir = runningFolder + "/" + name + "/" + format.print(time.getCurrentTimeMillis());
            Chrono chrono = new Chrono();
            // Runs with an empty list of optimization parameter values and no progress reporting.
            strategyRunner.run(strategyFileName, Lists.<OptimizationParameterValue>newArrayList(), resultsDir, ProgressCallback.NULL);
            System.out.println("Strategy " + name + " run. Results files in " + resultsDir);
            chrono.printTotalTime("Total time");
            // The viewer is opened only after a successful run; a failed run never reaches this
            // line.
            if(showResults) {
                strategyResultsView.showResults(resultsDir, name + " - BackTests Results");
            }
        } catch (Throwable t){
            // A message equal to the text "null" is treated like a missing one, and only the
            // strategy name is printed.
            if (t.getMessage() != null && !t.getMessage().equals("null")) {
                System.out.println("Could not run " + name + ": " + t.getClass().getSimpleName() + ": " + t.getMessage());
                t.printStackTrace(); //print useful info in java console
            } else {
                System.out.println("Could not run " + name);
                t.printStackTrace(); //print useful info in java console
            }
            if (t.getCause() != null) {
                // A cause with a usable message is printed through its toString, which includes
                // its class. Otherwise its stack trace is printed instead.
                if (t.getCause().getMessage() != null && !t.getCause().getMessage().equals("null")) {
                    System.out.println("due to " + t.getCause());
                } else {
                    t.getCause().printStackTrace(); //print useful info in java console
                }
            }
        }

    }

    private String extractFilename(String strategyFileName) {
        // Drops the directories and a trailing ".java", so "src/Foo.java" gives "Foo". A name such
        // as "Foo.txt" is returned unchanged.
        return StringUtils.removeEnd(new File(strategyFileName).getName(), ".java");
    }

    public static void main(String[] args) {
        modularMain(args, new MainStrategyRunnerModule());
    }

    /**
     * The steps run in this order: version check, injector creation, runner creation, argument
     * handling. The modules parameter lets callers replace the default bindings.
     */
    public static void modularMain(String[] args, Module... modules) {
        checkJavaVersion();
        Injector injector = createGuiceInjector(modules);
        MainStrategyRunner runner = createStrategyRunner(injector);
        runner.mainNonStatic(args);
    }

    public static MainStrategyRunner createStrategyRunner(Injector injector) {
        try {
            // log4j is configured before the runner is obtained, so logging during injection uses
            // the classpath log4j.properties.
            PropertyConfigurator.configure(new ClassPathResource("log4j.properties").getURL());
            return injector.getInstance(MainStrategyRunner.class);
        }
        catch (Throwable t) {
            // Any failure while configuring logging or injecting is wrapped with a hint that the
            // JVM may be incompatible.
            throw new RuntimeException("Error creating the strategy runner. You may have attempted to run it on an incompatible JVM." +
                    "\nSee our prerequisite at http://support.marketrunner.example/faqs/getting-started/download-marketrunner", t);
        }
    }

    private static Injector createGuiceInjector(Module... modules) {
        return Guice.createInjector(modules);
    }

    void mainNonStatic(String... args) {
        System.out.println("Running Market Runner version " + getMarketRunnerVersion());
        System.out.println("Running Java version : " + getJavaVersion() + " from " + getJavaVendor() + " located in " + System.getProperty("java.home"));
        MarketRunnerCmdLineParser parser = new MarketRunnerCmdLineParser(args);
        // Strategy names are gathered before the help check, so the current directory is scanned
        // even when help is requested. The first parser access here also triggers argument
        // parsing.
        List<String> strategies = findStrategyFileNames(parser);
        // Help takes precedence over a URL, and a URL selects remote submission over a local run.
        if(parser.isHelp()) {
            parser.printHelp();
        } else if(parser.isRemote()) {
            runRemote(parser.getUrl(), parser.getUsername(), parser.getPassword(), parser.getSourcesFolder(), strategies);
        } else {
            runLocal(strategies, parser.showResults());
        }
    }

    private static void checkJavaVersion() {
        String javaVersion = getJavaVersion();
        // Versions from Java 9 on ("9", "11.0.2") no longer start with "1." and are all newer than 1.6
        if (!javaVersion.startsWith("1."))
            return;
        // Builds a number from the first and third characters: "1.5.0_22" gives 1.5 and is
        // rejected, while "1.8.0_202" gives 1.8 and passes.
        float javaVersionAsFloat = Float.parseFloat(javaVersion.charAt(0) + "." + javaVersion.charAt(2));
        if (javaVersionAsFloat < 1.6)
            throw new RuntimeException("Java version " + javaVersion + " detected. Expected Java version 1.6 or newer");
    }

    private List<String> findStrategyFileNames(MarketRunnerCmdLineParser parser) {
        List<String> strategies = parser.getStrategyFileNames();
        // The current directory is scanned only when no strategy file names were given as
        // arguments.
        if(strategies.isEmpty()) {
            strategies = findLocalJavaFiles();
        }
        return strategies;
    }

    List<String> findLocalJavaFiles() {
        File currentDirectory = new File(".");
        List<String> fileNames = Lists.<String>newArrayList();
        // Only the current directory is listed, without recursion, and the returned paths keep the
        // "./" prefix of the directory, for example "./Foo.java".
        for (Object file : FileUtils.listFiles(currentDirectory, new String[]{"java"}, false)) {
            fileNames.add(((File) file).getPath());
        }
        return fileNames;
    }

    /**
     * Binds backtest implementations for market data, order execution, bar events, recording and
     * portfolio changes. The results folder is "results" under the working directory captured when
     * configure runs.
     */
    static class MainStrategyRunnerModule extends AbstractModule {
        protected void configure() {
            String workingDir = System.getProperty("user.dir");
            install(new BacktestRecordingModule());

            bind(FileAccessor.class).to(LocalFileAccessorImpl.class);
            bindConstant().annotatedWith(Names.named("runningMarketRunnerFolder")).to(workingDir + "/results");
            bind(MarketDataFileLocator.class).to(StandardMarketDataFileLocator.class);
            bind(MarketDataService.class).to(FileBasedCsvMarketDataService.class);
            bind(OrderExecutorFactory.class).to(BacktestOrderExecutorFactory.class);
            bind(BarEventProvider.class).to(BacktestBarEventProvider.class);
            bind(ResourceLoader.class).to(DefaultResourceLoader.class);
            bind(MasterRecorder.Factory.class).to(Key.get(StandardMasterRecorder.Factory.class, Backtest.class));
            bind(PortfolioExternalChangeProvider.Factory.class).to(BacktestPortfolioExternalChangeProvider.Factory.class);
            // Every request for a Supplier of Rates gets one that returns the NO_RATES instance.
            bind(new TypeLiteral<Supplier<Rates>>() {}).toInstance(Suppliers.<Rates>ofInstance(Rates.NO_RATES.INSTANCE));
        }
    }

    private static String getJavaVersion() {
        return System.getProperty("java.version");
    }

    private static String getJavaVendor() {
        return System.getProperty("java.vendor");
    }

    /**
     * Reads the "version" key from the Maven pom.properties packaged on the classpath. Any
     * failure, including a missing resource or key, yields "<not found>" instead of an exception.
     */
    String getMarketRunnerVersion() {
        try {
            Resource pomProperties = new ClassPathResource("META-INF/maven/com.soltanex/marketrunner-gui/pom.properties");
            InputStream inputStream = pomProperties.getInputStream();
            try {
                PropertyResourceBundle bundle = new PropertyResourceBundle(inputStream);
                return bundle.getString("version");
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
        } catch (Exception e) {
            return "<not found>";
        }
    }

}
