package com.soltanex.marketrunner.runner.optimizer;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class IncrementedDoublesFactory implements OptimizationValuesGenerator<Double> {

	private final double start;
	private final double end;
	private final double step;
	
	public IncrementedDoublesFactory(double start, double end, double step) {
		this.start = start;
		this.end = end;
		this.step = step;
	}

	@Override
	public List<Double> values() {
		ArrayList<Double> list = Lists.newArrayList((Double)start);
		double current = start;
		// Sums are built by repeated addition, so 0 to 0.3 by 0.1 stops at 0.2 because the next
		// sum is 0.30000000000000004.
		for (;next(current) != start;) {
			current = next(current);
			list.add(current);
		}
		return list;
	}

	// Wraps back to start once past end, which ends the iteration
	private double next(double currentValue) {
		if (step <= 0) {
			return start;
		} else if (currentValue + step <= end) {
			return currentValue + step;
		} else {
			return start;
		}
		
	}
}
