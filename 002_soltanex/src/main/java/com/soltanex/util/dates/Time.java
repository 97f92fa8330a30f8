package com.soltanex.util.dates;

import org.joda.time.DateTime;

/**
 * Gives the current wall-clock time. Injected, so it can be replaced by a fixed time.
 */
public class Time {

	public DateTime getCurrentDateTime() {
		return new DateTime();
	}

	public long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}
}
