/*
 * Turns a market data request into an iterator of events.
 */
package com.soltanex.marketrunner.runner.events;

import com.soltanex.marketData.requests.MarketDataRequest;

import java.util.Iterator;

public interface BarEventProvider {
	Iterator<Event> getBarEvents(MarketDataRequest marketDataRequest);
}
