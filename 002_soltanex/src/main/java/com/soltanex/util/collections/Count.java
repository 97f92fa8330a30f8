package com.soltanex.util.collections;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

/**
 * A running total per key; a key never added counts 0.
 */
public class Count<K> {

	private final Map<K, Long> counts;

	private Count(Map<K, Long> counts) {
		this.counts = counts;
	}

	/**
	 * Keys are compared with equals and hashCode.
	 */
	public static <K> Count<K> createCountBasedOnHashCode() {
		return new Count<K>(Maps.<K, Long>newHashMap());
	}

	public void add(K key, long amount) {
		counts.put(key, get(key) + amount);
	}

	public long get(K key) {
		Long count = counts.get(key);
		return null == count ? 0L : count;
	}

	public Set<K> getKeys() {
		return counts.keySet();
	}
}
