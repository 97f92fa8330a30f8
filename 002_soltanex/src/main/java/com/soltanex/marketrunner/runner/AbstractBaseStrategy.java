/*
 * Gives each strategy its own bar series and indicator lists and holds its wiring. Instrument, bar
 * type and tag are set once, and share then attaches the shared portfolio, clock and strategy
 * list. share needs the tag first, because it wraps the global portfolio in a TagPortfolio keyed
 * by getTag(). Order sending, position queries and cancellation all pass through that
 * TagPortfolio, with orders stamped with the shared clock's time.
 */
package com.soltanex.marketrunner.runner;

import com.soltanex.marketData.instruments.Instrument;
import com.soltanex.marketData.instruments.Tradeable;
import com.soltanex.marketData.prices.impl.BarImpl;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.marketrunner.indicators.Indicator;
import com.soltanex.marketrunner.indicators.IndicatorBuilder;
import com.soltanex.marketrunner.indicators.IndicatorFactory;
import com.soltanex.marketrunner.indicators.impl.IndicatorFactoryImpl;
import com.soltanex.marketrunner.orders.LimitOrder;
import com.soltanex.marketrunner.orders.MarketOrder;
import com.soltanex.marketrunner.orders.Order;
import com.soltanex.marketrunner.orders.Side;
import com.soltanex.marketrunner.orders.StopOrder;
import com.soltanex.marketrunner.portfolio.GlobalPortfolio;
import com.soltanex.marketrunner.portfolio.TagPortfolio;
import com.soltanex.marketrunner.positions.Position;
import com.soltanex.marketrunner.recorders.records.IndicatorConfigRecord;
import com.soltanex.marketrunner.strategies.BarType;
import com.soltanex.marketrunner.strategies.Portfolio;
import com.soltanex.marketrunner.strategies.Strategy;
import com.soltanex.util.dates.Clock;
import com.soltanex.util.primitives.ToString;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

abstract class AbstractBaseStrategy implements Strategy {

	/**
	 * Both lists are filled through the IndicatorBuilderContext built in newIndicator, and the
	 * getters return these same list objects.
	 */
	private final List<IndicatorConfigRecord> indicatorConfigs = Lists.newArrayList();
	private final List<Indicator> indicators = Lists.newArrayList();
	private final BarSeries barSeries = new BarSeries();
	private Instrument instrument;
	private BarType barType;
	private String tag;
	private TagPortfolio portfolio;
	private Clock clock;
	private StrategyList strategyList;
	
	/**
	 * share must come after setTag, or the TagPortfolio gets a null tag. strategyList is assigned
	 * directly without the set-once check that portfolio and clock go through.
	 */
	AbstractBaseStrategy share(final GlobalPortfolio sharedPortfolio, final Clock sharedClock, final StrategyList sharedStrategyList) {
		strategyList = sharedStrategyList;
		portfolio = checkCurrentValueIsNull(portfolio, new TagPortfolio(sharedPortfolio, getTag()), "portfolio");
		clock = checkCurrentValueIsNull(clock, sharedClock, "time");
		return this;
	}

	AbstractBaseStrategy setInstrument(final Instrument instrument) {
		this.instrument = checkCurrentValueIsNull(this.instrument, instrument, "instrument");
		return this;
	}

	AbstractBaseStrategy setBarType(final BarType barType) {
		this.barType = checkCurrentValueIsNull(this.barType, barType, "barType");
		return this;
	}
	
	AbstractBaseStrategy setTag(final String tag) {
		// Null is rejected because checkCurrentValueIsNull treats null as "not yet set", so a null
		// tag would allow a later second set. An empty tag is accepted.
		Preconditions.checkArgument(tag != null, "Tag cannot be null");
		this.tag = checkCurrentValueIsNull(this.tag, tag, "tag");
		return this;
	}

	DateTime getCurrentDate() {
		// clock is null until share has run, so this call, and therefore every send method, throws
		// NullPointerException before then.
		return clock.getCurrentDateTime();
	}

	List<Indicator> getIndicators() {
		return indicators;
	}

	List<IndicatorConfigRecord> getIndicatorConfigs() {
		return indicatorConfigs;
	}

	void notifyBar(final BarImpl bar) {
		// Bars are appended to the same series that every indicator from newIndicator was built
		// on.
		getBars().add(bar);
	}

	@Override
	public IndicatorFactory newIndicator() {
		// Each call creates a new factory, but all factories share this strategy's single bar
		// series and indicator lists.
		return new IndicatorFactoryImpl(new IndicatorBuilder.IndicatorBuilderContext(barSeries, indicatorConfigs, indicators));
	}

	@Override
	public Instrument getInstrument() {
		return instrument;
	}

	@Override
	public BarType getBarType() {
		return barType;
	}

	public String getTag() {
		return tag;
	}

	@Override
	public BarSeries getBars() {
		return barSeries;
	}

	@Override
	public Portfolio getPortfolio() {
		return portfolio;
	}


	private Tradeable getTradeableInstrument() {
		final Instrument currentInstrument = getInstrument();
		// When the instrument is unset, instanceof is false and the exception message ends in
		// "null".
		if (currentInstrument instanceof Tradeable)
			return (Tradeable)currentInstrument;
		else
			throw new IllegalStateException(
					"You can't use this strategy for that operation as it refers to non tradeable instrument "
							+ currentInstrument);
	}

	@Override
	public Position getPosition() {
		return portfolio.getPosition(getTradeableInstrument());
	}

	@Override
	public double getPositionAmount() {
		return portfolio.getAmount(getTradeableInstrument());
	}
	
	@Override
	public boolean hasPosition() {
		// Unlike getPosition and getPositionAmount, this passes no instrument, so it asks about
		// the tag portfolio as a whole.
		return portfolio.hasPosition();
	}

	@Override
	public MarketOrder send(final Side side, final long quantity, final Tradeable orderInstrument, final String comment) {
		return portfolio.send(side, quantity, orderInstrument, getCurrentDate(), comment);
	}

	@Override
	public LimitOrder sendLimit(final Side side, final long quantity, final double limit, final Tradeable orderInstrument, final String comment) {
		return portfolio.sendLimit(side, quantity, limit, orderInstrument, getCurrentDate(), comment);
	}

	@Override
	public StopOrder sendStop(final Side side, final long quantity, final double stopLevel, final Tradeable orderInstrument, final String comment) {
		return portfolio.sendStop(side, quantity, stopLevel, orderInstrument, getCurrentDate(), comment);
	}

	private <T> T checkCurrentValueIsNull(final T currentValue, final T newValue, final String parameterName) {
		// newValue is returned only when currentValue is null; otherwise an
		// IllegalArgumentException names both values. newValue itself may be null, so a null set
		// leaves the field open to a later set.
		Preconditions.checkArgument(currentValue == null,
				"Can't set " + parameterName
				+ " more than once on a strategy. Currently set to " + currentValue
				+ ". Tried to set to " + newValue + ".");
		return newValue;
	}

	@Override
	public void cancelOrder(final Order order) {
		// Predicates.in tests membership in the set, so orders match by their equals and hashCode.
		portfolio.cancelOrders(Predicates.<Order>in(Sets.newHashSet(order)));
	}

	@Override
	public void cancelOrders() {
		// This uses only this strategy's own instrument, within the tag portfolio.
		portfolio.cancelOrders(new OrdersForInstruments(getInstrument()));
	}

	@Override
	public void cancelOrders(final Order... ordersToCancel) {
		portfolio.cancelOrders(Predicates.<Order>in(Sets.newHashSet(ordersToCancel)));
	}

	@Override
	public void cancelOrdersAllInstruments() {
		// alwaysTrue matches every order that the tag portfolio offers to the predicate.
		portfolio.cancelOrders(Predicates.<Order>alwaysTrue());
	}

	@Override
	public void cancelOrders(final Tradeable... instruments) {
		portfolio.cancelOrders(new OrdersForInstruments(instruments));
	}

	static final class OrdersForInstruments implements Predicate<Order> {
		private final Set<Instrument> instruments;

		public OrdersForInstruments(Instrument... instruments) {
			// ImmutableSet.copyOf throws NullPointerException on a null element, so cancelOrders()
			// fails this way while the instrument is unset. Duplicate instruments collapse into
			// one entry.
			this.instruments = ImmutableSet.copyOf(instruments);
		}

		@Override
		public boolean apply(Order order) {
			return instruments.contains(order.getInstrument());
		}
	}

	static final Function<AbstractBaseStrategy, BarType> TO_BAR_TYPE = new Function<AbstractBaseStrategy, BarType>() {
		@Override
		public BarType apply(final AbstractBaseStrategy strategy) {
			return strategy.getBarType();
		}
	};

	static final ToString<AbstractBaseStrategy> TO_SYMBOL = new ToString<AbstractBaseStrategy>() {
		@Override
		public String apply(final AbstractBaseStrategy strategy) {
			// This throws NullPointerException for a strategy whose instrument is unset.
			return strategy.getInstrument().getSymbol();
		}
	};

	static final Function<AbstractBaseStrategy, Instrument> TO_INSTRUMENT = new Function<AbstractBaseStrategy, Instrument>() {
		@Override
		public Instrument apply(final AbstractBaseStrategy strategy) {
			return strategy.getInstrument();
		}
	};

	static final ToString<AbstractBaseStrategy> TO_TAG = new ToString<AbstractBaseStrategy>() {
		@Override
		public String apply(final AbstractBaseStrategy strategy) {
			return strategy.getTag();
		}
	};
	
	@Override
	public BarSeries getBarsFor(final Instrument lookupInstrument, final BarType lookupBarType) {
		// The lookup goes to the shared strategy list, so a strategy can read series for other
		// instruments or bar types. strategyList is null before share.
		return strategyList.getBars(lookupInstrument, lookupBarType);
	}
}
