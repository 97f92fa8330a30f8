package com.soltanex.marketrunner.orders.implementations;

public enum OrderType {
	/**
	 * Empty is the type reported by the dummy orders in OrderImpl.
	 */
	Market, Stop, Limit, Empty
}
