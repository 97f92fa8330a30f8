package com.soltanex.util.io;

/**
 * The interactive console of the JVM (System.console()), absent when input or output is redirected.
 */
public class SystemConsole {

	public boolean isAvailable() {
		return null != System.console();
	}

	public String readLine(String prompt) {
		return System.console().readLine("%s", prompt);
	}

	/**
	 * Reads without echoing the typed characters.
	 */
	public String readPassword(String prompt) {
		return new String(System.console().readPassword("%s", prompt));
	}
}
