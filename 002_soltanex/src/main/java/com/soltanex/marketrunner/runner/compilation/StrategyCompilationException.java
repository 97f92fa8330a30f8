package com.soltanex.marketrunner.runner.compilation;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Locale;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;

import org.apache.commons.lang.StringUtils;

/**
 * Exception thrown when a strategy could not be compiled due to errors.
 * The {@link #getMessage()} returns the first compilation error found.
 */
public class StrategyCompilationException extends RuntimeException {
    private final Multimap<String, String> classErrors;
    private final Collection<String> otherErrors;

    public StrategyCompilationException(DiagnosticCollector<JavaFileObject> diagnostics) {
        super(getErrorMessage(diagnostics));
        classErrors = getClassErrors(diagnostics);
        otherErrors = getOtherErrors(diagnostics);
    }

    public Multimap<String, String> getClassErrors() {
        return classErrors;
    }

    public Collection<String> getUnidentifiedErrors() {
        return otherErrors;
    }

    static String getErrorMessage(DiagnosticCollector<JavaFileObject> diagnostics) {
        Collection<String> nonClassBasedErrors = getOtherErrors(diagnostics);
        if (!nonClassBasedErrors.isEmpty()) {
            return nonClassBasedErrors.iterator().next();
        }

        ImmutableListMultimap<String, String> classBasedErrors = getClassErrors(diagnostics);
        if (!classBasedErrors.isEmpty()) {
            String key = classBasedErrors.keySet().iterator().next();
            return key + ": " + classBasedErrors.get(key).iterator().next();
        }
        return "<UNKNOWN ERROR>";
    }

    /**
     * @param diagnostics compilation diagnostics
     * @return compilation errors, grouped by sources that triggered them
     */
    private static ImmutableListMultimap<String, String> getClassErrors(
            DiagnosticCollector<JavaFileObject> diagnostics) {
        ImmutableListMultimap.Builder<String, String> builder = ImmutableListMultimap.builder();

        for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
            String className = getClassName(diagnostic);
            if (!StringUtils.isEmpty(className)) {
                String message = getErrorMessage(diagnostic);
                builder.put(className, message);
            }
        }

        return builder.build();
    }

    /**
     * @param diagnostics compilation diagnostics
     * @return any errors that are not related to a specific class
     */
    private static Collection<String> getOtherErrors(
            DiagnosticCollector<JavaFileObject> diagnostics) {
        Collection<String> errors = Lists.newArrayList();

        for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
            if (StringUtils.isEmpty(getClassName(diagnostic))) {
                String message = getErrorMessage(diagnostic);
                errors.add(message);
            }
        }

        return errors;
    }

    /**
     *
     * @param diagnostic a compilation error
     * @return the error message, prefixed with its line number when it is known
     */
    private static String getErrorMessage(Diagnostic<? extends JavaFileObject> diagnostic) {
        String message = diagnostic.getMessage(Locale.US);
        long lineNumber = diagnostic.getLineNumber();
        if (lineNumber != -1) {
            String lineNumberString = ":" + lineNumber + ":";
            int lineNumberIndexInMessage = message.indexOf(lineNumberString);
            if (lineNumberIndexInMessage != -1) {
                message = message.substring(lineNumberIndexInMessage + lineNumberString.length());
                message = StringUtils.strip(message, ": ");
            }
            message = "Compilation error on line " + lineNumber + ": " + message;
        }

        return message;
    }

    /**
     * @param diagnostic a compilation error
     * @return the name of the source file where the error appeared, without path and extension
     */
    private static String getClassName(Diagnostic<? extends JavaFileObject> diagnostic) {
        JavaFileObject source = diagnostic.getSource();
        String filename;
        if (source == null) {
            // a message naming no java file leaves the error unidentified
            String message = diagnostic.getMessage(Locale.US);
            filename = message.contains(".java") ? StringUtils.substringBefore(message, ".java") : "";
        } else {
            filename = StringUtils.removeEnd(source.getName(), ".java");
        }

        if (filename.contains("/")) {
            filename = StringUtils.substringAfterLast(filename, "/");
        }
        if (filename.contains("\\")) {
            filename = StringUtils.substringAfterLast(filename, "\\");
        }
        return filename;
    }
}
