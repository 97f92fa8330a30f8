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
		// Writes out of the store are skipped, but the value is still returned.
		if (ago < size)
		{
			storedValues[slot(ago)] = value;
		}
		return value;
	}
	
	public double ago(int n) 
	{
		if (n >= size)
		{
			return Double.NaN;
		}
		
		return storedValues[slot(n)];
	}

	private int slot(int ago)
	{
		// Wraps backwards. For example, size 8, current 2 and ago 5 give slot 5.
		return (ago>current) ? size + current - ago : current - ago;
	}
}
