/*
 * Two order sides, each carrying a sign of -1 for selling and +1 for buying.
 */
package com.soltanex.marketrunner.orders;

/**
 * Order Side: SELL or BUY
 */
public enum Side{
	SELL(-1), BUY(+1);

	private final int sign;

	Side(int sign){
		this.sign = sign;
	}

	public int getSign(){
		return sign;
	}

	public Side invert() {
		return SELL == this ? BUY : SELL;
	}

}
