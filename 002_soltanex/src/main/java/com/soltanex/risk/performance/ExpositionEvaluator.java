/*
 * Adds up, over every symbol, the peak exposition that the per-instrument evaluator finds in that
 * symbol's transactions. The multimap's asMap view groups the records by key, and each group is
 * evaluated on its own, in the collection's order.
 */
package com.soltanex.risk.performance;

import com.soltanex.marketrunner.recorders.records.TransactionRecord;
import com.google.common.collect.Multimap;

import java.util.Collection;

import javax.inject.Inject;

public class ExpositionEvaluator {

    private final ExpositionEvaluatorForInstrument evaluator;

    @Inject
    public ExpositionEvaluator(ExpositionEvaluatorForInstrument evaluator) {
        this.evaluator = evaluator;
    }

    public double computeExposition(Multimap<String, TransactionRecord> transactionsPerSymbol) {
        double exposition = 0;
        for (Collection<TransactionRecord> symbolTransactions : transactionsPerSymbol.asMap().values()) {
            exposition += evaluator.computeExpositionForSymbol(symbolTransactions);
        }
        return exposition;
    }


}
