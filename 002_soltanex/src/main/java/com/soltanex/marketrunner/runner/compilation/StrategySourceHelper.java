/*
 * Finds a strategy's class and package names by regex, matching only lines where nothing before
 * the keyword is a slash, asterisk or opening brace.
 */
package com.soltanex.marketrunner.runner.compilation;

import com.soltanex.util.misc.RegexUtils;

import org.apache.commons.lang.StringUtils;

public class StrategySourceHelper {
    /**
     * static methods
     */
    private StrategySourceHelper() {
    }

    public static String findClassName(String strategySource) {
        // An empty match becomes null so callers see one absent value.
        return StringUtils.defaultIfEmpty(
                RegexUtils.findFirstMatch(strategySource, "(?m)^[^/\\*{]*class +([^ {]*)"), null);
    }

    public static String findPackageName(String strategySource) {
        return RegexUtils.findFirstMatch(strategySource, "(?m)^[^/\\*{]*package *([^ ]*) *;");
    }
}
