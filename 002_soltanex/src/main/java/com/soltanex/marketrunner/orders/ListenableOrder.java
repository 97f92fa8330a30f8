package com.soltanex.marketrunner.orders;

import com.soltanex.marketrunner.orders.implementations.TransactionDetails;

import org.joda.time.DateTime;

/**
 * Interface for orders in which you can register for notification when an {@link Order} is
 * {@link #onFilled(OrderAction) filled},
 * {@link #onPartiallyFilled(OrderAction) partially filled},
 * {@link #onCancelled(OrderAction) cancelled} or
 * {@link #onRejected(OrderAction) rejected}
 *
 * @param <O> the concrete order type handed to the registered actions
 */
interface ListenableOrder<O extends Order> extends Order {

	/**
	 * Each registration appends one more action, so registering the same action twice runs it
	 * twice. Each method returns the order itself so registrations can be chained.
	 */
	O onFilled(OrderAction<O, TransactionDetails> action);

	O onPartiallyFilled(OrderAction<O, TransactionDetails> action);

	O onCancelled(OrderAction<O, DateTime> action);

	O onRejected(OrderAction<O, DateTime> action);
}
