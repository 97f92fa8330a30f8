/*
 * Compiles the unzipped sources in memory and keeps the file manager that holds the bytecode,
 * together with the main class name. compileFrom reads the zip, obtains a compiler and compiles
 * through a ClassFileManager, throwing StrategyCompilationException when javac reports failure.
 * loadMainClass later asks that manager for a class loader over the compiled bytes.
 */
package com.soltanex.marketrunner.runner.compilation.sources;

import com.soltanex.marketrunner.runner.compilation.JavaCompilerSupplier;
import com.soltanex.marketrunner.runner.compilation.StrategyCompilationException;
import com.soltanex.marketrunner.runner.compilation.inmemory.ClassFileManager;
import com.google.common.base.Throwables;
import com.google.common.io.Closeables;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;

public class CompiledSources {
    private final JavaFileManager javaFileManager;
    private final String mainClassName;

    private CompiledSources(JavaFileManager fileManager, String mainClassName) {
        this.javaFileManager = fileManager;
        this.mainClassName = mainClassName;
    }

    /**
     * @param zip                  zipped sources
     * @param javaCompilerSupplier supplies the Java compiler to use
     * @return compiled sources
     */
    public static CompiledSources compileFrom(byte[] zip, JavaCompilerSupplier javaCompilerSupplier) {
        Sources sources = Sources.readFrom(zip);

        JavaCompiler compiler = javaCompilerSupplier.get();
        // The supplier returns null when neither the platform compiler nor tools.jar loading
        // works.
        if (compiler == null) throw new RuntimeException(
                "Could not compile strategy, as no compiler was found.\n"
                        + "Most likely cause is that you are using the Java Runtime Environment (JRE).\n"
                        + "Please use the Java Development Kit (JDK), version 1.6 or better, instead.");

        JavaFileManager fileManager =
                new ClassFileManager(compiler.getStandardFileManager(null, null, null));
        try {
            DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
            // A null writer sends extra compiler output to System.err, and the null options and
            // class names mean default settings.
            boolean success = compiler.getTask(null, fileManager, diagnostics, null, null, sources.getJavaFileObjects()).call();
            if (!success) {
                throw new StrategyCompilationException(diagnostics);
            }
            return new CompiledSources(fileManager, sources.getMainStrategyClassName());
        } catch (Throwable e) {
            // Only the compiled classes keep the file manager, so a failure releases it.
            Closeables.closeQuietly(fileManager);
            // propagate rethrows unchecked exceptions unchanged, including the
            // StrategyCompilationException above, and wraps checked ones.
            throw Throwables.propagate(e);
        }
    }

    @SuppressWarnings({"unchecked"})
    public <T extends Object> Class<T> loadMainClass() {
        try {
            // ClassFileManager builds a new loader on each call, so repeated calls define the
            // classes again and return distinct Class objects.
            return (Class<T>) javaFileManager.getClassLoader(null).loadClass(mainClassName);
        } catch (ClassNotFoundException e) {
            // This happens when the name read from the main file's source matches no class the
            // compilation produced.
            throw new RuntimeException("Unable to load class " + mainClassName, e);
        }
    }
}
