package com.soltanex.marketrunner.runner.compilation.inmemory;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;

import javax.tools.SimpleJavaFileObject;

/**
 * A compiled class held in memory: the compiler writes its bytes here, the class loader reads them.
 */
class InMemoryCompiledCode extends SimpleJavaFileObject {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    /**
     * @param className the fully qualified name of the compiled class
     * @param kind the kind of file the compiler writes (a class file)
     */
    InMemoryCompiledCode(String className, Kind kind) {
        super(URI.create("bytes:///" + className.replace('.', '/') + kind.extension), kind);
    }

    @Override
    public OutputStream openOutputStream() {
        return bytes;
    }

    /**
     * @return the bytes the compiler wrote
     */
    byte[] getCompiledCode() {
        return bytes.toByteArray();
    }
}
