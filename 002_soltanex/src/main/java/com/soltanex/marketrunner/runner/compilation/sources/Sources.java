/*
 * Turns a zip of strategy files into compiler inputs and the fully qualified name of the main
 * strategy class. Every entry is read as UTF-8 text, and entries ending in ".java" become
 * in-memory sources named from their own package and class declarations. The main file is the only
 * entry when there is one; otherwise it is the file named in the ".meta-inf" entry. Its class name
 * is derived the same way, so a forbidden package or a missing class declaration fails the whole
 * read.
 */
package com.soltanex.marketrunner.runner.compilation.sources;

import com.soltanex.marketrunner.runner.compilation.StrategyCompiler;
import com.soltanex.marketrunner.runner.compilation.StrategySourceHelper;
import com.soltanex.marketrunner.runner.compilation.inmemory.InMemoryJavaSource;
import com.soltanex.util.io.ZipUtils;
import com.soltanex.util.predicates.StringPredicates;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.tools.JavaFileObject;

import org.apache.commons.lang.StringUtils;

public class Sources {
    private final List<JavaFileObject> javaFileObjects;
    private final String mainStrategyClassName;

    private Sources(List<JavaFileObject> javaFileObjects, String mainStrategyClassName) {
        this.javaFileObjects = javaFileObjects;
        this.mainStrategyClassName = mainStrategyClassName;
    }

    public List<JavaFileObject> getJavaFileObjects() {
        return javaFileObjects;
    }

    public String getMainStrategyClassName() {
        return mainStrategyClassName;
    }

    public static Sources readFrom(byte[] zip) {
        try {
            Map<String, String> files = ZipUtils.readEntriesAsMap(zip, StringPredicates.any(), Charsets.UTF_8);
            // An empty zip would leave no main file to select.
            Preconditions.checkArgument(!files.isEmpty(), "Zip content is empty");
            // findJavaObjects runs first, so a bad .java entry fails before the main file is
            // checked.
            return new Sources(findJavaObjects(files), findMainStrategyClassName(files));

        } catch (IOException e) {
            throw new RuntimeException("could not read zipped strategy code", e);
        }
    }

    private static String findMainStrategyClassName(Map<String, String> files) {
        // With entries "a/Main.java", "a/Util.java" and ".meta-inf" holding "Main.java", the text
        // "Main.java" becomes the suffix to match.
        String mainFile = files.size() == 1
                ? files.keySet().iterator().next()
                : files.get(".meta-inf");

        Preconditions.checkArgument(mainFile != null, "zipped sources contains more than one file "
                + "and does not contain .meta-inf with the name of the main strategy");

        // Matching is by suffix, so "Main.java" would match both "a/Main.java" and
        // "b/OtherMain.java", and two matches fail the check below.
        Map<String, String> mainClassFile =
                Maps.filterKeys(files, StringPredicates.endsWith(mainFile));

        Preconditions.checkArgument(mainClassFile.size() == 1,
                "Unable to find file specified as main strategy file " + mainFile);

        // The main class name comes from the file's content, not from its entry name.
        return getFullyQualifiedClassName(Iterables.get(mainClassFile.values(), 0));
    }

    private static List<JavaFileObject> findJavaObjects(Map<String, String> files) {
        List<JavaFileObject> javaObjects = Lists.newArrayList();
        // Only names ending in the source extension pass, so ".meta-inf" and other non-source
        // entries are not compiled.
        for (String source : Maps.filterKeys(files,
                StringPredicates.endsWith(JavaFileObject.Kind.SOURCE.extension)).values()) {
            javaObjects.add(new InMemoryJavaSource(getFullyQualifiedClassName(source), source));
        }
        return javaObjects;
    }

    @VisibleForTesting
    static String getFullyQualifiedClassName(String strategySource) {
        String strategyName = StrategySourceHelper.findClassName(strategySource);
        String packageName = StrategySourceHelper.findPackageName(strategySource);

        // A null package does not start with the prefix, so default-package strategies pass; the
        // test is a plain text prefix.
        if (StringUtils.startsWith(packageName, StrategyCompiler.FORBIDDEN_PACKAGE)) {
            throw new IllegalArgumentException(
                    StrategyCompiler.FORBIDDEN_PACKAGE + ".* is not allowed as a package name for strategies"
                            + " (class " + strategyName + ")");
        }

        // Package "acme" and class "Trend" give "acme.Trend", and no package gives "Trend".
        String fullyQualifiedStrategyName =
                StringUtils.isEmpty(packageName) ? strategyName : packageName + "." + strategyName;
        // Checked after the name is built, so a missing class fails here with this message before
        // the built name is returned.
        Preconditions.checkArgument(strategyName != null,
                "Unable to compile the strategy, "
                        + "syntax error : could not find java class in source code");
        return fullyQualifiedStrategyName;
    }
}
