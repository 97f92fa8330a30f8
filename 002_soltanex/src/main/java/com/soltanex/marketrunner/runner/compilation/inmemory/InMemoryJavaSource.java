package com.soltanex.marketrunner.runner.compilation.inmemory;

import java.net.URI;

import javax.tools.SimpleJavaFileObject;

/**
 * A Java source file held in memory, given to the compiler instead of a file on disk.
 */
public class InMemoryJavaSource extends SimpleJavaFileObject {
    private final String source;

    /**
     * @param className the fully qualified name of the class declared in the source
     * @param source the source code
     */
    public InMemoryJavaSource(String className, String source) {
        super(URI.create("string:///" + className.replace('.', '/') + Kind.SOURCE.extension), Kind.SOURCE);
        this.source = source;
    }

    @Override
    public CharSequence getCharContent(boolean ignoreEncodingErrors) {
        return source;
    }
}
