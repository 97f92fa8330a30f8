package com.soltanex.util.predicates;

import com.google.common.base.Predicate;

import java.io.Serializable;

/**
 * A Predicate that can be serialized.
 */
public interface SerializablePredicate<T> extends Predicate<T>, Serializable {
}
