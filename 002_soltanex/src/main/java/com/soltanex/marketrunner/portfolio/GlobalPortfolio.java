/*
 * Keeps the trading book of a runner: the instruments each tag may trade, a global
 * positions-and-cash book, one lazily created book per tag, and the list of live orders.
 * Executions enter through updatePortfolio, which nets the transactions into one position delta
 * and applies it, with the cash impact, to both the global book and the tag's book. Orders are
 * created by the send methods, which number them from a shared counter and accept them only for
 * instruments allowed to their tag. External corrections rebuild or move orders and positions.
 * Positions is an inner class that uses the outer rates and clock to convert amounts when it
 * computes NAV and exposure.
 */
package com.soltanex.marketrunner.portfolio;

import com.soltanex.marketData.endofday.Rates;
import com.soltanex.marketData.instruments.Tradeable;
import com.soltanex.marketrunner.orders.LimitOrder;
import com.soltanex.marketrunner.orders.MarketOrder;
import com.soltanex.marketrunner.orders.Side;
import com.soltanex.marketrunner.orders.StopOrder;
import com.soltanex.marketrunner.orders.implementations.LimitOrderImpl;
import com.soltanex.marketrunner.orders.implementations.MarketOrderImpl;
import com.soltanex.marketrunner.orders.implementations.OrderImpl;
import com.soltanex.marketrunner.orders.implementations.StopOrderImpl;
import com.soltanex.marketrunner.orders.implementations.TransactionDetails;
import com.soltanex.marketrunner.positions.Position;
import com.soltanex.marketrunner.positions.PositionSide;
import com.soltanex.marketrunner.recorders.records.OrderRecord;
import com.soltanex.marketrunner.recorders.records.PositionRecord;
import com.soltanex.marketrunner.recorders.records.TransactionRecord;
import com.soltanex.util.collections.ListMaker;
import com.soltanex.util.dates.Clock;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * One per runner
 * Contains all positions that can be traded by this runner
 * Helper methods to build views for each individual startegy playing in this runner
 * See {@link TagPortfolio}
 */
public class GlobalPortfolio {

    /**
     * Immutable copy, so later changes to the caller's multimap do not alter which instruments a
     * tag may trade; an unknown tag maps to an empty set.
     */
    private final SetMultimap<String, Tradeable> instrumentsByTag;
    private final Positions globalPositions;
    /**
     * Per-tag books, created on first access by positions(tag).
     */
    private final Map<String, Positions> tagPositions;
    /**
     * Live orders in sending order; orders with a final status stay here until
     * forgetProcessedOrders is called.
     */
    private final List<OrderImpl> orders;
    /**
     * Shared with the inner Positions instances, which read the current time to look up conversion
     * rates.
     */
    final Clock sharedClock;
    final Rates rates;
    /**
     * Next id to hand out; it starts at 0 and is not reset by reset(), so ids keep increasing
     * across resets.
     */
    private long nextOrderId;

    public GlobalPortfolio(SetMultimap<String, Tradeable> instrumentsByTag, Clock sharedClock, Rates rates) {
        this.rates = rates;
        this.sharedClock = sharedClock;
        this.instrumentsByTag = ImmutableSetMultimap.copyOf(instrumentsByTag);
        this.globalPositions = new Positions();
        this.tagPositions = Maps.newHashMap();
        this.orders = Lists.newLinkedList();
        this.nextOrderId = 0L;
    }

    public Set<String> getTags() {
        return instrumentsByTag.keySet();
    }

    public Set<Tradeable> getInstruments(String tag) {
        return instrumentsByTag.get(tag);
    }

    /**
     * Empties both books and the order list, but keeps the tradeable instruments and the order id
     * counter.
     */
    public void reset() {
        globalPositions.clear();
        tagPositions.clear();
        orders.clear();
    }

    public OrderImpl[] getOrders() {
        return orders.toArray(new OrderImpl[orders.size()]);
    }

    // =======================================================================
    // main iterface methods
    // =======================================================================

    public Positions getGlobalPositions() {
        return globalPositions;
    }

    /**
     * Even a read-only call creates and stores an empty book for a tag that has none yet.
     */
    public Positions positions(String tag) {
        Positions positions = tagPositions.get(tag);
        if (null == positions) {
            positions = new Positions();
            tagPositions.put(tag, positions);
        }
        return positions;
    }

    public OrderImpl[] getOrders(String tag) {
        // Builds a new array that keeps only the orders matched by OrderImpl.TO_TAG against this
        // tag, so callers may iterate it while the order list changes.
        return ListMaker.with(orders).only(OrderImpl.TO_TAG, tag).toArray(OrderImpl.class);
    }

    /**
     * Update portfolio with transactions
     * The transaction costs are deducted in currency
     */
    public Position updatePortfolio(Tradeable instrument, String tag, TransactionRecord[] transactions, double latestPrice) {

        // The delta is computed once and applied to both books, so the global book always moves by
        // exactly the sum of its tags' moves. Cash is booked per transaction after the positions,
        // and both books are marked to latestPrice.
        Position delta = positionDeltaFromTransactions(transactions);
        updatePosition(globalPositions, instrument, delta, latestPrice);
        Position updatedTagPosition = updatePosition(positions(tag), instrument, delta, latestPrice);
        updateCash(globalPositions, transactions);
        updateCash(positions(tag), transactions);

        return updatedTagPosition;
    }

    public void applyPositionCorrections(Iterable<PositionRecord> positionDeltas) {
        for (PositionRecord delta : positionDeltas) {
            Tradeable instrument = delta.getInstrument();
            // The side's sign turns the unsigned quantity into a signed delta; the record's
            // unitary price also serves as the mark price for both books.
            Position positionDelta = Position.create(delta.getSide().getSign() * delta.getQuantity(), delta.getUnitaryPrice(), delta.getUnitaryEntryPrice(), instrument.getFactor());
            updatePosition(globalPositions, instrument, positionDelta, delta.getUnitaryPrice());
            updatePosition(positions(delta.getTag()), instrument, positionDelta, delta.getUnitaryPrice());
        }
    }

    Position updatePosition(Positions positions, Tradeable instrument, Position delta, double latestPrice) {
        // A missing position reads as FLAT, so the first delta for an instrument simply becomes
        // its position after being marked to latestPrice.
        Position newPosition = positions.getPosition(instrument).add(delta).updatePrice(latestPrice);
        positions.setPosition(instrument, newPosition);
        return newPosition;
    }

    void updateCash(Positions positions, TransactionRecord[] transactions) {
        for (TransactionRecord transaction : transactions) {
            // take care of the transaction cash impact
            // delta cash is -(sign * transaction value + cost)
            // eg. buying 1 option with unit price 20 at a cost of 1,5
            // will result in a delta cash of -(1 * 20 + 1,5) = -21,50
            double cash = positions.getCash(transaction.getInstrument());
            double coreTransactionValue = transaction.getSide().getSign() * transaction.getValue();
            cash -= coreTransactionValue + transaction.getCost();
            positions.setCash(transaction.getInstrument(), cash);
        }
    }

    Position positionDeltaFromTransactions(TransactionRecord[] transactions) {
        // An empty array returns FLAT. Otherwise each fill adds its signed quantity at its own
        // price, e.g. buying 10 and then selling 4 gives a net delta of +6.
        Position positionDelta = Position.FLAT;
        for (TransactionRecord transaction : transactions) {
            positionDelta = positionDelta.add(Position.create(
                    transaction.getSide().getSign() * transaction.getQuantity(),
                    transaction.getPrice(),
                    transaction.getInstrument().getFactor()));
        }
        return positionDelta;
    }


    /**
     * Corrections whose id matches no live order are ignored, except Pending and InMarket, which
     * always create a new order.
     */
    public void applyOrderCorrections(Iterable<OrderRecord> ordersCorrections) {
        for (OrderRecord correction : ordersCorrections) {
            OrderImpl existingOrder = find(correction.getId());
            switch (correction.getStatus()) {
                case BeingCancelled:
                    if (existingOrder != null) {
                        existingOrder.cancelling();
                    }
                    break;
                case Cancelled:
                    if (existingOrder != null) {
                        existingOrder.acknowledgeCancel(correction.getProcessedDate(), "Cancelled by external correction");
                    }
                    break;
                case Pending:
                    if (existingOrder != null) {
                        // The replacement built by instantiateOrder takes a fresh id from the
                        // counter, not the correction's id, so later corrections carrying the old
                        // id will not find it.
                        orders.remove(existingOrder);
                    }
                    orders.add(instantiateOrder(correction));
                    break;
                case Rejecting:
                    if (existingOrder != null) {
                        existingOrder.rejecting();
                    }
                    break;
                case InMarket:
                    // Any existing order with the same id is left in place. The new order gets the
                    // external id, is marked as sent to market, and goes through send, which
                    // throws if its tag may not trade the instrument.
                    send(instantiateOrder(correction).setExternalId(correction.getExternalId()).sendToMarket());
                    break;
                case PartiallyFilled:
                case Filled:
                    if (existingOrder != null) {
                        // The fill covers the correction's whole initial quantity at its average
                        // price, with value = average price * quantity and zero cost, e.g. 200 at
                        // 5.5 gives a value of 1100.
                        existingOrder.fillWith(new TransactionRecord(
                                existingOrder.getTag(),
                                existingOrder.getInstrument(),
                                "<manual execution>",
                                existingOrder.getSide(),
                                existingOrder.getComment(),
                                existingOrder.getId(),
                                new TransactionDetails(correction.getProcessedDate(), correction.getAveragePrice(), correction.getInitialQuantity(), correction.getAveragePrice() * correction.getInitialQuantity(), 0d)));
                    }
                    break;
                case Rejected:
                    if (existingOrder != null) {
                        existingOrder.acknowledgeReject(correction.getProcessedDate());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private OrderImpl instantiateOrder(OrderRecord correction) {
        String tag = correction.getTag();
        // Every call consumes one order id, even when the order type ends up rejected by the
        // exception below.
        long orderId = nextOrderId();
        Side side = correction.getSide();
        long quantity = correction.getInitialQuantity();
        Tradeable instrument = correction.getInstrument();
        DateTime date = correction.getDate();
        String comment = correction.getComment();
        long externalId = correction.getExternalId();
        switch (correction.getOrderType()) {
            case Market:
                return new MarketOrderImpl(tag, orderId, side, quantity, instrument, date, comment).setExternalId(externalId);
            case Limit:
                return new LimitOrderImpl(tag, orderId, side, correction.getStopOrLimitPrice(), quantity, instrument, date, comment).setExternalId(externalId);
            case Stop:
                return new StopOrderImpl(tag, orderId, side, correction.getStopOrLimitPrice(), quantity, instrument, date, comment).setExternalId(externalId);
        }
        // Reached for any order type the switch does not return for.
        throw new IllegalArgumentException("Invalid order type : " + correction.getOrderType());
    }

    private OrderImpl find(long id) {
        // Linear scan returning the first order with this internal id, or null when there is none.
        for (OrderImpl order : orders) {
            if (order.getId() == id) {
                return order;
            }
        }
        return null;
    }

    // =======================================================================
    // Order processing
    // =======================================================================

    /*
     * Fake (empty) orders are returned when quantity is not positive or limit is meaningless
     * This is a still better alternative than having to test for null everywhere in strategy code
     */
    public MarketOrder send(String tag, Side side, long quantity, Tradeable orderInstrument, DateTime date, String comment) {
        // The dummy is returned before nextOrderId() is called, so rejected requests consume no
        // id; a quantity of 0 gives DUMMY_MARKET_ORDER.
        if (quantity <= 0L) {
            return OrderImpl.DUMMY_MARKET_ORDER;
        }
        return send(new MarketOrderImpl(tag, nextOrderId(), side, quantity, orderInstrument, date, comment));
    }

    /** @see #send(String, Side, long, Tradeable, DateTime, String) */
    public LimitOrder sendLimit(String tag, Side side, long quantity, double limit, Tradeable orderInstrument, DateTime date, String comment) {
        // A NaN limit is treated like a non-positive quantity; an infinite limit is still
        // accepted.
        if (quantity <= 0L || Double.isNaN(limit)) {
            return OrderImpl.DUMMY_LIMIT_ORDER;
        }
        return send(new LimitOrderImpl(tag, nextOrderId(), side, limit, quantity, orderInstrument, date, comment));
    }

    /** @see #send(String, Side, long, Tradeable, DateTime, String) */
    public StopOrder sendStop(String tag, Side side, long quantity, double stopLevel, Tradeable orderInstrument, DateTime date, String comment) {
        if (quantity <= 0L || Double.isNaN(stopLevel)) {
            return OrderImpl.DUMMY_STOP_ORDER;
        }
        return send(new StopOrderImpl(tag, nextOrderId(), side, stopLevel, quantity, orderInstrument, date, comment));
    }

    /** package level visibility for testing */
    /* pp */@VisibleForTesting
    <T extends OrderImpl> T send(T order) {
        // An order for a tag with no configured instruments always fails here, because the tag
        // maps to an empty set.
        if (!getInstruments(order.getTag()).contains(order.getInstrument())) {
            throw new IllegalArgumentException("Instrument " + order.getSymbol() + " cannot be traded by this strategy.");
        }
        orders.add(order);
        return order;
    }

    private long nextOrderId() {
        return nextOrderId++;
    }

    /**
     * This is an asynchronous request to cancel an order.
     */
    public void cancelOrders(Predicate<? super OrderImpl> filter, String tag) {
        // Cancelling only flags orders as cancelling; they stay in the list until their final
        // status is reached and forgetProcessedOrders runs.
        if (orders.isEmpty()) {
            return;
        }
        // we'll have much shorter list than order list, let's iterate on orders of this tag only
        for (OrderImpl order : getOrders(tag)) {
            if (filter.apply(order)) {
                if (!order.isCancelling()) {
                    // ignore multiple calls to working orders
                    order.cancelling();
                }
            }
        }
    }

    /**
     * Forget orders whose execution status is final
     */
    public void forgetProcessedOrders() {
        if (orders.isEmpty()) {
            return;
        }
        // Removal goes through the iterator, because removing from the list directly during the
        // loop would throw ConcurrentModificationException.
        Iterator<OrderImpl> iter = orders.iterator();
        while (iter.hasNext()) {
            OrderImpl order = iter.next();
            if (order.getExecutionStatus().isFinalStatus()) {
                iter.remove();// that's not leaking: we don't hold on those orders anymore
            }
        }
    }

    // =========================================================================
    // inner classes
    // =========================================================================
    /**
     * Contains position and cash for one single strategy
     */
    public class Positions {
        /**
         * Identity maps: instruments are matched by reference, so two equal but distinct Tradeable
         * objects count as separate keys.
         */
        private final Map<Tradeable, Position> positions;
        private final Map<Tradeable, Double> cash;

        Positions() {
            positions = Maps.newIdentityHashMap();
            cash = Maps.newIdentityHashMap();
        }

        // =================================================================
        // cash methods
        // =================================================================

        public double getCash(Tradeable instrument) {
            Double value = cash.get(instrument);
            return (null == value) ? 0d : value;
        }

        public void setCash(Tradeable instrument, double newCash) {
            cash.put(instrument, newCash);
        }

        // =========================================================================
        // nav methods
        // =========================================================================

        public double getNav(Tradeable instrument) {
            // NAV in the instrument's own currency: its cash plus its position amount.
            return getCash(instrument) + getPosition(instrument).getAmount();
        }

        public double getNav() {
            double nav = 0d;
            // Sums only instruments that have a cash entry, each converted with the rate for its
            // currency at the shared clock's current time.
            for (Tradeable t : cash.keySet()) {
                nav += getNav(t) * rates.get(t.getCurrency(), sharedClock.getCurrentDateTime());
            }
            return nav;
        }

        public double getLongExposition() {
            return getExposition(PositionSide.LONG);
        }

        public double getShortExposition() {
            return getExposition(PositionSide.SHORT);
        }

        /**
         * Adds the absolute amount of every position on the requested side, converted with the
         * current rate; positions on other sides, including flat ones, are skipped.
         */
        double getExposition(PositionSide side) {
            double exposition = 0d;
            for (Map.Entry<Tradeable, Position> entry : positions.entrySet()) {
                Position position = entry.getValue();
                if (position.getSide() != side) {
                    continue;
                }
                exposition += Math.abs(position.getAmount())
                        * rates.get(entry.getKey().getCurrency(), sharedClock.getCurrentDateTime());
            }
            return exposition;
        }

        // =========================================================================
        // position methods
        // =========================================================================
        /** Ensures users don't break indexes */
        public Map<Tradeable, Position> allPositions() {
            // Read-only view that still reflects later changes made to the book.
            return Collections.unmodifiableMap(positions);
        }

        public Position getPosition(Tradeable instrument) {
            Position position = positions.get(instrument);
            return position == null ? Position.FLAT : position;
        }

        void clear() {
            positions.clear();
            cash.clear();
        }

        void setPosition(Tradeable instrument, Position position) {
            positions.put(instrument, position);
        }

        public boolean hasPosition() {
            // True when at least one stored position is not flat.
            return ListMaker.with(positions.values()).contains(Predicates.not(Position.IS_FLAT));
        }

        public boolean hasPosition(Tradeable instrument) {
            return ListMaker.with(getPosition(instrument)).contains(Predicates.not(Position.IS_FLAT));
        }
    }
}
