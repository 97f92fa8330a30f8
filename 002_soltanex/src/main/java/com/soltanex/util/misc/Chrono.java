package com.soltanex.util.misc;

/**
 * Measures elapsed wall-clock time from its creation and prints it.
 */
public class Chrono {

	private final long start = System.currentTimeMillis();
	private long lastSplit = start;

	/**
	 * Prints the time since creation.
	 */
	public void printTotalTime(String label) {
		print(label, System.currentTimeMillis() - start);
	}

	/**
	 * Prints the time since the previous split (or creation), and starts a new split.
	 */
	public void printSplitTime(String label) {
		long now = System.currentTimeMillis();
		print(label, now - lastSplit);
		lastSplit = now;
	}

	private static void print(String label, long millis) {
		System.out.println(label + " : " + millis + " ms");
	}
}
