package com.soltanex.marketrunner.runner.compilation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.soltanex.marketrunner.BacktestTestModule;
import com.soltanex.util.io.ZipUtils;
import com.google.inject.Guice;

import org.junit.Test;

/**
 * A strategy that does not compile fails with the first error, named after its class and line.
 */
public class StrategyCompilationErrorTest {
    @Test
    public void reportsTheFirstErrorWithClassAndLine() throws Exception {
        String source = "public class Broken {\n"
                + "    int a = 1\n"
                + "    int b = \"x\";\n"
                + "}\n";
        StrategyCompiler compiler = Guice.createInjector(new BacktestTestModule()).getInstance(StrategyCompiler.class);
        try {
            compiler.compile(ZipUtils.zip(source, "Broken.java"));
            // Reached only if compile returns normally, which counts as a failure.
            fail();
        } catch (StrategyCompilationException e) {
            assertEquals("Broken: Compilation error on line 2: ';' expected", e.getMessage());
            assertEquals("Compilation error on line 2: ';' expected", e.getClassErrors().get("Broken").iterator().next());
            // Every error is tied to the class Broken, so none is left unidentified.
            assertEquals(0, e.getUnidentifiedErrors().size());
        }
    }
}
