/*
 * Holds one executed transaction as an immutable value: the instrument, side, order id, comment,
 * raw symbol and tag sit in fields, while date, price, quantity, value and costs sit in a shared
 * TransactionDetails. Most getters read through to those details or to the instrument. recordTo
 * writes the record as one row in CSV_HEADERS order, and CSV_ROW_MAPPER rebuilds a record from
 * such a row by column index. The with* methods build new records instead of changing this one.
 */
package com.soltanex.marketrunner.recorders.records;

import com.soltanex.marketData.csv.Recordable;
import com.soltanex.marketData.csv.Recorder;
import com.soltanex.marketData.instruments.Currencies;
import com.soltanex.marketData.instruments.HasCurrency;
import com.soltanex.marketData.instruments.HasInstrument;
import com.soltanex.marketData.instruments.InstrumentsFinder;
import com.soltanex.marketData.instruments.Tradeable;
import com.soltanex.marketrunner.orders.Side;
import com.soltanex.marketrunner.orders.implementations.TransactionDetails;
import com.soltanex.util.csv.Csv;
import com.soltanex.util.csv.CsvFileTemplate;
import com.soltanex.util.dates.DateFormats;
import com.soltanex.util.dates.Dated;
import com.soltanex.util.functions.MoreStringUtils;
import com.soltanex.util.primitives.ToString;
import com.google.common.base.Function;

import java.io.Serializable;
import java.util.NoSuchElementException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;

public class TransactionRecord implements Recordable<TransactionRecord>, Dated, HasCurrency, HasInstrument, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * There are 23 column names here, and recordTo writes 23 values in the same order.
	 * CSV_ROW_MAPPER reads by position, so Tag must stay at index 22 and RawSymbol at index 11;
	 * reordering or inserting a column breaks reading of previously written rows.
	 */
	public static final String CSV_HEADERS = "Date;InstrumentID;Side;Price;Quantity;Value;TotalCost;"
			+ "Comment;OrderId;Factor;Currency;RawSymbol;"
			+ "BrokerCost;BrokerCurrency;ClearingCost;ClearingCurrency;ExchangeCost;ExchangeCurrency;"
			+ "NFACost;NFACurrency;GlobexCost;GlobexCurrency;Tag";

	private final Tradeable instrument;
	private final Side side;
	private final String comment;
	private final TransactionDetails transactionDetails;
	private final long orderId;
	private final String rawSymbol;
	private final String tag;

	public TransactionRecord(final String tag, final Tradeable instrument, final String rawSymbol, final Side side, final String comment,
			final long orderId, final TransactionDetails transactionDetails) {
		this.tag = MoreStringUtils.intern(tag);
		this.instrument = instrument;
		this.rawSymbol = MoreStringUtils.intern(rawSymbol);
		this.side = side;
		this.orderId = orderId;
		this.comment = MoreStringUtils.intern(comment);
		this.transactionDetails = transactionDetails;
	}
	
	/**
	 * Creates a transaction record similar to this record but with quantity newQuantity, the costs being
	 * scaled by newQuantity/(current quantity). Date, price and value are kept.
	 * @param newQuantity amount the transaction was filled for
	 * @return a new fractional record
	 */
	public TransactionRecord withFractionQuantityAndCosts(final long newQuantity) {
		// newQuantity is cast to double so the ratio is not cut down by long division. Example:
		// cost 10.0, quantity 200, newQuantity 50 gives 10.0 * 0.25 = 2.5.
		final double newCosts = getCost()*((double) newQuantity / getQuantity());
		// If the current quantity is zero, the ratio above is Infinity, or NaN when newQuantity is
		// also zero, and that value becomes the new costs.
		final TransactionDetails details = new TransactionDetails(getDate(), getPrice(), newQuantity, getValue(),
				newCosts);
		// Everything except the details is carried over unchanged, including the order id, so the
		// fractional record still points at the same order.
		return new TransactionRecord(getTag(), instrument, getRawSymbol(), getSide(), getComment(), getOrderId(), details);
	}
	
	/**
	 * StringUtils.isEmpty is true for both null and "", so either case takes newTag. The
	 * replacement reuses the same TransactionDetails instance, and a record that already has a tag
	 * is returned as itself.
	 */
	public TransactionRecord withDefaultTag(final String newTag) {
		if(StringUtils.isEmpty(getTag())) {
			return new TransactionRecord(newTag,
					getInstrument(), getRawSymbol(), getSide(), getComment(), getOrderId(), transactionDetails);
		} else {
			return this;
		}
	}

	public void recordTo(final Recorder<TransactionRecord> recorder) {
		// The sortable date format is used so that CSV_ROW_MAPPER can read the date back with
		// parseSortableDateTime.
		final String date = DateFormats.formatSortableDateTime(getDate());
		// The ten empty strings fill the broker, clearing, exchange, NFA and Globex cost and
		// currency columns (indices 12 to 21), which keeps the tag in the last column at index 22.
		recorder.write(date,
				getSymbol(),
				getSide(),
				getPrice(),
				getQuantity(),
				getValue(),
				getCost(),
				getComment(),
				getOrderId(),
				getFactor(),
				getCurrency(),
				getRawSymbol(),
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				getTag());
	}

	/**
	 * Factor and Currency (columns 9 and 10) are not read, because the rebuilt record derives them
	 * from the looked-up instrument. The order id is the only column read with a fallback argument
	 * (getLong(8, 0)).
	 */
	public static final CsvFileTemplate.CsvRowMapper<TransactionRecord> CSV_ROW_MAPPER = new CsvFileTemplate.AbstractCsvRowMapper<TransactionRecord>() {
		@Override
		public TransactionRecord mapRow(final int row, final Csv record) {
			final DateTime endOfBarDate = DateFormats.parseSortableDateTime(record.get(0));
			final String symbol = record.get(1);
			// The symbol written by recordTo is looked up again here. A missing instrument gives
			// NoSuchElementException, and an instrument that is not Tradeable fails the cast with
			// ClassCastException.
			final Tradeable instrument = (Tradeable) InstrumentsFinder.get().findBySymbol(symbol);
			if (null == instrument) {
				throw new NoSuchElementException("Instrument not found: " + symbol);
			}
			// The text is upper-cased before Side.valueOf, so lower- or mixed-case text maps to
			// the matching constant; text that matches no constant makes valueOf throw
			// IllegalArgumentException.
			final Side buyOrSell = Side.valueOf(record.get(2).toUpperCase());
			final double price = record.getDouble(3);
			final long quantity = record.getLong(4);
			final double value = record.getDouble(5);
			final double cost = record.getDouble(6);
			final String comment = record.get(7);
			final long orderId = record.getLong(8, 0);
			final String rawSymbol = record.get(11);
			final String tag = record.get(22);
			return new TransactionRecord(tag, instrument, rawSymbol, buyOrSell, comment, orderId,
					new TransactionDetails(endOfBarDate, price, quantity, value, cost));
		}
	};
	
	/**
	 * The primitive double is autoboxed to Double for use as a Guava Function, as in TO_COST
	 * below.
	 */
	public static final Function<TransactionRecord, Double> TO_PRICE = new Function<TransactionRecord, Double>() {
		@Override
		public Double apply(final TransactionRecord transactionRecord) {
			return transactionRecord.getPrice(); 
		}
	};
	
	public static final Function<TransactionRecord, Double> TO_COST = new Function<TransactionRecord, Double>() {
		@Override
		public Double apply(final TransactionRecord transactionRecord) {
			return transactionRecord.getCost(); 
		}
	};
	
	public static final ToString<TransactionRecord> TO_TAG = new ToString<TransactionRecord>() {
		@Override
		public String apply(final TransactionRecord transactionRecord) {
			return transactionRecord.getTag();
		}
	};
	
	@Override
	public DateTime getDate() {
		return transactionDetails.getDate();
	}

	@Override
	public Tradeable getInstrument() {
		return instrument;
	}

	public String getSymbol() {
		return instrument.getSymbol();
	}

	public String getRawSymbol() {
		return rawSymbol;
	}

	public Side getSide() {
		return side;
	}

	public long getOrderId() {
		return orderId;
	}

	public double getPrice() {
		return transactionDetails.getPrice();
	}

	public long getQuantity() {
		return transactionDetails.getExecutedQuantity();
	}

	public TransactionDetails getTransactionDetails() {
		return transactionDetails;
	}

	/**
	 * Factor and currency are not stored in the record; they are always taken from the instrument
	 * at call time.
	 */
	public int getFactor() {
		return instrument.getFactor();
	}

	public double getCost() {
		return transactionDetails.getTransactionCosts();
	}

	public Currencies getCurrency() {
		return instrument.getCurrency();
	}

	public String getComment() {
		return comment;
	}

	public double getValue() {
		return transactionDetails.getValue();
	}

	@Override
	public boolean equals(final Object obj) {
		// reflectionEquals compares every non-static, non-transient field, so two records are
		// equal only when instrument, side, comment, details, order id, raw symbol and tag all
		// match by their own equals. hashCode covers the same fields, which keeps the two
		// consistent.
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	public String getTag() {
		return tag;
	}
}
