package com.soltanex.util.collections;

/**
 * A list of fixed capacity: once full, adding drops the oldest element. Index 0 is the oldest
 * element kept.
 */
public class CircularBuffer<T> {

	private final Object[] elements;
	private int start;
	private int size;

	public CircularBuffer(int capacity) {
		this.elements = new Object[capacity];
	}

	public void add(T element) {
		if (size < elements.length) {
			elements[(start + size++) % elements.length] = element;
		} else {
			elements[start] = element;
			start = (start + 1) % elements.length;
		}
	}

	@SuppressWarnings("unchecked")
	public T get(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index " + index + ", size " + size);
		}
		return (T) elements[(start + index) % elements.length];
	}

	public int size() {
		return size;
	}
}
