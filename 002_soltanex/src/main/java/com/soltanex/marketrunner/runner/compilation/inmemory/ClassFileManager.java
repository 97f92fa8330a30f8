package com.soltanex.marketrunner.runner.compilation.inmemory;

import com.google.common.collect.Maps;

import java.util.Map;

import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;

/**
 * A file manager implementation that stores code in memory
 */
public class ClassFileManager extends ForwardingJavaFileManager<JavaFileManager> {
    private final Map<String, InMemoryCompiledCode> compiledCodes = Maps.newHashMap();

    /**
     * @param standardManager the javax.tools.StandardJavaFileManager
     */
    public ClassFileManager(JavaFileManager standardManager) {
        super(standardManager);
    }

    /**
     * @return an in-memory file object receiving the compiled code of the class
     */
    @Override
    public JavaFileObject getJavaFileForOutput(Location location, String className,
            JavaFileObject.Kind kind, FileObject sibling) {
        InMemoryCompiledCode compiledCode = new InMemoryCompiledCode(className, kind);
        compiledCodes.put(className, compiledCode);
        return compiledCode;
    }

    /**
     * @param location the location of compiled classes
     * @return a class loader that loads code compiled by this manager
     */
    @Override
    public ClassLoader getClassLoader(Location location) {
        return new InMemoryClassLoader(compiledCodes);
    }
}
