package com.soltanex.util.dates;

import org.joda.time.DateTime;

/**
 * Anything that carries a date.
 */
public interface Dated {

	DateTime getDate();
}
