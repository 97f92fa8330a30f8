package com.soltanex.marketrunner;

import com.soltanex.grid.worker.execution.progress.ProgressCallback;
import com.soltanex.marketrunner.runner.StrategyRunner;
import com.soltanex.marketrunner.runner.optimizer.OptimizationParameterValue;
import com.soltanex.util.io.ZipUtils;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.google.inject.Guice;
import com.google.inject.Module;

import java.io.File;
import java.util.List;

/**
 * Runs a strategy source the way a grid worker does (zipped, through StrategyRunner) and reads back
 * the files the run writes.
 */
public final class BacktestRuns {

    /** The property that StandardMarketDataFileLocator reads the market data folder from. */
    private static final String MARKET_DATA_PATH = "marketRunner.marketData.path";

    private BacktestRuns() {
    }

    /**
     * @param dataFolder the market data folder for this run, or null for the shipped data
     */
    public static void run(Module module, String source, String fileName, List<OptimizationParameterValue> parameters,
                           File dataFolder, File results) throws Exception {
        String old = System.getProperty(MARKET_DATA_PATH);
        if (dataFolder != null) {
            System.setProperty(MARKET_DATA_PATH, dataFolder.getPath());
        }
        try {
            Guice.createInjector(module).getInstance(StrategyRunner.class).run(ZipUtils.zip(source, fileName),
                    parameters, results.getPath(), ProgressCallback.NULL);
        } finally {
            if (old == null) {
                System.clearProperty(MARKET_DATA_PATH);
            } else {
                System.setProperty(MARKET_DATA_PATH, old);
            }
        }
    }

    /** The given ';'-separated columns of each line after the header, joined with ';'. */
    public static List<String> columns(File file, int... indexes) throws Exception {
        List<String> lines = Files.readLines(file, Charsets.UTF_8);
        List<String> result = Lists.newArrayList();
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split(";", -1);
            List<String> picked = Lists.newArrayList();
            for (int index : indexes) {
                picked.add(values[index]);
            }
            result.add(Joiner.on(';').join(picked));
        }
        return result;
    }
}
