/*
 * Wires a Guice injector for backtests that read market data files from the local disk. Recording
 * bindings come from the installed BacktestRecordingModule, and each service interface is mapped
 * to its file-based or backtest implementation. Tests such as FileBasedCsvMarketDataServiceTest
 * build an injector from it and ask it for MarketDataService.
 */
package com.soltanex.marketrunner;

import com.soltanex.marketData.csv.MarketDataService;
import com.soltanex.marketData.endofday.Rates;
import com.soltanex.marketrunner.marketData.FileBasedCsvMarketDataService;
import com.soltanex.marketrunner.marketData.MarketDataFileLocator;
import com.soltanex.marketrunner.marketData.StandardMarketDataFileLocator;
import com.soltanex.marketrunner.recorders.Backtest;
import com.soltanex.marketrunner.recorders.BacktestRecordingModule;
import com.soltanex.marketrunner.recorders.MasterRecorder;
import com.soltanex.marketrunner.recorders.PortfolioExternalChangeProvider;
import com.soltanex.marketrunner.recorders.StandardMasterRecorder;
import com.soltanex.marketrunner.runner.OrderExecutorFactory;
import com.soltanex.marketrunner.runner.backtest.BacktestBarEventProvider;
import com.soltanex.marketrunner.runner.backtest.BacktestOrderExecutorFactory;
import com.soltanex.marketrunner.runner.backtest.BacktestPortfolioExternalChangeProvider;
import com.soltanex.marketrunner.runner.events.BarEventProvider;
import com.soltanex.util.io.FileAccessor;
import com.soltanex.util.io.LocalFileAccessorImpl;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.ResourceLoader;

/**
 * The backtest bindings of the command-line program's module, for core tests.
 */
public class BacktestTestModule extends AbstractModule {
    @Override
    protected void configure() {
        install(new BacktestRecordingModule());
        bind(FileAccessor.class).to(LocalFileAccessorImpl.class);
        bind(MarketDataFileLocator.class).to(StandardMarketDataFileLocator.class);
        // FileBasedCsvMarketDataService reads the files that the locator bound above finds, which
        // the tests point at a folder through a system property.
        bind(MarketDataService.class).to(FileBasedCsvMarketDataService.class);
        bind(OrderExecutorFactory.class).to(BacktestOrderExecutorFactory.class);
        bind(BarEventProvider.class).to(BacktestBarEventProvider.class);
        bind(ResourceLoader.class).to(DefaultResourceLoader.class);
        // Guice makes no just-in-time binding for an annotated key, so the injector fails to build
        // unless some module, such as the one installed above, binds
        // StandardMarketDataFileLocator's Backtest-annotated factory key.
        bind(MasterRecorder.Factory.class).to(Key.get(StandardMasterRecorder.Factory.class, Backtest.class));
        bind(PortfolioExternalChangeProvider.Factory.class).to(BacktestPortfolioExternalChangeProvider.Factory.class);
        // Supplier<Rates> is a generic type, so a TypeLiteral names it; the fixed supplier always
        // hands out Rates.NO_RATES.INSTANCE.
        bind(new TypeLiteral<Supplier<Rates>>() {}).toInstance(Suppliers.<Rates>ofInstance(Rates.NO_RATES.INSTANCE));
    }
}
