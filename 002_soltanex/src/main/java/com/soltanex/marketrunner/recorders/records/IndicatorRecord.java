/*
 * Stores one indicator value for a symbol at a given time and bar type, and converts it to and
 * from a CSV row whose columns follow CSV_HEADERS. Because it is Dated, BackTestResults can drop
 * records before its start date. The static functions pull out single fields or field pairs.
 * Equality, hashing and toString use every field by reflection.
 */
package com.soltanex.marketrunner.recorders.records;

import com.soltanex.marketData.csv.Recordable;
import com.soltanex.marketData.csv.Recorder;
import com.soltanex.marketrunner.strategies.BarType;
import com.soltanex.util.collections.Pair;
import com.soltanex.util.csv.Csv;
import com.soltanex.util.csv.CsvFileTemplate;
import com.soltanex.util.dates.DateFormats;
import com.soltanex.util.dates.Dated;
import com.soltanex.util.functions.MoreStringUtils;
import com.soltanex.util.primitives.ToString;
import com.google.common.base.Function;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;

public class IndicatorRecord implements Recordable<IndicatorRecord>,Dated
{
	public static final String CSV_HEADERS="Name;Value;Symbol;date;barType";
	private final String name;
	private final double value;
	private final String symbol;
	private final DateTime date;
	private final BarType barType;
	public BarType getBarType()
	{
		return this.barType;
	}
	/**
	 * Name and symbol pass through MoreStringUtils.intern before they are stored; value, date and
	 * bar type are kept as given.
	 */
	public IndicatorRecord(String name, double value, String symbol, DateTime date, BarType barType)
	{
		this.name = MoreStringUtils.intern(name);
		this.symbol = MoreStringUtils.intern(symbol);
		this.value = value;
		this.date = date;
		this.barType = barType;
	}
	@Override
	public void recordTo(Recorder<IndicatorRecord> recorder)
	{
		// The column order here must match the indexes that CSV_ROW_MAPPER reads back: name 0,
		// value 1, symbol 2, date 3, bar type 4.
		recorder.write(
			this.name, 
			this.value,
			this.symbol,
			DateFormats.formatSortableDateTime(this.date),
			this.barType
		);
	}
	public static final CsvFileTemplate.CsvRowMapper<IndicatorRecord> CSV_ROW_MAPPER=new CsvFileTemplate.AbstractCsvRowMapper<IndicatorRecord>()
	{
		@Override
		public IndicatorRecord mapRow(int row, Csv csv)
		{
			String name = csv.get(0);
			double value = csv.getDouble(1);
			String symbol = csv.get(2);
			// The date was written with formatSortableDateTime, so the matching parse is used
			// here.
			DateTime date = DateFormats.parseSortableDateTime(csv.get(3));
			// Unlike the draw mode in IndicatorConfigRecord, an unknown bar type name gets no
			// default: valueOf throws IllegalArgumentException and the row fails.
			BarType barType = BarType.valueOf(csv.get(4));
			return new IndicatorRecord(name,value,symbol,date,barType);

		}
	};

	/**
	 * Two records with the same name but different bar types give different pairs, so both parts
	 * together form the key.
	 */
	public static final Function<IndicatorRecord,Pair<String,BarType>> TO_NAME_AND_BAR_TYPE=new Function<IndicatorRecord, Pair<String, BarType>>()
	{
		@Override
		public Pair<String, BarType> apply(IndicatorRecord indicator)
		{
			return Pair.of(indicator.getName(), indicator.getBarType());
		}
	};
	public static final ToString<IndicatorRecord> TO_SYMBOL=new ToString<IndicatorRecord>()
	{
		@Override
		public String apply(IndicatorRecord indicator)
		{
			return indicator.getSymbol();
		}
	};
	/**
	 * Boxes the primitive value into a Double.
	 */
	public static final Function<IndicatorRecord,Double> TO_VALUES=new Function<IndicatorRecord,Double>()
	{
		@Override
		public Double apply(IndicatorRecord indicator)
		{
			return indicator.getValue();
		}
	};


	public String getName()
	{
		return this.name;
	}

	public double getValue()
	{
		return this.value;
	}

	public String getSymbol()
	{
		return this.symbol;
	}
	

	@Override
	public DateTime getDate()
	{
		return this.date;
	}

	@Override
	public boolean equals(Object obj)
	{
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	@Override
	public int hashCode()
	{
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public String toString()
	{
		 return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
