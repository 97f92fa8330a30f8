/*
 * Captures one order's state as a flat, serializable value and converts it to and from a CSV row
 * laid out as CSV_HEADERS. A record is built either from a live OrderImpl plus the bar close price
 * and processing date, or field by field. CSV_ROW_MAPPER builds field by field after it resolves
 * the symbol through InstrumentsFinder. Because it is Dated, BackTestResults can filter orders by
 * creation date. All fields are final, so withDefaultTag returns a copy instead of changing the
 * tag in place.
 */
package com.soltanex.marketrunner.recorders.records;

import com.soltanex.marketData.csv.Recordable;
import com.soltanex.marketData.csv.Recorder;
import com.soltanex.marketData.instruments.HasInstrument;
import com.soltanex.marketData.instruments.InstrumentsFinder;
import com.soltanex.marketData.instruments.Tradeable;
import com.soltanex.marketrunner.orders.Side;
import com.soltanex.marketrunner.orders.implementations.ExecutionStatus;
import com.soltanex.marketrunner.orders.implementations.OrderImpl;
import com.soltanex.marketrunner.orders.implementations.OrderType;
import com.soltanex.util.csv.Csv;
import com.soltanex.util.csv.CsvFileTemplate;
import com.soltanex.util.dates.DateFormats;
import com.soltanex.util.dates.Dated;
import com.soltanex.util.primitives.ToString;

import java.io.Serializable;
import java.util.NoSuchElementException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;

public class OrderRecord implements Recordable<OrderRecord>,Dated,HasInstrument, Serializable
{
	/**
	 * Fixed at 1 so that the serialized form keeps the same identifier while the class's fields
	 * stay unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public static final String CSV_HEADERS="Creation Date;Order ID;Instrument ID;Side;Type;Quantity;Average Price;Stop/Limit Price;Status;Processed Date;Comment;ExternalId;Tag";
	private final DateTime date;
	private final long id;
	private final Tradeable instrument;
	private final Side side;
	private final OrderType orderType;
	private final long initialQuantity;
	private final double stopOrLimitPrice;
	private final ExecutionStatus status;
	private final String comment;
	private final double averagePrice;
	private final DateTime executionDate;
	private final long externalId;
	private final String tag;

	/**
	 * Delegates with no extra comment, so the stored comment is the order's own.
	 */
	public OrderRecord(OrderImpl order, double barClosePrice, DateTime executionDate)
	{
		this(order,barClosePrice,executionDate,null);
	}
	/**
	 * barClosePrice becomes the stored average price and executionDate becomes the processed date.
	 * A non-null additionalComment is appended after a space, so comment "entry" with "stop hit"
	 * gives "entry stop hit".
	 */
	public OrderRecord(OrderImpl order, double barClosePrice, DateTime executionDate,String additionalComment)
	{

		this(
			order.getDate(),
			order.getId(),
			order.getInstrument(),
			order.getSide(),
			order.getOrderType(),
			order.getQuantity(),
			order.getStopOrLimitPrice(),
			order.getExecutionStatus(),
			additionalComment == null ? order.getComment() : order.getComment() + " " + additionalComment,
			barClosePrice,
			executionDate,
			order.getExternalId(),
			order.getTag()
		);
	}

	/**
	 * The parameters put stopOrLimitPrice before averagePrice, while the CSV row puts the average
	 * price in column 6 and the stop/limit price in column 7. The mapper reads by column and
	 * passes by parameter, so both sides must change together.
	 */
	public OrderRecord(
			DateTime date, 
			long id, 
			Tradeable instrument,
			Side side,
			OrderType orderType,
			long initialQuantity,
			double stopOrLimitPrice,
			ExecutionStatus status,
			String comment,
			double averagePrice,
			DateTime executionDate,
			long externalId,
			String tag
			)
	{
		this.date = date;
		this.id = id;
		this.instrument = instrument;
		this.side = side;
		this.orderType = orderType;
		this.initialQuantity = initialQuantity;
		this.stopOrLimitPrice = stopOrLimitPrice;
		this.status = status;
		this.comment = comment;
		this.averagePrice = averagePrice;
		this.executionDate = executionDate;
		this.externalId = externalId;
		this.tag = tag;
	}

	@Override
	public void recordTo(Recorder<OrderRecord> recorder)
	{
		// Columns follow CSV_HEADERS. Only the instrument's symbol is written, so reading the row
		// back needs InstrumentsFinder to know that symbol.
		recorder.write(
				DateFormats.formatSortableDateTime(date),
				this.id,
				this.instrument.getSymbol(),
				this.side,
				this.orderType.name(),
				this.initialQuantity,
				this.averagePrice,
				this.stopOrLimitPrice,
				this.status.name(),
				DateFormats.formatSortableDateTime(executionDate),
				this.comment,
				this.externalId,
				this.tag
		);
	}

	public static final CsvFileTemplate.CsvRowMapper<OrderRecord> CSV_ROW_MAPPER = new CsvFileTemplate.AbstractCsvRowMapper<OrderRecord>()
	{
		@Override
		public OrderRecord mapRow(int row, Csv csv)
		{
			DateTime creationDate = DateFormats.parseSortableDateTime(csv.get(0));
			long id = csv.getLong(1);
			String symbol= csv.get(2);
			// A symbol that matches nothing stops the row with a NoSuchElementException that names
			// the symbol. Without this, the record would hold a null instrument that getSymbol and
			// recordTo dereference.
			Tradeable instrument = (Tradeable) InstrumentsFinder.get().findBySymbol(symbol);
			if (null == instrument) { throw new NoSuchElementException("Instrument not found: " + symbol); }
			Side side = Side.valueOf(csv.get(3));
			OrderType orderType = OrderType.valueOf(csv.get(4));
			long initialQuantity = csv.getLong(5);
			double averagePrice = csv.getDouble(6);
			double stopOrLimitPrice = csv.getDouble(7);
			// The status was written with status.name(), so ExecutionStatus.valueOf below restores
			// the same constant; an unknown name throws IllegalArgumentException.
			String status = csv.get(8);
			DateTime executionDate = DateFormats.parseSortableDateTime(csv.get(9));
			String comment= csv.get(10);
			// older files may lack the external id column
			long externalId = csv.getLong(11, -1L);
			String tag = csv.get(12);
			return new OrderRecord(
				creationDate, 
				id, 
				instrument, 
				side,
				orderType,
				initialQuantity,
				stopOrLimitPrice,
				ExecutionStatus.valueOf(status), 
				comment,
				averagePrice,
				executionDate,
				externalId,
				tag
				);
		}
	};

	@Override
	public DateTime getDate()
	{
		return this.date;
	}

	@Override
	public Tradeable getInstrument()
	{
		return this.instrument;
	}

	public String getSymbol()
	{
		return this.instrument.getSymbol();
	}

	public DateTime getProcessedDate()
	{
		return this.executionDate;
	}

	public double getAveragePrice()
	{
		return this.averagePrice;
	}

	public Side getSide()
	{
		return this.side;
	}

	public String getComment()
	{
		return this.comment;
	}

	public long getInitialQuantity()
	{
		return this.initialQuantity;
	}

	public OrderType getOrderType()
	{
		return this.orderType;
	}

	public ExecutionStatus getStatus()
	{
		return this.status;
	}

	public double getStopOrLimitPrice()
	{
		return this.stopOrLimitPrice;
	}

	public long getId()
	{
		return this.id;
	}

	public long getExternalId()
	{
		return this.externalId;
	}

	/**
	 * Returns the tag as stored, which can be null or empty for records built without one.
	 */
	public static final ToString<OrderRecord> TO_TAG=new ToString<OrderRecord>()
	{
		@Override
		public String apply(OrderRecord order)
		{
			return order.getTag();
		}
	};

	/**
	 * Reflection compares every field, including instrument, tag and both dates, so two records
	 * that differ only in comment are not equal.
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
	
	/**
	 * The new tag is applied only when the current tag is null or empty. For example, tag "" with
	 * newTag "A" gives a copy tagged "A", while tag "B" returns this same object unchanged.
	 */
	public OrderRecord withDefaultTag(String newTag)
	{
		if (StringUtils.isEmpty(getTag()))
		{
			return 
					new OrderRecord(
					this.date, 
					this.id, 
					this.instrument,
					this.side, 
					this.orderType,
					this.initialQuantity, 
					this.stopOrLimitPrice, 
					this.status, 
					this.comment, 
					this.averagePrice,
					this.executionDate,
					this.externalId,
					newTag
					);
		}
		return this;
	}

	public String getTag()
	{
		return this.tag;
	}
}
