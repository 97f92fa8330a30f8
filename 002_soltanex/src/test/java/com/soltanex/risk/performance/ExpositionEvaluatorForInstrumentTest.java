/*
 * Checks ExpositionEvaluatorForInstrument.computeExpositionForSymbol on three fills of one ES 1
 * instrument, each built with a value of quantity × price × 50. The expected peak shows that a
 * partial sale removes exposure in proportion to the quantity sold, valued at the entry price and
 * not at the sale price.
 */
package com.soltanex.risk.performance;

import static com.soltanex.marketData.instruments.Futures.E_MINI_SP;
import static com.soltanex.marketrunner.orders.Side.BUY;
import static com.soltanex.marketrunner.orders.Side.SELL;
import static org.junit.Assert.assertEquals;

import com.soltanex.marketrunner.orders.Side;
import com.soltanex.marketrunner.orders.implementations.TransactionDetails;
import com.soltanex.marketrunner.recorders.records.TransactionRecord;

import org.joda.time.DateTime;
import org.junit.Test;

/** The highest exposition of one instrument (ES 1: factor 50). */
public class ExpositionEvaluatorForInstrumentTest {
    private static final DateTime T = new DateTime(2026, 3, 2, 16, 0);

    @Test
    public void aPartialReductionTakesOffItsShareAtEntryPrices() {
        // 10 at 100 is 50,000; selling half leaves 25,000 whatever the sell price; 10 more at 100: 75,000
        assertEquals(75_000, new ExpositionEvaluatorForInstrument().computeExpositionForSymbol(
                fill(BUY, 10, 100), fill(SELL, 5, 300), fill(BUY, 10, 100)), 1e-9);
    }

    private static TransactionRecord fill(Side side, long quantity, double price) {
        // The value given to TransactionDetails is quantity × price × 50, e.g. 10 × 100 × 50 =
        // 50,000; the remaining string fields are empty and the numeric ones zero.
        return new TransactionRecord("", E_MINI_SP, "ES 1", side, "", 0,
                new TransactionDetails(T, price, quantity, quantity * price * 50, 0));
    }
}
