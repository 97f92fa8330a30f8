package com.soltanex.marketrunner.runner.optimizer;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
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
		ArrayList<Double> list = Lists.newArrayList(start);
		double current = start;
		// Sums are built by decimal addition, so 0 to 0.3 by 0.1 ends at 0.3, not at
		// 0.30000000000000004 (past the end).
		while (next(current) != start) {
			current = next(current);
			list.add(current);
		}
		return list;
	}

	// Wraps back to start once past end, which ends the iteration
	private double next(double currentValue) {
		// A NaN step (start equal to end) also gives start, as the decimal sum cannot take it
		if (step <= 0 || !Double.isFinite(step)) {
			return start;
		}
		double nextValue = BigDecimal.valueOf(currentValue).add(BigDecimal.valueOf(step)).doubleValue();
		if (nextValue <= end) {
			return nextValue;
		} else {
			return start;
		}
		
	}
}
