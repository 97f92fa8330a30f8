/*
 * Runs MainStrategyRunner's modular entry point with its real module while capturing System.out
 * and pointing user.dir at a temporary folder. The tests check three cases: the help text, a
 * headless run over several strategy sources, and the refusal when no source is found. Every test
 * depends on run restoring the stream and the property, even when the entry point throws.
 */
package com.soltanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line jobs through main()'s own wiring.
 */
public class MainStrategyRunnerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs as main() does, results under the temp folder; returns what it printed. */
    private String run(String... args) {
        // Saved so the finally block can restore them; otherwise later tests would see the
        // temporary folder as the working directory and lose console output.
        String userDir = System.getProperty("user.dir");
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setProperty("user.dir", tmp.getRoot().getPath());
        // Autoflush is on, so everything printed is already in the buffer when it is read.
        System.setOut(new PrintStream(captured, true));
        try {
            // An exception thrown here reaches the caller after the restore, which
            // noStrategyFileIsRefused relies on.
            MainStrategyRunner.modularMain(args, new MainStrategyRunner.MainStrategyRunnerModule());
        } finally {
            System.setOut(out);
            System.setProperty("user.dir", userDir);
        }
        return captured.toString();
    }

    private String strategy(String name, String source) throws Exception {
        FileUtils.writeStringToFile(new File(tmp.getRoot(), name + ".java"), source);
        // This path is what gets passed to run as a strategy file argument.
        return tmp.getRoot() + "/" + name + ".java";
    }

    @Test
    public void helpPrintsTheOptionsAndWinsOverUrl() {
        // -help comes first, alongside -url and a file, and the test expects usage text with
        // nothing submitted.
        String out = run("-help", "-url", "http://localhost:1", "A.java");
        assertTrue(out, out.contains("usage: java -jar marketRunner.jar [options] [Strategy1.java Strategy2.java...]"));
        // Each option must start a line after two spaces of indent and be followed by a space.
        for (String option : new String[] {"-headless ", "-help ", "-p <arg> ", "-sources <arg> ", "-u <arg> ", "-url <arg> "}) {
            assertTrue(out, out.contains("\n  " + option));
        }
        assertFalse(out.contains("submitted"));
    }

    @Test
    public void headlessRunRecordsEachStrategyAndGoesOnAfterAFailure() throws Exception {
        // The working directory is the module folder, as under Maven.
        String example = strategy("MovingAverageCross", FileUtils.readFileToString(new File("../examples/MovingAverageCross.java")));
        // A syntax error, so this source cannot compile; the run must report it and carry on.
        String broken = strategy("Broken", "public class Broken extends com.soltanex.marketrunner.strategies.AbstractStrategy { int x = ; }");
        // Buys one contract of the crude oil future on each close while it holds no position, so
        // its run produces orders.
        String other = strategy("Other", "import com.soltanex.marketData.instruments.Futures;\n"
            + "@com.soltanex.marketrunner.strategies.Instruments(futures = Futures.CRUDE_OIL)\n"
            + "public class Other extends com.soltanex.marketrunner.strategies.AbstractStrategy {\n"
            + "  public void onClose(com.soltanex.marketData.prices.Bar bar) { if (!hasPosition()) buy(1, \"in\"); }\n}");

        String out = run("-headless", example, broken, other);

        assertTrue(out, out.contains("Could not run Broken"));
        for (String name : new String[] {"MovingAverageCross", "Other"}) {
            assertTrue(out, out.contains("Strategy " + name + " run. Results files in "));
            // Exactly one run folder per strategy, named with a date and time stamp, and holding
            // Orders.csv.
            File[] runs = new File(tmp.getRoot(), "results/" + name).listFiles();
            assertEquals(1, runs.length);
            assertTrue(runs[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d"));
            assertTrue(new File(runs[0], "Orders.csv").isFile());
        }
        // The failure is reported before Other starts, which shows the run goes on to the next
        // strategy after one fails.
        assertTrue(out, out.indexOf("Could not run Broken") < out.indexOf("Now running Strategy Other"));
    }

    @Test
    public void noStrategyFileIsRefused() {
        // Without file arguments the working directory is scanned: it must hold no .java file.
        assumeTrue(FileUtils.listFiles(new File("."), new String[] {"java"}, false).isEmpty());
        try {
            // fail is reached only if the run returns without throwing.
            run("-headless");
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("A Strategy must be available in the current directory"));
        }
    }
}
