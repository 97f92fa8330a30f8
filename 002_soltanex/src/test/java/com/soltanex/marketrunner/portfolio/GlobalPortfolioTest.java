package com.soltanex.marketrunner.portfolio;

import static com.soltanex.marketData.instruments.Futures.E_MINI_SP;
import static com.soltanex.marketrunner.orders.Side.BUY;
import static com.soltanex.marketrunner.orders.Side.SELL;
import static org.junit.Assert.assertEquals;

import com.soltanex.marketrunner.orders.Side;
import com.soltanex.marketrunner.orders.implementations.TransactionDetails;
import com.soltanex.marketrunner.positions.Position;
import com.soltanex.marketrunner.recorders.records.TransactionRecord;
import com.soltanex.util.dates.Clock;
import com.google.common.collect.ImmutableSetMultimap;

import org.joda.time.DateTime;
import org.junit.Test;

/**
 * Positions and cash kept per tag and globally as fills come in (ES 1: factor 50, USD).
 */
public class GlobalPortfolioTest {
    private static final DateTime T = new DateTime(2026, 3, 2, 16, 0);
    private final GlobalPortfolio portfolio = new GlobalPortfolio(
            ImmutableSetMultimap.of("a", E_MINI_SP, "b", E_MINI_SP), new Clock(T), (currency, date) -> 0.5);
    private final TagPortfolio a = new TagPortfolio(portfolio, "a");

    @Test
    public void positionsAndCashFollowBuysAndSellsThroughAReversal() {
        // cash pays value plus costs; the position is marked at the latest price
        update("a", 102, fill(BUY, 10, 100, 30));
        check(portfolio.positions("a"), 10, 100, -50_030, 970);
        assertEquals(970 * 0.5, a.getTotalNav(), 1e-9); // converted at a rate of 0.5

        update("a", 110, fill(BUY, 10, 110, 30));
        check(portfolio.positions("a"), 20, 105, -105_060, 4_940);

        // selling 30 of 20 reverses to short 10; the entry price nets in the realized part:
        // (20 * 105 - 30 * 120) / -10 = 150, so entry amount and cash still cancel out but for costs
        update("a", 120, fill(SELL, 20, 120, 60), fill(SELL, 10, 120, 30));
        check(portfolio.positions("a"), -10, 150, 74_850, 14_850);
        assertEquals(-75_000, a.getEntryAmount(E_MINI_SP), 1e-9);

        // another tag's fill goes to its own book and to the global one
        update("b", 120, fill(BUY, 5, 119, 15));
        check(portfolio.positions("b"), 5, 119, -29_765, 235);
        check(portfolio.getGlobalPositions(), -5, 181, 45_085, 15_085);

        // closing returns tag a to flat, its P&L all in cash: 20 * 15 * 50 + 10 * 2 * 50 - 150
        update("a", 118, fill(BUY, 10, 118, 30));
        check(portfolio.positions("a"), 0, 0, 15_820, 15_820);
    }

    private void update(String tag, double latestPrice, TransactionRecord... fills) {
        portfolio.updatePortfolio(E_MINI_SP, tag, fills, latestPrice);
    }

    /** signed quantity, entry price, cash and NAV of ES in the book */
    private static void check(GlobalPortfolio.Positions book, long quantity, double entryPrice, double cash,
            double nav) {
        Position position = book.getPosition(E_MINI_SP);
        assertEquals(quantity, position.getSide().getSign() * position.getQuantity());
        assertEquals(entryPrice, position.getUnitaryEntryPrice(), 1e-9);
        assertEquals(cash, book.getCash(E_MINI_SP), 1e-6);
        assertEquals(nav, book.getNav(E_MINI_SP), 1e-6);
    }

    private static TransactionRecord fill(Side side, long quantity, double price, double cost) {
        return new TransactionRecord("a", E_MINI_SP, "ES 1", side, "", 0,
                new TransactionDetails(T, price, quantity, quantity * price * 50, cost));
    }
}
