/*
 * Supplies a JavaCompiler, preferring the one the running platform provides and otherwise loading
 * javac from a tools.jar in the same directory as the jar holding this class. That directory comes
 * from asking the class loader for this class's own .class resource and parsing the resulting jar:
 * URL. When either lookup fails the result can be null, so callers must handle a missing compiler.
 */
package com.soltanex.marketrunner.runner.compilation;

import com.soltanex.util.misc.RegexUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.base.Supplier;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.apache.commons.lang.StringUtils;

public class JavaCompilerSupplier implements Supplier<JavaCompiler> {
    @Override
    public JavaCompiler get() {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler != null) {
            return compiler;
        }
        // ToolProvider returns null when the running Java has no compiler, as in a plain runtime,
        // so look beside the application jar instead.
        return getNonLocalJDKCompiler();
    }

    private JavaCompiler getNonLocalJDKCompiler() {
        String libsLocation = getMarketRunnerJarPath();
        try {
            File file = new File(libsLocation, "tools.jar");
            URL[] urls = new URL[] {file.toURI().toURL()};
            ClassLoader cl = URLClassLoader.newInstance(urls);
            cl.setPackageAssertionStatus("com.sun.tools.javac", true);
            // Passing false delays class initialization until newInstance, which needs the public
            // no-argument constructor.
            return (JavaCompiler) Class.forName("com.sun.tools.javac.api.JavacTool", false, cl)
                    .newInstance();
        } catch (Exception e) {
            // Any exception while building the URL, loading or instantiating the class is reported
            // here and turned into null rather than propagated.
            System.out.println("WARNING : Unable to locate java compiler from tools.jar in : "
                    + libsLocation);
            return null;
        }
    }

    private String getMarketRunnerJarPath() {
        // For example, com/soltanex/marketrunner/runner/compilation/JavaCompilerSupplier.class.
        String classLocation = this.getClass().getName().replace('.', '/') + ".class";
        URL location = this.getClass().getClassLoader().getResource(classLocation);
        return getMarketRunnerJarPathFromURL(location, File.separatorChar);
    }

    @VisibleForTesting
    protected static String getMarketRunnerJarPathFromURL(URL location, char separatorChar) {
        if (null != location) {
            // The pattern's first group is the jar's directory: for
            // "jar:file:/opt/app/lib/runner.jar!/x/Y.class" it is "/opt/app/lib".
            String jarPath = RegexUtils.findFirstMatch(location.toString(),
                    "^jar:file:(.*)/(.*)!.*$");
            if (null != jarPath) {
                try {
                    // Separators are swapped before percent-decoding, so "/C:/My%20Apps" with a
                    // backslash separator becomes "\C:\My Apps" and then "C:\My Apps".
                    return StringUtils.removeStart(
                            URLDecoder.decode(jarPath.replace('/', separatorChar),
                                    Charsets.UTF_8.name()), "\\");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this branch is not
                    // expected to run.
                    return null;
                }
            }
        }

        // A missing resource or a location that is not a jar: URL, such as a classes directory,
        // yields null.
        return null;
    }
}
