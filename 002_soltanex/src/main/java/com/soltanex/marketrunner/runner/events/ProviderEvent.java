/*
 * Event that installs an order executor factory in the strategy list when dispatched; the progress
 * manager goes unused.
 */
package com.soltanex.marketrunner.runner.events;

import com.soltanex.marketrunner.runner.OrderExecutorFactory;
import com.soltanex.marketrunner.runner.ProgressManager;
import com.soltanex.marketrunner.runner.StrategyList;

public class ProviderEvent implements Event {

	private final OrderExecutorFactory orderExecutorFactory;

	public ProviderEvent(OrderExecutorFactory orderExecutorFactory) {
		this.orderExecutorFactory = orderExecutorFactory;
	}	
	
	@Override
	public void dispatch(final StrategyList strategies, final ProgressManager progressManager) {
		strategies.useFactory(orderExecutorFactory);
	}
}
