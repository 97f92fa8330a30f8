/*
 * Loads classes from bytecode held in a map keyed by binary class name, and refuses requests for
 * Thread or any name containing java.security. Requests go through the parent-first loadClass, and
 * only names the parent cannot resolve reach findClass, which defines them from the map.
 */
package com.soltanex.marketrunner.runner.compilation.inmemory;

import java.security.SecureClassLoader;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * A ClassLoader that can load classes defined in memory.
 */
class InMemoryClassLoader extends SecureClassLoader {
    /**
     * Held by reference, so entries added to the caller's map after construction are still found.
     */
    private final Map<String, InMemoryCompiledCode> compiledCode;

    /**
     * @param compiledCode the code compiled by the Java compiler, to be loaded
     */
    InMemoryClassLoader(Map<String, InMemoryCompiledCode> compiledCode) {
        this.compiledCode = compiledCode;
    }

    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve)
            throws ClassNotFoundException {
        // These checks run before delegation, so the names are refused even though the parent
        // could load them; Thread is matched by exact name only.
        if (name.equals("java.lang.Thread")) {
            throw new RuntimeException("You are not allowed to use threads in a strategy");
        }
        if (name.contains("java.security")) {
            throw new RuntimeException("You are not allowed to use java.security in a strategy");
        }
        return super.loadClass(name, resolve);
    }

    @Override
    protected Class<?> findClass(String className) throws ClassNotFoundException {
        Class<?> clazz = defineClass(className);

        // For "a.b.Strategy" this defines package "a.b" with no manifest data, so getPackage() is
        // non-null for qualified classes loaded here.
        if (clazz.getPackage() == null && className.contains(".")) {
            String packageName = StringUtils.substringBeforeLast(className, ".");
            definePackage(packageName, null, null, null, null, null, null, null);
        }
        return clazz;
    }

    private Class<?> defineClass(final String className) throws ClassFormatError, ClassNotFoundException {
        if (!compiledCode.containsKey(className)) {
            // ClassNotFoundException here propagates out of loadClass for names neither the parent
            // nor the map knows.
            throw new ClassNotFoundException(className);
        }
        byte[] bytes = compiledCode.get(className).getCompiledCode();
        return super.defineClass(className, bytes, 0, bytes.length);
    }
}
