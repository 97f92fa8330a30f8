package com.soltanex.util.dates;

import com.google.common.base.Predicate;
import org.joda.time.DateTime;

/**
 * Predicates on dated objects.
 */
public final class DateUtils {

	private DateUtils() {
	}

	/**
	 * Accepts the objects dated strictly after the given date.
	 */
	public static Predicate<Dated> after(final DateTime date) {
		return new Predicate<Dated>() {
			@Override
			public boolean apply(Dated dated) {
				return dated.getDate().isAfter(date);
			}
		};
	}
}
