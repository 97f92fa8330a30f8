package com.soltanex.util.primitives;

import com.google.common.base.Function;

/**
 * A function giving a String from an object.
 */
public interface ToString<T> extends Function<T, String> {
}
