package com.soltanex.marketrunner.indicators.impl;

import com.soltanex.util.misc.Bits;

import java.util.Arrays;

public class ValueStore 
{
	private final int size;
	private final double[] storedValues;
	private int current = -1;
	
	public ValueStore(int size)
	{
		// The mask in shift only wraps correctly if the capacity is a power of two.
		this.size = Bits.upperPowerOfTwo(size);
		this.storedValues = new double[this.size];
		
		Arrays.fill(storedValues, Double.NaN);
	}
	
	public void shift()
	{
		// The first shift moves from -1 to slot 0. With size 8, slot 7 wraps to 0. The new slot is
		// cleared to NaN.
		current = (current+1) & (size-1);
		storedValues[current] = Double.NaN;
	}

	public double store(int ago, double value)
	{
		// Wraps backwards as ago does. Writes out of the store are skipped, but the value is still
		// returned.
		int index = (ago > current) ? size + current - ago : current - ago;
		if (index >= 0 && ago < size)
		{
			storedValues[index] = value;
		}
		return value;
	}
	
	public double ago(int n) 
	{
		if (n >= size)
		{
			return Double.NaN;
		}
		
		// Wraps backwards. For example, size 8, current 2 and n 5 read slot 5.
		return storedValues[(n>current) ? size + current - n : current - n];
	}
}
