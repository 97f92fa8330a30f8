/*
 * Stores values by date in a sorted map and reads them back by date or by position from the latest
 * date. Order follows dates, not the order of add() calls, and adding a date already present
 * replaces its value.
 */
package com.soltanex.marketrunner.indicators.impl;

import com.soltanex.marketrunner.indicators.IndicatorBuilder;
import com.soltanex.marketrunner.indicators.TimeSeries;
import com.soltanex.util.dates.Dated;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.util.SortedMap;

import org.joda.time.DateTime;

public class TimeSeriesImpl implements TimeSeries 
{
	private final SortedMap<DateTime, Double> values;
	private final String name;
	
	TimeSeriesImpl(String name)
	{
		this.name = name;
		this.values = Maps.newTreeMap();
	}
	
	@Override
	public DateTime getDate() 
	{
		return getLastDate();
	}

	@Override
	public double getValue() 
	{
		return getLastValue();
	}
	
	@Override
	public double ago(int indexFromEnd) 
	{
		int index = (values.size() - indexFromEnd - 1);
		// With three dates, ago(0) is the latest, ago(2) the earliest and ago(3) NaN;
		// Iterables.get walks the values up to that position.
		return (index >= 0) ? Iterables.get(values.values(), index) : Double.NaN;
	}

	@Override
	public void add(DateTime date, double value) 
	{
		this.values.put(date, value);
	}

	@Override
	public double get(DateTime date) 
	{
		// A missing date gives null, and unboxing it to double throws NullPointerException.
		return this.values.get(date);
	}

	@Override
	public void add(Dated dated, double value) 
	{
		add(dated.getDate(), value);
	}

	@Override
	public double get(Dated dated) 
	{
		return get(dated.getDate());
	}

	@Override
	public DateTime getLastDate() 
	{
		// An empty series gives a null date and a NaN value.
		return values.isEmpty() ? null : values.lastKey();
	}

	@Override
	public double getLastValue() 
	{
		return values.isEmpty() ? Double.NaN : values.get(values.lastKey());
	}

	@Override
	public String getName() 
	{
		return name;
	}
	
	public static class Builder extends IndicatorBuilder<TimeSeries, Builder>
	{
		private final String name;

		Builder(IndicatorBuilderContext context, String name) 
		{
			super(context);
			this.name = name;
		}
		
		@Override
		protected TimeSeries getInstance()
		{
			return new TimeSeriesImpl(name);
		}
	}

	@Override
	public String getId(int index) 
	{
		// Every index gives the same name.
		return getName();
	}	
}
