package com.soltanex.util.dates;

/**
 * The span a return is computed over.
 */
public enum Period {
	DAILY, WEEKLY, MONTHLY, YEARLY
}
