/*
 * Keeps two values together, set once through of; equals and hashCode both read the two sides, so
 * pairs can serve as map keys.
 */
package com.soltanex.util.collections;

import com.google.common.base.Objects;

/**
 * Two values kept together; equal when both sides are equal.
 */
public class Pair<L, R> {

	private final L left;
	private final R right;

	private Pair(L left, R right) {
		this.left = left;
		this.right = right;
	}

	public static <L, R> Pair<L, R> of(L left, R right) {
		return new Pair<L, R>(left, right);
	}

	public L left() {
		return left;
	}

	public R right() {
		return right;
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof Pair)) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) object;
		// Objects.equal treats two nulls as equal, so Pair.of(null, x) equals another
		// Pair.of(null, x).
		return Objects.equal(left, other.left) && Objects.equal(right, other.right);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(left, right);
	}
}
