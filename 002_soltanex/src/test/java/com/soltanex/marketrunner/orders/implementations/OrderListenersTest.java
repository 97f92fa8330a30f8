/*
 * Checks when order listeners fire and what they receive. Listeners run only on notifyListeners,
 * not when a cancel or fill is recorded. A notification already made before Java serialization is
 * not replayed after deserialization: a listener added to the copy sees only the events that come
 * later.
 */
package com.soltanex.marketrunner.orders.implementations;

import static com.soltanex.marketData.instruments.Futures.E_MINI_SP;
import static com.soltanex.marketrunner.orders.Side.BUY;
import static org.junit.Assert.assertEquals;

import com.soltanex.marketrunner.recorders.records.TransactionRecord;
import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;

/** Listeners are told once of each change, with its details. */
public class OrderListenersTest {
    /**
     * Fixed base time; the cancel date and every fill's timestamp are built from it.
     */
    private static final DateTime T = new DateTime(2026, 3, 2, 16, 0);
    /**
     * Collects what listeners pass in, in order; each test compares this list against the exact
     * events it expects.
     */
    private final List<Object> told = Lists.newArrayList();

    @Test
    public void cancelWithACommentGivesTheCancelDate() {
        // as an external correction cancels an order
        MarketOrderImpl order = new MarketOrderImpl("", 1, BUY, 2, E_MINI_SP, T, "");
        // The listener keeps only the date, so the assertion checks the date given with the
        // cancel, not the order's creation time T.
        order.onCancelled((o, date) -> told.add(date));
        order.acknowledgeCancel(T.plusHours(1), "Cancelled by external correction");
        // After this call the list must hold exactly one date. A second notification of the same
        // cancel would fail the assertion.
        order.notifyListeners();
        assertEquals(Lists.newArrayList(T.plusHours(1)), told);
    }

    @Test
    public void aDeserializedOrderTakesListenersAndReportsOnlyNewFills() throws Exception {
        MarketOrderImpl order = new MarketOrderImpl("", 1, BUY, 2, E_MINI_SP, T, "");
        // One of the order's two lots is filled, so the order is only partially filled.
        order.sendToMarket().fillWith(fill(1));
        // This runs before serialization with no listeners attached, so the first fill counts as
        // already notified.
        order.notifyListeners();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(order);
        // A full round trip through Java serialization; the copy is a separate object with no
        // listeners yet.
        MarketOrderImpl copy = (MarketOrderImpl) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))
                .readObject();
        copy.onPartiallyFilled((o, details) -> told.add("partial " + details.getExecutedQuantity()));
        copy.onFilled((o, details) -> told.add("filled " + details.getExecutedQuantity()));
        // Adds nothing to the list: the partial fill was already notified before the copy was
        // made.
        copy.notifyListeners();
        // The second lot fills, which completes the order of 2.
        copy.fillWith(fill(1));
        copy.notifyListeners();
        // Only the completing fill is reported, with that fill's own quantity 1 rather than a
        // total of 2. The earlier partial fill never reaches the copy's listeners.
        assertEquals(Lists.newArrayList("filled 1"), told);
    }

    /**
     * One fill at price 100 with a value of quantity × 100 × 50 and no cost; fill(1) has a value
     * of 5000.
     */
    private static TransactionRecord fill(long quantity) {
        return new TransactionRecord("", E_MINI_SP, "ES 1", BUY, "", 1,
                new TransactionDetails(T, 100, quantity, quantity * 100 * 50, 0));
    }
}
