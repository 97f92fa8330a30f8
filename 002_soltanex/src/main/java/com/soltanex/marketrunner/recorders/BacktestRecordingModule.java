/*
 * Guice private module for back-test recording: it wires the recorder factories and exposes only
 * the Backtest-annotated StandardMasterRecorder.Factory. Everything else bound here stays internal
 * to the module.
 */
package com.soltanex.marketrunner.recorders;

import com.soltanex.util.io.FileAccessor;
import com.google.inject.PrivateModule;
import com.google.inject.Provides;

/**
 * Provides common bindings for the configurable recording device of a back test run.
 *
 */
public class BacktestRecordingModule extends PrivateModule {

    @Override
    protected void configure() {
        // Portfolio recording is switched off here, because every PortfolioRecorder made by this
        // factory discards its input.
        bind(PortfolioRecorder.Factory.class).toInstance(PortfolioRecorder.Factory.NULL_FACTORY);
        bind(StrategyRecorderFactory.Factory.class).to(StrategyRecorderFactoryImpl.Factory.class);
        bind(StandardMasterRecorder.Factory.class).annotatedWith(Backtest.class).to(
                StandardMasterRecorder.Factory.class);
        expose(StandardMasterRecorder.Factory.class).annotatedWith(Backtest.class);
    }

    @Provides
    protected RecorderFactory create(FileAccessor fileAccessor) {
        // Files are not flushed after each line.
        return new RecorderFactory(fileAccessor, false);
    }
}
