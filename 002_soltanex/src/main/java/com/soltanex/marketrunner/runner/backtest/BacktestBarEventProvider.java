/*
 * Supplies the backtest event stream for a market data request. The stream always starts with a
 * single ProviderEvent carrying the backtest order executor factory, followed by one bar event for
 * each bar of the requested market data.
 */
package com.soltanex.marketrunner.runner.backtest;

import com.soltanex.marketData.csv.MarketDataService;
import com.soltanex.marketData.requests.MarketDataRequest;
import com.soltanex.marketrunner.runner.events.BarEvent;
import com.soltanex.marketrunner.runner.events.BarEventProvider;
import com.soltanex.marketrunner.runner.events.BarEventsIterator;
import com.soltanex.marketrunner.runner.events.Event;
import com.soltanex.marketrunner.runner.events.ProviderEvent;
import com.google.common.collect.Iterators;

import java.util.Iterator;

import javax.inject.Inject;

public class BacktestBarEventProvider implements BarEventProvider {

  final MarketDataService marketDataService;
  final BacktestOrderExecutorFactory orderExecutorFactory;

  @Inject
  public BacktestBarEventProvider(MarketDataService marketDataService,
                                  BacktestOrderExecutorFactory orderExecutorFactory){
    this.marketDataService = marketDataService;
    this.orderExecutorFactory = orderExecutorFactory;
  }

  public Iterator<Event> getBarEvents(MarketDataRequest request){
    // Placed first so the executor factory is delivered before any bar event.
    Iterator<ProviderEvent> providerEvent = Iterators.singletonIterator(new ProviderEvent(orderExecutorFactory));
    Iterator<BarEvent> barEvents = new BarEventsIterator(marketDataService.getMarketData(request));
    // Concatenation is lazy: bars are pulled from the market data iterator only as the caller
    // advances.
    return Iterators.concat(providerEvent, barEvents);
  }

}
