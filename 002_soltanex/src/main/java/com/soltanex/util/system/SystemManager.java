package com.soltanex.util.system;

/**
 * Access to the JVM system properties. Injected, so it can be replaced.
 */
public class SystemManager {

	public String getProperty(String name, String defaultValue) {
		return System.getProperty(name, defaultValue);
	}
}
