package com.soltanex.util.functions;

/**
 * String helpers missing from commons-lang.
 */
public final class MoreStringUtils {

	private MoreStringUtils() {
	}

	/**
	 * Null-safe String.intern, so the many records sharing a name or symbol share one instance.
	 */
	public static String intern(String string) {
		return null == string ? null : string.intern();
	}
}
