/*
 * Compiles strategy source into a loadable class, caching the compiled result per zip byte array.
 * A single source resource is zipped under one entry name and then follows the same path as a
 * caller-supplied zip. The cache compiles on first lookup, and each call then loads the main class
 * from the cached result.
 */
package com.soltanex.marketrunner.runner.compilation;

import com.soltanex.marketrunner.runner.compilation.sources.CompiledSources;
import com.soltanex.util.io.ResourceUtils;
import com.soltanex.util.io.UncategorizedIOException;
import com.soltanex.util.io.ZipUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Throwables;
import com.google.common.collect.ComputationException;
import com.google.common.collect.MapMaker;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.springframework.core.io.Resource;

public class StrategyCompiler {
    /**
     * Sources rejects any strategy whose package name starts with this text.
     */
    public static final String FORBIDDEN_PACKAGE = "com.soltanex";
    private final Map<byte[], CompiledSources> cache;

    @Inject
    public StrategyCompiler(final JavaCompilerSupplier javaCompilerSupplier) {
        this(javaCompilerSupplier, 1, TimeUnit.MINUTES);
    }

    @VisibleForTesting
    StrategyCompiler(final JavaCompilerSupplier javaCompilerSupplier, long expiryDelay,
            TimeUnit expiryDelayUnit) {
        // Entries expire after the delay, one minute by default, and soft references let the
        // garbage collector drop them earlier. A dropped or expired entry is compiled again on the
        // next lookup.
        cache = new MapMaker().softKeys().softValues()
                .expiration(expiryDelay, expiryDelayUnit)
                .makeComputingMap(new Function<byte[], CompiledSources>() {
                    @Override
                    public CompiledSources apply(final byte[] zip) {
                        return CompiledSources.compileFrom(zip, javaCompilerSupplier);
                    }
                });
    }

    public <T extends Object> Class<T> compile(Resource strategySourceFile) {
        try {
            String source = ResourceUtils.toString(strategySourceFile);
            // With a single entry, Sources treats it as the main file, so the entry name only
            // needs to end in .java.
            byte[] zip = ZipUtils.zip(source, "mainSource.java");
            return compile(zip);
        } catch (IOException e) {
            throw new UncategorizedIOException("Unable to zip strategy", e);
        }
    }

    @SuppressWarnings({"unchecked"})
    public <T extends Object> Class<T> compile(byte[] zip) {
        try {
            return cache.get(zip).loadMainClass();
        } catch (ComputationException e) {
            // The computing map wraps compilation failures such as StrategyCompilationException in
            // ComputationException. Unwrapping rethrows the original, and checked causes are
            // wrapped in RuntimeException.
            throw Throwables.propagate(e.getCause());
        }
    }

}
