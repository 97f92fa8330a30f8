/*
 * Unit of work the runner hands the strategy list and progress manager to.
 */
package com.soltanex.marketrunner.runner.events;

import com.soltanex.marketrunner.runner.ProgressManager;
import com.soltanex.marketrunner.runner.StrategyList;

public interface Event {
	
	void dispatch(StrategyList strategies, ProgressManager progressManager);
}
