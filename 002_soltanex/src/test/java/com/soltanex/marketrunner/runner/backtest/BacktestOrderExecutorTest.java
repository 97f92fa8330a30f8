/*
 * Drives BacktestOrderExecutor directly against one hand-made bar to check the fill price of each
 * order type, one-cancels-all handling together with orders that are acknowledged without filling,
 * and the per-instrument costs and slippage of the standard execution strategy. Each call builds a
 * fresh executor from BacktestOrderExecutorFactory. Orders take increasing ids from nextId, and
 * that id order matters to the OCA ranking checked in the second test.
 */
package com.soltanex.marketrunner.runner.backtest;

import static com.soltanex.marketData.instruments.Futures.CAC_40;
import static com.soltanex.marketData.instruments.Futures.CRUDE_OIL;
import static com.soltanex.marketData.instruments.Futures.E_MINI_SP;
import static com.soltanex.marketrunner.orders.Side.BUY;
import static com.soltanex.marketrunner.orders.Side.SELL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltanex.marketData.instruments.Stocks;
import com.soltanex.marketData.instruments.Tradeable;
import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketData.prices.adjfactors.AdjustmentFactor;
import com.soltanex.marketData.prices.impl.BarImpl;
import com.soltanex.marketData.requests.MarketDataType;
import com.soltanex.marketrunner.orders.Side;
import com.soltanex.marketrunner.orders.implementations.LimitOrderImpl;
import com.soltanex.marketrunner.orders.implementations.MarketOrderImpl;
import com.soltanex.marketrunner.orders.implementations.OrderImpl;
import com.soltanex.marketrunner.orders.implementations.StopOrderImpl;
import com.soltanex.marketrunner.recorders.records.TransactionRecord;
import com.soltanex.marketrunner.strategies.ExecutionStrategy;

import org.joda.time.DateTime;
import org.junit.Test;

/**
 * Fill rules of the backtest executor (volume cap: ExecutionConfigRunTest).
 */
public class BacktestOrderExecutorTest {
    /**
     * T is both the bar's end time and the timestamp of every order; bars start six hours earlier.
     */
    private static final DateTime T = new DateTime(2026, 3, 2, 16, 0);
    private static final Bar ES = bar("ES 1", 100, 110, 90, 105);
    /**
     * JUnit 4 creates a new instance for each test method, so ids restart at 0 in every test.
     */
    private long nextId;

    @Test
    public void fillsEachOrderTypeAtItsPrice() {
        // open 100, high 110, low 90, close 105. NaN: not triggered (comparisons are strict)
        OrderImpl[] orders = { market(BUY), limit(BUY, 95), limit(BUY, 90), limit(BUY, 120),
                limit(SELL, 105), limit(SELL, 110), limit(SELL, 80), stop(SELL, 95), stop(SELL, 90),
                stop(SELL, 120), stop(BUY, 105), stop(BUY, 110), stop(BUY, 80) };
        // Expected prices, index for index: the market buy fills at the close 105; a buy limit at
        // 120 fills at the high 110 and a sell limit at 80 at the low 90; stops already through
        // the open (sell at 120, buy at 80) fill at the open 100; a level exactly at the low or
        // high (buy limit 90, sell limit 110, sell stop 90, buy stop 110) stays unfilled.
        double[] prices = { 105, 95, Double.NaN, 110, 105, Double.NaN, 90, 95, Double.NaN, 100, 105, Double.NaN, 100 };
        for (int i = 0; i < orders.length; i++) {
            // A new executor per order, so each fill is judged alone and no order can cancel or
            // affect another.
            TransactionRecord[] t = executor(new ExecutionStrategy.None(), ES).execute(orders[i]);
            if (Double.isNaN(prices[i])) {
                // An unfilled order must yield no transaction and stay in the market rather than
                // be cancelled.
                assertTrue("order " + i, t.length == 0 && orders[i].isInMarket());
            } else {
                assertEquals("order " + i, prices[i], t[0].getPrice(), 1e-9);
                assertTrue("order " + i, orders[i].isFilled());
            }
        }
    }

    @Test
    public void ocaFillCancelsSiblingsAndSkippedOrdersAreAcknowledged() {
        // limit and stop would both fill on this bar on their own (high 110 above 105, low 90
        // below 95), which is what makes their cancellation visible.
        OrderImpl limit = limit(SELL, 105).setOCAGroup("g"), stop = stop(SELL, 95).setOCAGroup("g");
        OrderImpl market = market(BUY).setOCAGroup("g"), free = limit(SELL, 105);
        OrderImpl cancelling = market(BUY).cancelling(), rejecting = market(BUY).rejecting();
        OrderImpl otherSymbol = order(CRUDE_OIL, BUY, 1);

        TransactionRecord[] t = executor(new ExecutionStrategy.None(), ES)
                .execute(limit, stop, market, free, cancelling, rejecting, otherSymbol);

        // within a group the market order goes first, whatever the ids
        assertEquals(2, t.length);
        // Two transactions only: the market order of g fills first despite its higher id, which
        // cancels both siblings, while the ungrouped free limit fills at 105 on its own.
        assertTrue(market.isFilled() && free.isFilled());
        // The cancelling and rejecting orders come back cancelled and rejected, with no
        // transaction.
        assertTrue(limit.isCancelled() && stop.isCancelled() && cancelling.isCancelled());
        // otherSymbol is a CRUDE_OIL order and the executor holds only the ES 1 bar, so it stays
        // in the market untouched.
        assertTrue(rejecting.isRejected() && otherSymbol.isInMarket());

        // a group ranks by its lowest id, so an ungrouped order in between does not split it
        OrderImpl stopFirst = stop(SELL, 95).setOCAGroup("h"), between = market(BUY);
        OrderImpl marketLast = market(SELL).setOCAGroup("h");
        executor(new ExecutionStrategy.None(), ES).execute(stopFirst, between, marketLast);
        assertTrue(marketLast.isFilled() && stopFirst.isCancelled() && between.isFilled());
    }

    @Test
    public void standardStrategyCostsAndSlippageByInstrument() {
        // CF pays 2.23 EUR a unit and slips 1.5 ticks of 0.5 against a buy; a stock pays 0.01% of
        // the price a unit and slips 4 ticks of 0.01 against a sell (ES: ExecutionConfigRunTest)
        TransactionRecord cf = executor(new ExecutionStrategy.Standard(), bar("CF 1", 8000, 8000, 8000, 8000))
                .execute(order(CAC_40, BUY, 2))[0];
        // 1.5 ticks of 0.5 against a buy: 8000 + 0.75 = 8000.75.
        assertEquals(8000.75, cf.getPrice(), 1e-9);
        // The value uses the slipped price and a multiplier of 10: 2 × 8000.75 × 10 = 160,015.
        assertEquals(2 * 8000.75 * 10, cf.getValue(), 1e-6);
        // The CF cost is per unit and does not depend on price: 2 × 2.23 = 4.46.
        assertEquals(2 * 2.23, cf.getCost(), 1e-9);
        TransactionRecord stock = executor(new ExecutionStrategy.Standard(), bar("AAPL", 50, 50, 50, 50))
                .execute(order(Stocks.APPLE, SELL, 100))[0];
        // 4 ticks of 0.01 against a sell: 50 − 0.04 = 49.96.
        assertEquals(49.96, stock.getPrice(), 1e-9);
        // The stock cost is taken on the unslipped price 50: 100 × 50 × 0.0001 = 0.5.
        assertEquals(100 * 50 * 0.0001, stock.getCost(), 1e-9);
    }

    private static BacktestOrderExecutor executor(ExecutionStrategy strategy, Bar bar) {
        return new BacktestOrderExecutorFactory().createOrderExecutor(strategy, true, bar);
    }

    private static Bar bar(String symbol, double open, double high, double low, double close) {
        // The bar spans the six hours that end at T, with a volume of 1.
        return new BarImpl(symbol, symbol, T.minusHours(6), open, high, low, close, 1, close, 0, 0, T,
                MarketDataType.Daily, AdjustmentFactor.NONE);
    }

    private OrderImpl order(Tradeable instrument, Side side, long quantity) {
        // Every helper order draws its id from nextId and shares timestamp T and empty string
        // fields; the quantity comes from the caller.
        return new MarketOrderImpl("", nextId++, side, quantity, instrument, T, "");
    }

    private OrderImpl market(Side side) {
        // Orders default to E_MINI_SP with quantity 1, matching the ES 1 bar the executors are
        // built with.
        return order(E_MINI_SP, side, 1);
    }

    private OrderImpl limit(Side side, double limit) {
        return new LimitOrderImpl("", nextId++, side, limit, 1, E_MINI_SP, T, "");
    }

    private OrderImpl stop(Side side, double level) {
        return new StopOrderImpl("", nextId++, side, level, 1, E_MINI_SP, T, "");
    }
}
