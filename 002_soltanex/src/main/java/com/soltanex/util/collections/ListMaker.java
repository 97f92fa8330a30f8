package com.soltanex.util.collections;

import com.soltanex.util.functions.Action;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

/**
 * Fluent list building: ListMaker.with(items).only(...).to(...).list(). Each step copies the
 * elements into a new list, in order.
 */
public class ListMaker<T> implements Iterable<T> {

	private final List<T> list;

	private ListMaker(Iterable<? extends T> items) {
		this.list = Lists.newArrayList(items);
	}

	public static <T> ListMaker<T> with(Iterable<? extends T> items) {
		return new ListMaker<T>(items);
	}

	@SafeVarargs
	public static <T> ListMaker<T> with(T... items) {
		return new ListMaker<T>(Lists.newArrayList(items));
	}

	/**
	 * Keeps the elements accepted by the predicate.
	 */
	public ListMaker<T> only(Predicate<? super T> predicate) {
		return new ListMaker<T>(Iterables.filter(list, predicate));
	}

	/**
	 * Keeps the elements that are instances of the given type.
	 */
	public <R> ListMaker<R> only(Class<R> type) {
		return new ListMaker<R>(Iterables.filter(list, type));
	}

	/**
	 * Keeps the elements whose function value equals the given value.
	 */
	public <V> ListMaker<T> only(final Function<? super T, V> function, final V value) {
		return only(new Predicate<T>() {
			@Override
			public boolean apply(T item) {
				return Objects.equal(function.apply(item), value);
			}
		});
	}

	/**
	 * Keeps the elements whose function value is accepted by the predicate.
	 */
	public <V> ListMaker<T> only(final Function<? super T, ? extends V> function, final Predicate<? super V> predicate) {
		return only(new Predicate<T>() {
			@Override
			public boolean apply(T item) {
				return predicate.apply(function.apply(item));
			}
		});
	}

	public <R> ListMaker<R> to(Function<? super T, R> function) {
		return new ListMaker<R>(Lists.transform(list, function));
	}

	/**
	 * The distinct function values, in the order of the elements.
	 */
	public <R> Set<R> toSet(Function<? super T, R> function) {
		return Sets.newLinkedHashSet(Lists.transform(list, function));
	}

	public <R> SortedSet<R> toTreeSet(Function<? super T, R> function, Comparator<? super R> comparator) {
		SortedSet<R> set = Sets.newTreeSet(comparator);
		set.addAll(Lists.transform(list, function));
		return set;
	}

	public boolean contains(Predicate<? super T> predicate) {
		return Iterables.any(list, predicate);
	}

	public void forEach(Action<? super T> action) {
		for (T item : list) {
			action.execute(item);
		}
	}

	public String join(String separator) {
		return Joiner.on(separator).join(list);
	}

	public T[] toArray(Class<T> type) {
		return Iterables.toArray(list, type);
	}

	public List<T> list() {
		return list;
	}

	public int size() {
		return list.size();
	}

	@Override
	public Iterator<T> iterator() {
		return list.iterator();
	}
}
