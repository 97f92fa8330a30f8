/*
 * Replays one instrument's transactions through immutable InstrumentExposition snapshots and
 * reports the largest exposition reached. updateExposition is the single step, and
 * computeExpositionForSymbol folds it over the records in their given order. The fold starts from
 * the empty BUY-side state, so an empty input gives 0.
 */
package com.soltanex.risk.performance;

import com.soltanex.marketrunner.orders.Side;
import com.soltanex.marketrunner.recorders.records.TransactionRecord;

import java.util.Arrays;

public class ExpositionEvaluatorForInstrument {

    InstrumentExposition updateExposition(InstrumentExposition current, TransactionRecord transaction) {
        double exposition = current.getExposition();
        long position = current.getPosition();
        Side currentSide = current.getCurrentSide();
        if (transaction.getSide() == currentSide) {
            exposition += transaction.getPrice() * transaction.getQuantity() * transaction.getFactor();
            position += transaction.getQuantity();
        } else {
            // Closing at least the whole position flips the side and keeps only the excess, priced
            // at this trade: long 10, sell 15 at 100 with factor 1, gives short 5 and exposition
            // 500; selling exactly 10 gives 0 and 0 but still inverts the side.
            if (position - transaction.getQuantity() <= 0) {
                position = transaction.getQuantity() - position;
                exposition = transaction.getPrice() * transaction.getFactor() * position;
                currentSide = currentSide.invert();
            } else {
                // A partial reduction takes off its share of the exposition at the entry prices.
                position -= transaction.getQuantity();
                exposition -= exposition / (position + transaction.getQuantity()) * transaction.getQuantity();
            }
        }
        return new InstrumentExposition(exposition, position, currentSide);
    }

    public double computeExpositionForSymbol(TransactionRecord... transactions) {
        return computeExpositionForSymbol(Arrays.asList(transactions));
    }

    public double computeExpositionForSymbol(Iterable<TransactionRecord> transactions) {
        double maxExposition = 0;
        InstrumentExposition current = new InstrumentExposition();
        for (TransactionRecord t : transactions) {
            current = updateExposition(current, t);
            maxExposition = Math.max(maxExposition, current.getExposition());
        }
        return maxExposition;
    }


}
