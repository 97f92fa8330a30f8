package com.soltanex.marketrunner.orders.implementations;

import com.soltanex.marketData.instruments.Tradeable;
import com.soltanex.marketrunner.orders.Order;
import com.soltanex.marketrunner.orders.OrderAction;
import com.soltanex.marketrunner.orders.Side;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

import org.joda.time.DateTime;

abstract class ListenableOrderImpl<O extends Order> extends OrderImpl {
	private static final long serialVersionUID = 1L;

	/**
	 * These fields are transient: readObject gives a deserialized order empty lists.
	 */
	private transient List<OrderAction<O, TransactionDetails>> filledOrderActions = Lists.newArrayList();
	private transient List<OrderAction<O, TransactionDetails>> partialFilledOrderActions = Lists.newArrayList();
	private transient List<OrderAction<O, DateTime>> cancelledOrderActions = Lists.newArrayList();
	private transient List<OrderAction<O, DateTime>> rejectedOrderActions = Lists.newArrayList();


	private DateTime cancelDate, rejectedDate;

	/**
	 * The status and transaction count last reported. notifyListeners compares against them to
	 * skip orders that have not changed.
	 */
	private int transactionsAlreadyNotified;
	private ExecutionStatus executionStatusNotified;

	/* package private for the concrete orders */
	ListenableOrderImpl(String tag, long id, Side side, long quantity, Tradeable instrument, DateTime date, String comment) {
		super(tag, id, side, quantity, instrument, date, comment);
	}

	/* package using OrderImpl.Dummy */
	ListenableOrderImpl() {}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		filledOrderActions = Lists.newArrayList();
		partialFilledOrderActions = Lists.newArrayList();
		cancelledOrderActions = Lists.newArrayList();
		rejectedOrderActions = Lists.newArrayList();
	}

	/**
	 * Keeps the cancel date so that it can be handed to the cancel listeners, then acknowledges the cancel as
	 * {@link OrderImpl} does.
	 *
	 * @param dateOfCancel the date when the cancelled order has to be retained. The one-argument overload comes
	 *                     here too.
	 * @param additionalComment comment attached to the cancel record
	 * @return this order
	 */
	@Override
	public OrderImpl acknowledgeCancel(DateTime dateOfCancel, String additionalComment) {
		this.cancelDate = dateOfCancel;
		return super.acknowledgeCancel(dateOfCancel, additionalComment);
	}

	@Override
	public OrderImpl acknowledgeReject(DateTime dateOfReject) {
		this.rejectedDate = dateOfReject;
		return super.acknowledgeReject(dateOfReject);
	}

	@Override
	public void notifyListeners() {
		//only execute something if the status or the number of transactions has changed
		if (executionStatusNotified==getExecutionStatus() && transactionsAlreadyNotified == transactions.size())
			return;
		// The counters are updated in finally, so even if a listener throws, this state counts as
		// reported and is not delivered again.
		try{
			if (isFilled()) {
				notify(filledOrderActions, collapseTransactionDetailsSinceLastNotify());
			} else if (isPartiallyFilled()) {
				notify(partialFilledOrderActions, collapseTransactionDetailsSinceLastNotify());
			} else if (isCancelled()) {
				// Only one kind of listener runs per call, chosen by the current status.
				notify(cancelledOrderActions, cancelDate);
			} else if (isRejected()) {
				notify(rejectedOrderActions, rejectedDate);
			}
		}finally {
			executionStatusNotified = this.getExecutionStatus();
			transactionsAlreadyNotified = transactions.size();
		}
	}

	private TransactionDetails collapseTransactionDetailsSinceLastNotify() {
		// Requires at least one transaction not yet reported; otherwise it throws
		// IllegalStateException.
		Preconditions.checkState(transactionsAlreadyNotified< transactions.size());
		TransactionDetails transactionDetails = transactions.get(transactionsAlreadyNotified);
		// Merges every unreported transaction into one. With 5 transactions and 2 already
		// notified, the result is t2.cumulateWith(t3).cumulateWith(t4).
		for (int i = transactionsAlreadyNotified+1; i <= transactions.size()-1; i++) {
			transactionDetails = transactionDetails.cumulateWith(transactions.get(i));
		}
		return transactionDetails;
	}

	public O onFilled(OrderAction<O, TransactionDetails> action) {
		filledOrderActions.add(action);
		// Unchecked cast. It holds only because each concrete subclass implements its own O, as
		// the three order classes and the dummies do.
		return (O) this;
	}

	public O onPartiallyFilled(OrderAction<O, TransactionDetails> action) {
		partialFilledOrderActions.add(action);
		return (O) this;
	}

	public O onCancelled(OrderAction<O, DateTime> action) {
		cancelledOrderActions.add(action);
		return (O) this;
	}

	public O onRejected(OrderAction<O, DateTime> action) {
		rejectedOrderActions.add(action);
		return (O) this;
	}

	private <D> void notify(List<OrderAction<O, D>> actions, D details) {
		if (actions.isEmpty())
			return;
		for (OrderAction<O, D> orderAction : actions) {
			orderAction.doThis((O) this, details);
		}
	}
}
