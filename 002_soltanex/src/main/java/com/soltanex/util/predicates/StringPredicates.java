/*
 * Factory of string predicates: one accepting everything and one testing a suffix.
 */
package com.soltanex.util.predicates;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

/**
 * Predicates on strings.
 */
public final class StringPredicates {

	private StringPredicates() {
	}

	public static Predicate<String> any() {
		return Predicates.alwaysTrue();
	}

	public static Predicate<String> endsWith(final String suffix) {
		return new Predicate<String>() {
			@Override
			public boolean apply(String input) {
				// A null input throws here, since endsWith is called on it.
				return input.endsWith(suffix);
			}
		};
	}
}
