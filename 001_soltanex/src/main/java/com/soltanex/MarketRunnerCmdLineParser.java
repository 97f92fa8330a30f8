/*
 * Wraps Apache Commons CLI to turn runner arguments into typed queries: help, remote URL,
 * credentials, sources folder, headless mode, and the remaining arguments as strategy file names.
 * Parsing happens lazily on the first query, and its result is cached for all later ones.
 */
package com.soltanex;

import java.io.PrintWriter;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * Must not be shared across threads, because the lazily filled command line is not guarded.
 */
public class MarketRunnerCmdLineParser {

    private static final String USERNAME_OPTION = "u";
    private static final String PASSWORD_OPTION = "p";
    private static final String NO_VIEWER_OPTION = "headless";
    private static final String URL_OPTION = "url";
    private static final String SOURCES_OPTION = "sources";
    private static final String HELP_OPTION = "help";

    private final String[] args;
    private CommandLine cmd;

    public MarketRunnerCmdLineParser(String... args) {
        this.args = args;
    }

    public void printHelp() {
        PrintWriter console = new PrintWriter(System.out);
        new HelpFormatter().printHelp(console, 80, "java -jar marketRunner.jar [options] [Strategy1.java Strategy2.java...]", "options :", createOptions(), 2, 1, null, false);
        console.flush();
    }

    public boolean isRemote() {
        return getCommandLine().hasOption(URL_OPTION);
    }

    /**
     * The results viewer is shown unless the headless flag is present.
     */
    public boolean showResults() {
        return ! getCommandLine().hasOption(NO_VIEWER_OPTION);
    }

    public String getUsername() {
        return getCommandLine().getOptionValue(USERNAME_OPTION);
    }

    public String getPassword() {
        return getCommandLine().getOptionValue(PASSWORD_OPTION);
    }

    public String getUrl() {
        return getCommandLine().getOptionValue(URL_OPTION);
    }

    public String getSourcesFolder() {
        return getCommandLine().getOptionValue(SOURCES_OPTION);
    }

    @SuppressWarnings("unchecked")
    public List<String> getStrategyFileNames() {
        // Returns the non-option arguments left after parsing, in command-line order.
        return getCommandLine().getArgList();
    }

    public boolean isHelp() {
        return getCommandLine().hasOption(HELP_OPTION);
    }

    private Options createOptions() {
        return new Options()
            .addOption(USERNAME_OPTION, true, "Username for submits to tradewise server")
            .addOption(PASSWORD_OPTION, true, "Password for submits to tradewise server")
            .addOption(URL_OPTION, true, "Submit the strategy using this URL to tradewise server")
            .addOption(SOURCES_OPTION, true, "Root folder for java sources sent to tradewise server")
            .addOption(NO_VIEWER_OPTION, false, "Do not run Strategy result viewer on backtest completion")
            .addOption(HELP_OPTION, false, "Print this message");
    }

    private CommandLine getCommandLine() {
        // Parsing runs once per instance, and later calls reuse the stored result.
        if(null == cmd) {
            try {
                cmd = new PosixParser().parse(createOptions(), args);
            } catch (ParseException e) {
                // On invalid arguments the usage text is printed first, then the parse error is
                // rethrown unchecked and stops the caller.
                printHelp();
                throw new RuntimeException(e);
            }
        }
        return cmd;
    }

}
