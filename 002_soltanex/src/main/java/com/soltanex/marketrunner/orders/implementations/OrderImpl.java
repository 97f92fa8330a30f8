/*
 * Shared state and lifecycle for the concrete orders. The constructor validates the quantity, and
 * changeStatus moves the ExecutionStatus only along the transitions that the enum allows. Fills
 * arrive through fillWith, which lowers the remaining quantity, sets PartiallyFilled or Filled and
 * appends TransactionDetails to the package-visible transactions list that ListenableOrderImpl
 * reads when notifying listeners. Order and transaction records are buffered until recordChanges
 * hands them to a MasterRecorder. Subclasses supply per-bar triggering and pricing, and the Dummy
 * classes provide empty placeholder orders for each order interface.
 */
package com.soltanex.marketrunner.orders.implementations;

import static com.soltanex.marketrunner.orders.implementations.ExecutionStatus.*;

import com.soltanex.marketData.instruments.Tradeable;
import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.orders.LimitOrder;
import com.soltanex.marketrunner.orders.MarketOrder;
import com.soltanex.marketrunner.orders.Order;
import com.soltanex.marketrunner.orders.Side;
import com.soltanex.marketrunner.orders.StopOrder;
import com.soltanex.marketrunner.recorders.MasterRecorder;
import com.soltanex.marketrunner.recorders.records.OrderRecord;
import com.soltanex.marketrunner.recorders.records.TransactionRecord;
import com.soltanex.util.functions.MoreStringUtils;
import com.soltanex.util.primitives.ToString;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;

/**
 * Abstract, non finalized partial implementation of any order. It provides an
 * {@link #OrderImpl(String, long, Side, long, Tradeable, org.joda.time.DateTime, String) all-fields constructor}
 * and an {@link #OrderImpl() empty constructor}
 */
public abstract class OrderImpl implements Order, Serializable {
	/**
	 * Shared function instances mapping an order to its tag and to its boxed id.
	 */
	public static final ToString<OrderImpl> TO_TAG=new ToString<OrderImpl>(){
		@Override
		public String apply(OrderImpl o) {
			return o.getTag();
		}
	};
	public static final Function<OrderImpl, Long> TO_ID = new Function<OrderImpl, Long>() {
		@Override
		public Long apply(OrderImpl o) {
			return o.getId();
		}
	};

	private static final long serialVersionUID = 1L;

	/**
	 * Exclusive upper bound checked by the constructor, so 100_000_000 itself is rejected.
	 */
	private static final long ORDER_MAX_QUANTITY = 100_000_000;

	private final long id;
	private final Side side;
	private final long quantity;
	private final Tradeable instrument;
	private final DateTime date;
	private final String comment;
	/**
	 * Filled by acknowledgeReject, acknowledgeCancel and fillWith; entries stay here until
	 * recordChanges forwards them and clears the list.
	 */
	private final List<OrderRecord> orderRecords = Lists.newLinkedList();
	private final List<TransactionRecord> transactionRecords = Lists.newLinkedList();
	/**
	 * Package-visible so that ListenableOrderImpl can count the fills and cumulate only those
	 * added since its last notification.
	 */
	final List<TransactionDetails> transactions = Lists.newLinkedList();

	private long remainingQuantity;
	private ExecutionStatus executionStatus;
	private String ocaGroupLabel;
	/**
	 * Stays -1 until setExternalId is called, and it takes part in equals.
	 */
	private long externalId = -1;
	private final String tag;


	OrderImpl(String tag, long id, Side side, long quantity, Tradeable instrument, DateTime date, String comment) {
		String msg = "Invalid order quantity: " + quantity;
		// The quantity must lie between 1 and 99,999,999; a value of 0 or 100,000,000 throws
		// IllegalArgumentException with the shared message.
		Preconditions.checkArgument(quantity > 0, msg);
		Preconditions.checkArgument(quantity < ORDER_MAX_QUANTITY, msg);
		this.tag = tag;
		this.side = side;
		this.quantity = quantity;
		this.comment = MoreStringUtils.intern(comment);
		this.id = id;
		this.instrument = instrument;
		this.date = date;
		// Every new order starts Pending, with its whole quantity remaining.
		this.executionStatus = Pending;
		this.remainingQuantity = quantity;
	}


	/* package private constructor for the dummy orders below */
	OrderImpl() {
		// Placeholder state for the dummy orders: no side, instrument or date, zero quantity, id
		// -1 and an empty tag. The quantity checks are not applied on this path.
		this.side = null;
		this.quantity = 0;
		this.comment = null;
		this.executionStatus = Pending;
		this.id = -1;
		this.instrument = null;
		this.date = null;
		this.remainingQuantity = 0;
		tag = "";
	}

	public String getTag() {
		return tag;
	}

	@Override
	public long getRemainingQuantity() {
		return remainingQuantity;
	}

	@Override
	public Side getSide() {
		return side;
	}

	@Override
	public String getSymbol() {
		// Throws NullPointerException on the dummy orders, whose instrument is null.
		return instrument.getSymbol();
	}

	@Override
	public Tradeable getInstrument() {
		return instrument;
	}

	@Override
	public long getQuantity() {
		return quantity;
	}

	@Override
	public String getComment() {
		return comment;
	}

	/**
	 * Return a request to cancel an order, but the actual order still has to be acknowledged by the Broker. That's why it's
	 * left open for the concrete implementation.
	 *
	 * @return This order to enable a fluent API
	 */
	@Override
	@Deprecated
	public OrderImpl cancel() {
		return cancelling();
	}

	public OrderImpl cancelling(){
		// changeStatus throws IllegalStateException when the current status does not list
		// BeingCancelled, for example once the order is Filled or Cancelled.
		return changeStatus(ExecutionStatus.BeingCancelled);
	}

	public OrderImpl rejecting() {
		return changeStatus(Rejecting);
	}

	/**
	 * @param dateOfReject the date when the order rejection has happened
	 * @return this order
	 */
	public OrderImpl acknowledgeReject(DateTime dateOfReject) {
		// In ExecutionStatus only Rejecting leads to Rejected, so rejecting() must come first; the
		// record is stored with a 0 price.
		changeStatus(Rejected);
		orderRecords.add(new OrderRecord(this, 0d, dateOfReject));
		return this;
	}

	public OrderImpl acknowledgeCancel(DateTime dateOfCancel) {
		return acknowledgeCancel(dateOfCancel, null);
	}

	/**
	 * @param dateOfCancel		the date when the order cancellation has happened. It can be different from the date of
	 *                          the cancel request (generally speaking: now).
	 * @param additionalComment this comment will be attached to the {@link OrderRecord} that's recorded with a 0 price
	 * @return this order
	 */
	public OrderImpl acknowledgeCancel(DateTime dateOfCancel, String additionalComment) {
		// Accepted from Pending, InMarket, PartiallyFilled or BeingCancelled; any other status
		// throws IllegalStateException.
		changeStatus(Cancelled);
		orderRecords.add(new OrderRecord(this, 0d, dateOfCancel, additionalComment));
		return this;
	}

	public OrderImpl fillWith(TransactionRecord transaction) {
		// The status is assigned directly rather than through changeStatus, so no transition check
		// runs here. With quantity 100, a fill of 40 leaves 60 and PartiallyFilled, and a further
		// fill of 60 leaves 0 and Filled; a fill larger than the remainder leaves a negative
		// remainder and Filled.
		remainingQuantity -= transaction.getQuantity();
		executionStatus= remainingQuantity>0? PartiallyFilled: Filled;
		// Details are appended in fill order, and the listener notification relies on that order
		// when it cumulates only the new entries.
		transactions.add(transaction.getTransactionDetails());
		orderRecords.add(new OrderRecord(this, transaction.getPrice(), transaction.getDate()));
		transactionRecords.add(transaction);
		return this;
	}

	public ExecutionStatus getExecutionStatus() {
		return executionStatus;
	}

	public OrderImpl sendToMarket() {
		return changeStatus(InMarket);
	}

	private OrderImpl changeStatus(final ExecutionStatus nextStatus){
		// Checks the request against the successors of the current status; Pending to Filled
		// throws, for example, because Pending lists only InMarket, BeingCancelled, Rejecting and
		// Cancelled.
		Preconditions.checkState(executionStatus.acceptNextStatus(nextStatus), "Cannot switch an order from " + executionStatus + " to " + nextStatus);
		this.executionStatus = nextStatus;
		return this;
	}

	@Override
	public boolean isCancelled() {
		return executionStatus==Cancelled;
	}

	@Override
	public boolean isCancelling() {
		return executionStatus==BeingCancelled;
	}

	@Override
	public boolean isFilled() {
		return executionStatus==Filled;
	}

	@Override
	public boolean isPartiallyFilled() {
		return executionStatus==PartiallyFilled;
	}

	@Override
	public boolean isInMarket() {
		return executionStatus==InMarket;
	}

	@Override
	public boolean isPending() {
		return executionStatus==Pending;
	}

	@Override
	public boolean isRejected() {
		return executionStatus==Rejected;
	}

	@Override
	public boolean isRejecting() {
		return executionStatus==Rejecting;
	}

	@Override
	public OrderImpl setOCAGroup(String ocaGroupLabel) {
		// Only a Pending order accepts an OCA label; any other status throws
		// IllegalArgumentException.
		Preconditions.checkArgument(isPending(), "Can't set the OCA group '"+ocaGroupLabel+"' after the order has been sent to the market.");
		this.ocaGroupLabel = ocaGroupLabel;
		return this;
	}

	@Override
	public String getOCAGroup() {
		return ocaGroupLabel;
	}

	public abstract double getStopOrLimitPrice();

	@Override
	public long getId() {
		return id;
	}

	@Override
	public DateTime getDate() {
		return date;
	}

	public double getPrice(Bar bar) {
		// The default fill price is the bar close; the Market, Limit and Stop implementations
		// override it, and the dummies do not.
		return bar.getClose();
	}

	public abstract OrderType getOrderType();

	public abstract void notifyListeners();

	public OrderImpl setExternalId(long externalId) {
		this.externalId = externalId;
		return this;
	}

	public long getExternalId() {
		return externalId;
	}

	public void recordChanges(MasterRecorder recorder) {
		// Each buffer is emptied after forwarding, so a second call records nothing new, and all
		// order records go before any transaction records.
		if (!orderRecords.isEmpty()) {
			for (OrderRecord orderRecord : orderRecords) {
				recorder.record(orderRecord);
			}
			orderRecords.clear();
		}
		if (!transactionRecords.isEmpty()) {
			for (TransactionRecord transactionRecord : transactionRecords) {
				recorder.record(transactionRecord);
			}
			transactionRecords.clear();
		}
	}

	public abstract boolean areConditionsFilled(Bar bar);

	public abstract boolean hasSlippage();

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof OrderImpl) {
			// Equality needs the same id, external id and tag, while hashCode uses only the id;
			// this stays consistent because equal orders always share the id.
			return id == ((OrderImpl) o).id
					&& this.externalId == (((OrderImpl) o).externalId)
					&& ObjectUtils.equals(tag, ((OrderImpl) o).tag);
		}
		return false;
	}

	/*
     * Same algorithm as Long.hashCode()
	 */
	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		// The string is built by reflection over the fields, inside a privileged block so that the
		// reflective access runs with this class's permissions when a security manager is present.
		return AccessController.doPrivileged(new PrivilegedAction<String>() {
			@Override
			public String run() {
				return ToStringBuilder.reflectionToString(OrderImpl.this, ToStringStyle.SHORT_PREFIX_STYLE);
			}
		});
	}


	/**
	 * Placeholder order that never triggers, has no price level and no slippage, and ignores OCA
	 * labels instead of checking the status.
	 */
	static class Dummy<T extends Order> extends ListenableOrderImpl<T> {

		private static final long serialVersionUID = 1L;

		@Override
		public boolean areConditionsFilled(Bar bar) {
			return false;
		}

		@Override
		public OrderType getOrderType() {
			return OrderType.Empty;
		}


		@Override
		public double getStopOrLimitPrice() {
			return 0.0;
		}

		@Override
		public boolean hasSlippage() {
			return false;
		}

		@Override
		public OrderImpl setOCAGroup(String ocaGroupLabel) {
			return this;
		}
	}

	/**
	 * Shared placeholder instances, one for each order interface.
	 */
	public static final MarketOrder DUMMY_MARKET_ORDER = new DummyMarket();
	public static final LimitOrder DUMMY_LIMIT_ORDER = new DummyLimit();
	public static final StopOrder DUMMY_STOP_ORDER = new DummyStop();

	static final class DummyMarket extends Dummy<MarketOrder> implements MarketOrder {
		private static final long serialVersionUID = 1L;
	}

	static final class DummyStop extends Dummy<StopOrder> implements StopOrder {
		private static final long serialVersionUID = 1L;
		@Override
		public double getStopLevel() {
			return 0d;
		}
	}

	static final class DummyLimit extends Dummy<LimitOrder> implements LimitOrder {
		private static final long serialVersionUID = 1L;
		@Override
		public double getLimit() {
			return 0d;
		}
	}
}
