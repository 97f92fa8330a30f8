/*
 * Yields the candidate values that one optimization parameter will take.
 */
package com.soltanex.marketrunner.runner.optimizer;

public interface OptimizationValuesGenerator<T> {
	
	Iterable<T> values();

}
