package com.soltanex.util.misc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression helpers.
 */
public final class RegexUtils {

	private RegexUtils() {
	}

	/**
	 * The first group of the first match of the regex in the input, or null if nothing matches.
	 */
	public static String findFirstMatch(String input, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(input);
		return matcher.find() ? matcher.group(1) : null;
	}
}
