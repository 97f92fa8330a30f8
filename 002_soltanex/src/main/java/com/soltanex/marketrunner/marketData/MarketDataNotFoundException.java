/*
 * Unchecked error that StandardMarketDataFileLocator raises when neither of its locations holds
 * the file.
 */
package com.soltanex.marketrunner.marketData;

class MarketDataNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	MarketDataNotFoundException(String message) {
		super(message);
	}
	
}
