/*
 * Gives client strategies their API on top of AbstractBaseStrategy. It offers event hooks with
 * empty bodies for subclasses to override, plus final methods that mostly pass straight to the
 * base class, so clients cannot replace framework behaviour. Position events run down a chain: the
 * Position hooks hand the quantity to the deprecated long hooks, and the long opened and closed
 * hooks call the no-argument versions. A subclass may override any level of that chain. Order
 * helpers without an instrument argument use the strategy's own instrument through
 * getTradeableInstrument. closePosition flattens a position with an opposite market order.
 */
package com.soltanex.marketrunner.runner;

import com.soltanex.marketData.instruments.Instrument;
import com.soltanex.marketData.instruments.Tradeable;
import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketData.prices.OpenPrice;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.marketrunner.indicators.IndicatorFactory;
import com.soltanex.marketrunner.orders.LimitOrder;
import com.soltanex.marketrunner.orders.MarketOrder;
import com.soltanex.marketrunner.orders.Order;
import com.soltanex.marketrunner.orders.Side;
import com.soltanex.marketrunner.orders.StopOrder;
import com.soltanex.marketrunner.orders.implementations.OrderImpl;
import com.soltanex.marketrunner.positions.Position;
import com.soltanex.marketrunner.strategies.BarType;
import com.soltanex.marketrunner.strategies.Portfolio;

public class AbstractPublicStrategy extends AbstractBaseStrategy {
    // client interface, available to clients
    @Override
    public void onClose(Bar bar) {

    }

    @Override
    public void onOpen(OpenPrice openPrice) {

    }

    @Override
    public void onPositionChanged(Position oldPos, Position newPos) {
        // The Position objects are reduced to their quantities here, so an override of the
        // deprecated long overload sees nothing else of the Position. Overriding this method gives
        // the full old and new Position objects.
        onPositionChanged(oldPos.getQuantity(), newPos.getQuantity());
    }

    @Override
    public void onPositionOpened(Position position) {
        // An override of this method that does not call super stops the event here, and the long
        // and no-argument hooks below are then never reached.
        onPositionOpened(position.getQuantity());
    }

    @Override
    public void onPositionClosed(Position position) {
        onPositionClosed(position.getQuantity());
    }

    @Deprecated
    @Override
    public void onPositionChanged(long oldPos, long newPos) {
    }

    @Deprecated
    @Override
    public void onPositionOpened(long position) {
        // This forwarding lets a subclass that overrides only the no-argument hook still receive
        // the event. An override of this long version that skips super ends the chain.
        onPositionOpened();
    }

    @Deprecated
    @Override
    public void onPositionOpened() {
    }

    @Deprecated
    @Override
    public void onPositionClosed(long position) {
        // The closed chain mirrors the opened chain: Position, then long quantity, then no
        // argument. Each level reaches the next only through these default bodies.
        onPositionClosed();
    }

    @Deprecated
    @Override
    public void onPositionClosed() {
    }

    @Override
    public void onStrategyStart() {
    }

    @Override
    public void onStrategyStop() {
    }

    @Override
    public void onPortfolioReset() {
    }

    // client interface, available to clients but implemented by the framework: use with caution
    @Override
    public final boolean equals(Object obj) {
        // equals and hashCode are both final and both delegate to the base class, so no subclass
        // can make them inconsistent with each other.
        return super.equals(obj);
    }

    public final boolean isUsing(BarType barType) {
        // Compares with the strategy's configured bar type. getBarType() is dereferenced first, so
        // it must be non-null when this is called.
        return getBarType().equals(barType);
    }

    public final boolean isUsing(Instrument instrument) {
        // Compares with Instrument.equals on the strategy's own instrument. The strategy's
        // instrument must be non-null here, just as the bar type must be in the method above.
        return getInstrument().equals(instrument);
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    @Override
    public final void cancelOrder(Order order) {
        super.cancelOrder(order);
    }

    @Override
    public final BarSeries getBars() {
        return super.getBars();
    }

    @Override
    public final Instrument getInstrument() {
        return super.getInstrument();
    }

    @Override
    public final BarType getBarType() {
        return super.getBarType();
    }

    @Override
    public final String getTag() {
        return super.getTag();
    }

    @Override
    public final Position getPosition() {
        return super.getPosition();
    }

    @Override
    public final double getPositionAmount() {
        return super.getPositionAmount();
    }

    @Override
    public final boolean hasPosition() {
        return super.hasPosition();
    }

    @Override
    public final IndicatorFactory newIndicator() {
        return super.newIndicator();
    }

    @Override
    public final MarketOrder send(Side side, long quantity, Tradeable instrument, String comment) {
        return super.send(side, quantity, instrument, comment);
    }

    @Override
    public final LimitOrder sendLimit(Side side, long quantity, double price, Tradeable instrument, String comment) {
        return super.sendLimit(side, quantity, price, instrument, comment);
    }

    @Override
    public final StopOrder sendStop(Side side, long quantity, double level, Tradeable instrument, String comment) {
        return super.sendStop(side, quantity, level, instrument, comment);
    }

    /**
     * Resolves the strategy's own instrument for every overload that takes none. An Instrument
     * that does not implement Tradeable makes each such call throw IllegalStateException before
     * any order is sent.
     */
    private Tradeable getTradeableInstrument() {
        Instrument instrument = getInstrument();
        if (instrument instanceof Tradeable) {
            return (Tradeable) instrument;
        } else {
            throw new IllegalStateException("You can't use this strategy for that operation as it refers to non tradeable instrument " + instrument);
        }
    }

    @Override
    public final MarketOrder buy(long quantity) {
        // The comment-less overloads send an empty string as the comment. buy and sell call
        // super.send directly, which matches the final send overload because that overload only
        // delegates.
        return super.send(Side.BUY, quantity, getTradeableInstrument(), "");
    }

    @Override
    public final MarketOrder buy(long quantity, String comment) {
        return super.send(Side.BUY, quantity, getTradeableInstrument(), comment);
    }

    /**
     * The overloads that take an explicit instrument skip getTradeableInstrument. They therefore
     * still work when the strategy's own instrument is not Tradeable.
     */
    @Override
    public final MarketOrder buy(long quantity, Tradeable instrument, String comments) {
        return super.send(Side.BUY, quantity, instrument, comments);
    }

    @Override
    public final MarketOrder sell(long quantity) {
        return super.send(Side.SELL, quantity, getTradeableInstrument(), "");
    }

    @Override
    public final MarketOrder sell(long quantity, String comment) {
        return super.send(Side.SELL, quantity, getTradeableInstrument(), comment);
    }

    @Override
    public final MarketOrder sell(long quantity, Tradeable instrument, String comment) {
        return super.send(Side.SELL, quantity, instrument, comment);
    }

    @Override
    public final MarketOrder send(Side side, long quantity, String comment) {
        return super.send(side, quantity, getTradeableInstrument(), comment);
    }

    @Override
    public final LimitOrder buyLimit(long quantity, double price, String comment) {
        // The price argument becomes the limit price of sendLimit. The side is fixed by the method
        // name, and the instrument comes from getTradeableInstrument.
        return super.sendLimit(Side.BUY, quantity, price, getTradeableInstrument(), comment);
    }

    @Override
    public final LimitOrder buyLimit(long quantity, double price, Tradeable instrument, String comment) {
        return super.sendLimit(Side.BUY, quantity, price, instrument, comment);
    }

    @Override
    public final LimitOrder sellLimit(long quantity, double price, String comment) {
        return super.sendLimit(Side.SELL, quantity, price, getTradeableInstrument(), comment);
    }

    @Override
    public final LimitOrder sellLimit(long quantity, double price, Tradeable instrument, String comment) {
        return super.sendLimit(Side.SELL, quantity, price, instrument, comment);
    }

    @Override
    public final LimitOrder sendLimit(Side side, long quantity, double price, String comment) {
        return super.sendLimit(side, quantity, price, getTradeableInstrument(), comment);
    }

    @Override
    public final StopOrder buyStop(long quantity, double price, String comment) {
        // The price argument here becomes the level parameter of sendStop.
        return super.sendStop(Side.BUY, quantity, price, getTradeableInstrument(), comment);
    }

    @Override
    public final StopOrder buyStop(long quantity, double price, Tradeable instrument, String comment) {
        return super.sendStop(Side.BUY, quantity, price, instrument, comment);
    }

    @Override
    public final StopOrder sellStop(long quantity, double price, String comment) {
        return super.sendStop(Side.SELL, quantity, price, getTradeableInstrument(), comment);
    }

    @Override
    public final StopOrder sellStop(long quantity, double price, Tradeable instrument, String comment) {
        return super.sendStop(Side.SELL, quantity, price, instrument, comment);
    }

    @Override
    public final StopOrder sendStop(Side side, long quantity, double price, String comment) {
        return super.sendStop(side, quantity, price, getTradeableInstrument(), comment);
    }

    @Override
    public final Order closePosition(String comment) {
        // Passes to the instrument-taking overload, so the same long, short or flat handling
        // applies to the strategy's own instrument.
        return closePosition(getTradeableInstrument(), comment);
    }

    @Override
    public final Portfolio getPortfolio() {
        return super.getPortfolio();
    }

    @Override
    public final void cancelOrders() {
        super.cancelOrders();
    }

    @Override
    public final void cancelOrders(Order... orders) {
        super.cancelOrders(orders);
    }

    @Override
    public final void cancelOrdersAllInstruments() {
        super.cancelOrdersAllInstruments();
    }

    @Override
    public final void cancelOrders(Tradeable... instrument) {
        super.cancelOrders(instrument);
    }

    @Override
    public final BarSeries getBarsFor(Instrument instrument, BarType barType) {
        return super.getBarsFor(instrument, barType);
    }

    @Override
    public final Order closePosition(Tradeable instrument, String comment) {
        Position position = getPortfolio().getPosition(instrument);
        // A long position is closed by selling its quantity and a short one by buying it. For
        // example, long 100 sends a SELL market order for 100.
        if(position.isLong()){
            return sell(position.getQuantity(), instrument, comment);
        }else if(position.isShort()){
            return buy(position.getQuantity(), instrument, comment);
        }else{
            // A position that is neither long nor short sends nothing. The method returns the
            // shared OrderImpl.DUMMY_MARKET_ORDER constant instead.
            return OrderImpl.DUMMY_MARKET_ORDER;
        }
    }

    @Override
    public final void closePositionsAllInstruments(String comment) {
        final Portfolio portfolio = getPortfolio();
        // Calls closePosition for every instrument key in the portfolio's positions map. Any flat
        // entry takes the dummy branch, and the returned orders are not kept.
        for (Tradeable instrument : portfolio.getPositions().keySet()) {
            closePosition(instrument, comment);
        }
    }

}
