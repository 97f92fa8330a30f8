package com.soltanex.util.dates;

import org.joda.time.DateTime;

/**
 * The current time of a backtest, moved forward by the runner as bars are dispatched.
 */
public class Clock {

	private DateTime currentDateTime;

	public Clock(DateTime startDateTime) {
		this.currentDateTime = startDateTime;
	}

	public DateTime getCurrentDateTime() {
		return currentDateTime;
	}

	public void setCurrentDateTime(DateTime currentDateTime) {
		this.currentDateTime = currentDateTime;
	}
}
