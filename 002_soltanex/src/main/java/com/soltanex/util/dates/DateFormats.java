package com.soltanex.util.dates;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Sortable text forms of dates: year first, so that text order is date order. The date form is the
 * one of MarketData.DEFAULT_START_DATE (1999/01/01), the date-time form adds the time to the second.
 */
public final class DateFormats {

	private static final DateTimeFormatter SORTABLE_DATE = DateTimeFormat.forPattern("yyyy/MM/dd");
	private static final DateTimeFormatter SORTABLE_DATE_TIME = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss");

	private DateFormats() {
	}

	public static String formatSortableDate(DateTime date) {
		return SORTABLE_DATE.print(date);
	}

	public static DateTime parseSortableDate(String date) {
		return SORTABLE_DATE.parseDateTime(date);
	}

	public static String formatSortableDateTime(DateTime date) {
		return SORTABLE_DATE_TIME.print(date);
	}

	public static DateTime parseSortableDateTime(String date) {
		return SORTABLE_DATE_TIME.parseDateTime(date);
	}
}
