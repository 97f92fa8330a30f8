/*
 * Processes one tag's pending orders for an instrument on one bar. executionControl first marks
 * unacceptable orders as rejecting. The whole batch then goes to an executor built for that bar,
 * and the position is updated from the resulting transactions. Strategies are told of a real
 * change, the orders and the portfolio are recorded, and order listeners fire last. The order
 * array is fetched once, and that same array drives execution, recording and notification.
 */
package com.soltanex.marketrunner.runner;

import com.soltanex.marketData.instruments.Tradeable;
import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.orders.implementations.OrderImpl;
import com.soltanex.marketrunner.portfolio.GlobalPortfolio;
import com.soltanex.marketrunner.portfolio.TagPortfolio;
import com.soltanex.marketrunner.positions.Position;
import com.soltanex.marketrunner.recorders.MasterRecorder;
import com.soltanex.marketrunner.recorders.records.TransactionRecord;
import com.soltanex.marketrunner.strategies.ExecutionControl;
import com.soltanex.marketrunner.strategies.ExecutionStrategy;
import com.google.common.base.Predicates;

public class OrdersManager {

    private final StrategyList strategies;
    final ExecutionStrategy executionStrategy;
    final boolean noLimitOnVolume;
    final ExecutionControl executionControl;

    public OrdersManager(StrategyList strategies, ExecutionStrategy executionStrategy, ExecutionControl executionControl, boolean noLimitOnVolume) {
        this.strategies = strategies;
        this.executionStrategy = executionStrategy;
        this.executionControl = executionControl;
        this.noLimitOnVolume = noLimitOnVolume;
    }

    public void executeOrders(Tradeable instrument, GlobalPortfolio portfolio, String tag, Bar bar, OrderExecutorFactory orderExecutorFactory,
                              MasterRecorder recorder) {
        final OrderImpl[] orders = portfolio.getOrders(tag);
        // Rejection only calls rejecting() on an order. Rejected orders stay in the array handed
        // to the executor.
        rejectOrders(orders, new TagPortfolio(portfolio, tag));
        final TransactionRecord[] transactions = executeOrders(orderExecutorFactory, bar, orders);
        // Runs after execution and before the position update. The local orders array still holds
        // the processed orders for recording and notification below.
        portfolio.forgetProcessedOrders();
        updatePositionAndNotifyChanges(instrument, portfolio, tag, bar, transactions);
        recordExecutions(orders, recorder);
        recorder.record(portfolio);
        // Listeners run after the transactions and the portfolio have been recorded, so they see
        // the updated position.
        notifyListeners(orders);
    }

    private void rejectOrders(OrderImpl[] orders, TagPortfolio tagPortfolio) {
        for (OrderImpl order : orders) {
            if (!executionControl.accept(order, tagPortfolio)) {
                order.rejecting();
            }
        }
    }

    public void cancelAll(GlobalPortfolio portfolio, String tag, Bar bar, OrderExecutorFactory orderExecutorFactory) {
        // An always-true predicate cancels every order of the tag. The orders are then passed
        // through an executor, but no positions, recordings or listeners are touched, unlike
        // executeOrders.
        portfolio.cancelOrders(Predicates.alwaysTrue(), tag);
        final OrderImpl[] orders = portfolio.getOrders(tag);
        executeOrders(orderExecutorFactory, bar, orders);
    }

    private void recordExecutions(OrderImpl[] orders, MasterRecorder recorder) {
        for (OrderImpl order : orders) {
            order.recordChanges(recorder);
        }
    }

    private void notifyListeners(OrderImpl[] orders) {
        for (OrderImpl order : orders) {
            order.notifyListeners();
        }
    }

    private void updatePositionAndNotifyChanges(Tradeable instrument, GlobalPortfolio portfolio, String tag, Bar bar, TransactionRecord[] transactions) {
        // The previous position must be read before updatePortfolio changes it.
        final Position previousPosition = portfolio.positions(tag).getPosition(instrument);
        final Position newPosition = portfolio.updatePortfolio(instrument, tag, transactions, bar.getClose());
        // Strategies are notified only if quantity or side differs. For example, long 100 before
        // and long 100 after fires nothing.
        if(newPosition.getQuantity() != previousPosition.getQuantity() || newPosition.getSide() != previousPosition.getSide()){
            strategies.notifyPositionChanges(previousPosition, newPosition, instrument);
        }
    }

    private TransactionRecord[] executeOrders(OrderExecutorFactory orderExecutorFactory, Bar referenceBar, OrderImpl[] orders) {
        // An empty batch returns an empty array without calling the factory.
        if (orders.length == 0) return new TransactionRecord[0];
        OrderExecutor orderExecutor = orderExecutorFactory.createOrderExecutor(executionStrategy, noLimitOnVolume, referenceBar);
        return orderExecutor.execute(orders);
    }
}
