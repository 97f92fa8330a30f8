package com.soltanex.util.functions;

/**
 * Something done with an object, for its side effects.
 */
public interface Action<T> {

	void execute(T from);
}
