/*
 * Checks command-line submission of strategy sources to a backtest server. Once for the class,
 * ../stubs/BacktestServer.java is launched as a separate Java process for one known user, and its
 * URL is read from its first output line. Each test drives MainStrategyRunner.mainNonStatic
 * through submit(). submit() takes the real StrategyRemoteRunner from the program's Guice module,
 * but swaps in a console that records prompts and answers with the known credentials, and a
 * desktop that records URIs instead of opening them. Tests then check the printed text, the
 * prompts, the browsed pages, the refusals thrown as RuntimeException, and the server's history
 * page listing each submission received.
 */
package com.soltanex;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soltanex.marketrunner.runner.StrategyRemoteRunner;
import com.soltanex.util.io.SystemConsole;
import com.google.common.collect.Lists;
import com.google.inject.Guice;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URI;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Remote submission through MainStrategyRunner with the program's wiring, the test's own
 * console and desktop, against the stand-in backtest server ../stubs/BacktestServer.java.
 */
public class RemoteSubmissionTest {

    /**
     * The only account the server is started with; the console below answers with these same
     * values.
     */
    private static final String USER = "alice";
    private static final String PASSWORD = "secret";
    // The working directory is the module folder, as under Maven.
    private static final String EXAMPLE = "../examples/MovingAverageCross.java";
    /**
     * Shared by every test of the class: started once before them and destroyed after them.
     */
    private static Process server;
    private static String url;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test, so these records and the console flag start fresh
     * every time; prompts keeps each prompt text in the order asked.
     */
    private final List<String> prompts = Lists.newArrayList();
    private final List<URI> browsed = Lists.newArrayList();
    /**
     * Set to false to make the runner see no interactive console.
     */
    private boolean consoleAvailable = true;

    @BeforeClass
    public static void startServer() throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        // The port argument is 0, and the real port is read back from the output. Merging stderr
        // means a startup error becomes the first line read, and the assertion then shows it.
        server = new ProcessBuilder(java, "../stubs/BacktestServer.java", "0", USER, PASSWORD).redirectErrorStream(true).start();
        // Blocks until the server prints its first line, so no test starts before it listens.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue(line, line.startsWith("Backtest server stand-in listening on port "));
        // The port is the last space-separated word of that line.
        url = "http://localhost:" + StringUtils.substringAfterLast(line, " ");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /** Runs the command line as main() would, with this test's console and desktop; returns what it printed. */
    private String submit(String... args) {
        // readLine always answers USER and readPassword always answers PASSWORD, each recording
        // its prompt, so a prompted run still sends valid credentials.
        SystemConsole console = new SystemConsole() {
            public boolean isAvailable() {
                return consoleAvailable;
            }
            public String readLine(String prompt) {
                prompts.add(prompt);
                return USER;
            }
            public String readPassword(String prompt) {
                prompts.add(prompt);
                return PASSWORD;
            }
        };
        // Records the URI instead of opening a browser, so tests can check which page a successful
        // run would show.
        SystemDesktop desktop = new SystemDesktop() {
            public void browse(URI uri) {
                browsed.add(uri);
            }
        };
        // Only the remote runner, console and desktop are given to MainStrategyRunner; its other
        // arguments are null.
        StrategyRemoteRunner remoteRunner = Guice.createInjector(new MainStrategyRunner.MainStrategyRunnerModule()).getInstance(StrategyRemoteRunner.class);
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush pushes every println into the buffer, which is returned as the run's output.
        System.setOut(new PrintStream(captured, true));
        try {
            new MainStrategyRunner(null, null, null, remoteRunner, console, desktop, null).mainNonStatic(args);
        } finally {
            // Restored in finally, so a refused submission does not leave later output captured.
            System.setOut(out);
        }
        return captured.toString();
    }

    /**
     * Passes only if submit throws a RuntimeException with exactly this message. fail throws an
     * AssertionError, which is an Error, so the catch below does not swallow an accepted run.
     */
    private void assertRefused(String message, String... args) {
        try {
            submit(args);
            fail("accepted: " + message);
        } catch (RuntimeException e) {
            assertEquals(message, e.getMessage());
        }
    }

    /**
     * Writes the source under the per-test temporary folder, creating parent directories as
     * needed, and returns the path to pass on the command line.
     */
    private String file(String path, String source) throws Exception {
        File file = new File(tmp.getRoot(), path);
        FileUtils.writeStringToFile(file, source);
        return file.getPath();
    }

    /** The history page's row for the submission whose zip holds the given entry. */
    private String historyRow(String entry) throws Exception {
        // Fetches the page again on each call and returns its first line containing the entry.
        // Callers pass delimited entries such as >FastCross.java<, so one name does not match
        // inside another.
        String page = IOUtils.toString(new URI(url + "/users/backtestHistory.html").toURL().openStream());
        for (String row : page.split("\n")) {
            if (row.contains(entry)) {
                return row;
            }
        }
        throw new AssertionError(entry + " not in " + page);
    }

    @Test
    public void submitsEachStrategyThenOpensTheHistoryPage() throws Exception {
        // A second strategy: the example's source with MovingAverageCross renamed everywhere, so
        // the class name still matches its new file name.
        String other = file("FastCross.java", FileUtils.readFileToString(new File(EXAMPLE)).replace("MovingAverageCross", "FastCross"));

        String out = submit("-url", url, "-u", USER, "-p", PASSWORD, EXAMPLE, other);

        // (?s) lets .* span lines; the pattern needs both confirmation lines, in the order the
        // files were given.
        assertTrue(out, out.matches("(?s).*Strategy MovingAverageCross submitted to " + url + "\n.*Strategy FastCross submitted to " + url + "\n.*"));
        // One history page is browsed for the whole run, not one per file.
        assertEquals(asList(new URI(url + "/users/backtestHistory.html")), browsed);
        assertTrue(historyRow(">FastCross.java<").matches("<tr><td>\\d+</td><td>alice</td><td>FastCross.java</td></tr>"));
    }

    @Test
    public void missingCredentialsArePromptedAndAPasswordNeedsAUser() {
        // Neither -u nor -p is given, so both are prompted, username first.
        submit("-url", url, EXAMPLE);
        assertEquals(asList("Username : ", "Password : "), prompts);
        prompts.clear();
        submit("-url", url, "-u", USER, EXAMPLE);
        assertEquals(asList("Password : "), prompts);
        // Each of the two prompted runs succeeded and browsed the history page once.
        assertEquals(2, browsed.size());

        prompts.clear();
        // A password without a username is refused before any prompt is shown.
        assertRefused("Password provided but no username!", "-url", url, "-p", PASSWORD, EXAMPLE);
        assertTrue(prompts.isEmpty());
        consoleAvailable = false;
        // Without a console, missing credentials cannot be prompted for, so they are refused.
        assertRefused("User and Password should be provided as command line args when not running from execution console", "-url", url, EXAMPLE);
    }

    @Test
    public void aWrongPasswordIsNotAuthorized() {
        // The server's rejection becomes a refusal, and nothing is browsed.
        assertRefused("submit request not authorized with provided login/password", "-url", url, "-u", USER, "-p", "wrong", EXAMPLE);
        assertTrue(browsed.isEmpty());
    }

    @Test
    public void theClassNameMustMatchTheFileName() throws Exception {
        // The source declares class Other inside Named.java.
        String named = file("Named.java", "public class Other extends com.soltanex.marketrunner.strategies.AbstractStrategy {}");
        assertRefused("Strategy class name Other must match java file name Named.java", "-url", url, "-u", USER, "-p", PASSWORD, named);
    }

    @Test
    public void sourcesFolderSendsEveryJavaFileAndNamesTheMainOne() throws Exception {
        file("src/strategies/Helper.java", "package strategies;\nclass Helper { static int length() { return 7; } }");
        // Only .java files are expected to be sent; this text file checks that other files are
        // left out.
        file("src/notes.txt", "not sent");
        // The main strategy uses Helper, so it needs the folder's other sources; its own path is
        // passed separately from -sources.
        String main = file("src/strategies/SourcesMain.java", "package strategies;\n"
            + "@com.soltanex.marketrunner.strategies.Instruments(futures = com.soltanex.marketData.instruments.Futures.CRUDE_OIL)\n"
            + "public class SourcesMain extends com.soltanex.marketrunner.strategies.AbstractStrategy { int length = Helper.length(); }");

        submit("-url", url, "-u", USER, "-p", PASSWORD, "-sources", new File(tmp.getRoot(), "src").getPath(), main);

        String row = historyRow("SourcesMain");
        // Entries are paths relative to the sources folder, and .meta-inf names the main one.
        // Turning <td> into a space makes each cell start with a space, and the trailing < marks
        // the last cell's end.
        for (String entry : new String[] {" strategies/Helper.java", " strategies/SourcesMain.java", " .meta-inf=strategies/SourcesMain.java<"}) {
            assertTrue(row, row.replace("<td>", " ").contains(entry));
        }
        assertFalse(row, row.contains("notes.txt"));
    }

    @Test
    public void anUnreachableServerIsNamed() throws Exception {
        // Binds a free port and then closes it, giving a local URL where nothing listens.
        ServerSocket socket = new ServerSocket(0);
        String closed = "http://localhost:" + socket.getLocalPort();
        socket.close();
        assertRefused("ERROR : Impossible to connect to " + closed + ". Check that port number is valid", "-url", closed, "-u", USER, "-p", PASSWORD, EXAMPLE);
        // The .invalid top-level domain never resolves, so the host is reported as unknown.
        assertRefused("ERROR : Unknown host :http://unknown-host.invalid", "-url", "http://unknown-host.invalid", "-u", USER, "-p", PASSWORD, EXAMPLE);
        assertTrue(browsed.isEmpty());
    }
}
