package com.soltanex.marketrunner.orders;

import com.soltanex.marketData.instruments.HasInstrument;
import com.soltanex.marketData.instruments.Tradeable;
import com.soltanex.util.dates.Dated;

import org.joda.time.DateTime;

/**
 * Base interface that orders will implement: it identifies the order, represents the order state,
 * its components (side, quantity, etc.) and defines some rules to follow (when to try to execute the
 * order, what price to apply on execution, etc.)
 */
public interface Order extends Dated, HasInstrument {

	/**
	 * @return An id that's unique in the runners execution and can be used to identify an order if several orders have
	 * 		the same tag.
	 */
	long getId();

	/**
	 * Get the quantity of instrument units that the order represents.
	 *
	 * @return The amount of instrument units.
	 */
	long getQuantity();

	/**
	 * The remaining quantity for the order to be executed. If no transactions have happened to execute the order, then this
	 * will return the original order quantity. If the order has been {@link #isFilled() filled} this will return 0.
	 *
	 * @return The number of units still to be executed to have an order fulfilled.
	 */
	long getRemainingQuantity();

	/**
	 * @return The side of the order.
	 */
	Side getSide();

	/**
	 * @return The instrument symbol that the order represents.
	 */
	String getSymbol();

	/**
	 * @return The instrument that this order represents.
	 */
	Tradeable getInstrument();

	/**
	 * The order's creation date, as given to the OrderImpl constructor.
	 */
	@Override
	DateTime getDate();

	/**
	 * @return The comment that was set on the order at creation-time.
	 */
	String getComment();

	/**
	 * @return The One-Cancels-All group label or null. @see #setOCAGroup(String)
	 */
	String getOCAGroup();

	/**
	 * @return true if the order hasn't been sent to the market-place broker
	 */
	boolean isPending();

	/**
	 * @return true if the order has been sent to the market-place broker but hasn't been cancelled, rejected or filled.
	 */
	boolean isInMarket();

	/**
	 * @return true iff a request to cancel this order has been made but the broker hasn't confirmed that the order is
	 * being cancelled, or one of the possibly several steps of the cancellation hasn't been completed.
	 */
	boolean isCancelling();

	/**
	 * @return true iff the order has been rejected by the broker.
	 */
	boolean isRejected();

	/**
	 * @return true iff an order requested to be sent to a broker has been rejected but the broker hasn't confirmed that the
	 * rejection will indeed happen
	 */
	boolean isRejecting();

	/**
	 * @return true iff the order has been cancelled. An order that is only being cancelled will return
	 * <code>false</code>
	 */
	boolean isCancelled();

	/**
	 * @return true iff the order has been filled to some extent
	 */
	boolean isPartiallyFilled();

	/**
	 * @return true iff the order has been entirely filled, that's nothing remains to be filled
	 */
	boolean isFilled();

	/**
	 * The OCA or One-Cancels-All label allows you to insure that when one of your orders is executed the broker automatically
	 * cancels all others orders with the same label. This helps you insure that two contradictory orders won't be waiting in
	 * the market-place for being executed. Very useful when you create a Market/StopLoss orders pairs. When one is executed,
	 * we can safely cancel the other.
	 *
	 * @param ocaGroupLabel any {@link String} and will only be used by other orders set using the same exact label
	 * @return This order to allow for chaining
	 */
	Order setOCAGroup(String ocaGroupLabel);

	/**
	 * Only requests the cancel: the order moves to BeingCancelled, and only acknowledgeCancel
	 * makes isCancelled true. A Filled, Cancelled or Rejected order throws IllegalStateException
	 * here.
	 */
	@Deprecated
	Order cancel();
}
