/*
 * Like ProviderEvent, but also resets the strategies' portfolio.
 */
package com.soltanex.marketrunner.runner.events;

import com.soltanex.marketrunner.runner.OrderExecutorFactory;
import com.soltanex.marketrunner.runner.ProgressManager;
import com.soltanex.marketrunner.runner.StrategyList;

public class ProviderEventLive extends ProviderEvent {
	
	public ProviderEventLive(OrderExecutorFactory orderExecutorFactory) {
		super(orderExecutorFactory);
	}

    @Override
    public void dispatch(StrategyList strategies, ProgressManager progressManager) {
    	super.dispatch(strategies, progressManager);
    	// Runs after the factory swap, so the reset happens with the new factory in place.
    	strategies.resetPortfolio();
    }
       
}
