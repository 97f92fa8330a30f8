/*
 * Contract for running a batch of orders and returning the resulting transaction records.
 */
package com.soltanex.marketrunner.runner;

import com.soltanex.marketrunner.orders.implementations.OrderImpl;
import com.soltanex.marketrunner.recorders.records.TransactionRecord;

public interface OrderExecutor {
    TransactionRecord[] execute(OrderImpl... orders);
}
