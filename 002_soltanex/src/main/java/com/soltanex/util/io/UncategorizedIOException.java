package com.soltanex.util.io;

import java.io.IOException;

/**
 * Unchecked wrapper of an IOException, for code that cannot declare it.
 */
public class UncategorizedIOException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UncategorizedIOException(String message, IOException cause) {
		super(message, cause);
	}
}
