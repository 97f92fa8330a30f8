/*
 * Holds one position's instrument, side, quantity, unit price, unit entry price and tag, and
 * converts it to and from a CSV row in CSV_HEADERS order. The mapper resolves the symbol through
 * InstrumentsFinder and rejects unknown symbols, and recordTo writes through the getters. The
 * class is not Dated, so no start-date filter can apply to it.
 */
package com.soltanex.marketrunner.recorders.records;

import com.soltanex.marketData.csv.Recordable;
import com.soltanex.marketData.csv.Recorder;
import com.soltanex.marketData.instruments.HasInstrument;
import com.soltanex.marketData.instruments.InstrumentsFinder;
import com.soltanex.marketData.instruments.Tradeable;
import com.soltanex.marketrunner.positions.PositionSide;
import com.soltanex.util.csv.Csv;
import com.soltanex.util.csv.CsvFileTemplate;

import java.util.NoSuchElementException;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class PositionRecord implements Recordable<PositionRecord>, HasInstrument
{
	public static final String CSV_HEADERS="Instrument;Side;Quantity;Price;EntryPrice;Tag";
	private final Tradeable instrument;
	private final PositionSide side;
	private final long quantity;
	private final double unitaryPrice;
	private final double unitaryEntryPrice;
	private final String tag;

	/**
	 * The tag is the first parameter here but the last CSV column, so the mapper reads column 5
	 * and passes it first.
	 */
	public PositionRecord(
			String tag,
			Tradeable instrument,
			PositionSide side,
			long quantity,
			double unitaryPrice,
			double unitaryEntryPrice
			)
	{
		this.instrument = instrument;
		this.side = side;
		this.quantity = quantity;
		this.unitaryPrice = unitaryPrice;
		this.unitaryEntryPrice = unitaryEntryPrice;
		this.tag = tag;
	}

	public long getQuantity()
	{
		return this.quantity;
	}

	public double getUnitaryPrice()
	{
		return this.unitaryPrice;
	}

	public double getUnitaryEntryPrice()
	{
		return this.unitaryEntryPrice;
	}

	@Override
	public Tradeable getInstrument()
	{
		return this.instrument;
	}

	public PositionSide getSide()
	{
		return this.side;
	}

	@Override
	public void recordTo(Recorder<PositionRecord> recorder)
	{
		// Writes through the getters, so the instrument must be non-null. PositionSide.valueOf
		// reads column 1 back, so the side written there must match a constant name.
		recorder.write(
			getInstrument().getSymbol(),
			getSide(),
			getQuantity(),
			getUnitaryPrice(),
			getUnitaryEntryPrice(),
			getTag()
		);
	}

	public static final CsvFileTemplate.CsvRowMapper<PositionRecord> CSV_ROW_MAPPER = new CsvFileTemplate.AbstractCsvRowMapper<PositionRecord>()
	{
		@Override
		public PositionRecord mapRow(int row, Csv csv)
		{
			String symbol= csv.get(0);
			// The cast assumes the found instrument is Tradeable; a symbol with no match throws a
			// NoSuchElementException that names it.
			Tradeable instrument = (Tradeable) InstrumentsFinder.get().findBySymbol(symbol);
			if (null == instrument) { throw new NoSuchElementException("Instrument not found: " + symbol); }
			PositionSide side = PositionSide.valueOf(csv.get(1));
			long quantity = csv.getLong(2);
			double price = csv.getDouble(3);
			double entryPrice = csv.getDouble(4);
			String tag = csv.get(5);

			return new PositionRecord(
					tag,
					instrument,
					side,
					quantity,
					price,
					entryPrice
					);
		}
	};

	/**
	 * Reflection compares all six fields, so two positions with the same instrument and side but
	 * different tags are not equal.
	 */
	@Override
	public boolean equals(Object that)
	{
		return EqualsBuilder.reflectionEquals(this, that);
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

	public String getTag()
	{
		return this.tag;
	}
}
