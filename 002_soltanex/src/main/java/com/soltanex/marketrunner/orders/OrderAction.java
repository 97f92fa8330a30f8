package com.soltanex.marketrunner.orders;

/**
 * An action to perform on a given {@link Order} when an event happens on it.
 *
 * @param <O> the order type
 * @param <D> the type of the event details
 * @see Order
 */
public interface OrderAction<O extends Order, D> {
	/**
	 * Perform some action on the given order.
	 *
	 * @param order has to match the order instance you passed when registering to the order event.
	 * @param details a change on the order (filling, cancelling, rejecting) that has just happened.
	 */
	void doThis(O order, D details);
}
