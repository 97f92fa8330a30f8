package com.soltanex.util.primitives;

/**
 * Converts an object to a primitive double, without boxing.
 */
public interface ToDouble<T> {

	double convert(T from);
}
