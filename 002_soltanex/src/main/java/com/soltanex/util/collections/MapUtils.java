package com.soltanex.util.collections;

import com.google.common.base.Function;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;

import java.util.Collection;

/**
 * Builds multimaps by computing keys (and values) from the elements of a collection.
 */
public final class MapUtils {

	private MapUtils() {
	}

	/**
	 * Puts, under each element's key, the values computed from that element. An element with no
	 * values adds nothing.
	 */
	public static <T, K, V> SetMultimap<K, V> toHashMultimap(Iterable<T> items, Function<? super T, K> toKey,
			Function<? super T, ? extends Collection<V>> toValues) {
		SetMultimap<K, V> multimap = HashMultimap.create();
		for (T item : items) {
			multimap.putAll(toKey.apply(item), toValues.apply(item));
		}
		return multimap;
	}

	/**
	 * Groups the elements by key. Keys and the elements under each key keep their first-seen order.
	 */
	public static <K, T> ListMultimap<K, T> toListMultimap(Function<? super T, K> toKey, Iterable<T> items) {
		return Multimaps.index(items, toKey);
	}
}
