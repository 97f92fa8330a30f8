package com.soltanex.util.misc;

/**
 * Bit arithmetic helpers.
 */
public final class Bits {

	private Bits() {
	}

	/**
	 * The smallest power of two greater than or equal to the value (1 for values up to 1), e.g.
	 * 5 gives 8 and 8 gives 8.
	 */
	public static int upperPowerOfTwo(int value) {
		return value <= 1 ? 1 : Integer.highestOneBit(value - 1) << 1;
	}
}
