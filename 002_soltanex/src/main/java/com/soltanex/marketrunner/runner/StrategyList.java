/*
 * Fans market events out to a fixed array of strategies and coordinates the portfolio, orders
 * manager, recorder and clock they share. The constructor builds two lookups: an index by bar type
 * and symbol that routes bars and open prices, and a per-tradeable-symbol map holding one strategy
 * per tag, used for order execution and position notices. share must run before dispatch or any
 * handler, because the shared collaborators stay null until then, and useFactory supplies the
 * executor factory that execute and onStrategyStop pass on. dispatch pulls events one at a time,
 * applies outside portfolio corrections and checks the stop command before each, and hands every
 * event this list to dispatch against.
 */
package com.soltanex.marketrunner.runner;

import com.soltanex.marketData.instruments.Instrument;
import com.soltanex.marketData.instruments.Tradeable;
import com.soltanex.marketData.prices.impl.BarImpl;
import com.soltanex.marketrunner.indicators.BarSeries;
import com.soltanex.marketrunner.portfolio.GlobalPortfolio;
import com.soltanex.marketrunner.positions.Position;
import com.soltanex.marketrunner.recorders.MasterRecorder;
import com.soltanex.marketrunner.recorders.PortfolioExternalChangeProvider;
import com.soltanex.marketrunner.recorders.records.OrderRecord;
import com.soltanex.marketrunner.recorders.records.PositionRecord;
import com.soltanex.marketrunner.runner.events.BarEvent;
import com.soltanex.marketrunner.runner.events.Event;
import com.soltanex.marketrunner.strategies.BarType;
import com.soltanex.marketrunner.strategies.Strategy;
import com.soltanex.util.collections.ListMaker;
import com.soltanex.util.collections.MapUtils;
import com.soltanex.util.dates.Clock;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.SetMultimap;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class StrategyList {

	/**
	 * The constructor keeps the caller's array itself, so a strategies array passed in directly is
	 * shared, not copied.
	 */
	@VisibleForTesting
	final AbstractBaseStrategy[] strategies;
	private final StrategyIndex strategiesByTypeAndSymbol;
	/**
	 * Per tradeable symbol, one strategy per tag: the one whose BarType is largest in natural
	 * order.
	 */
	private final ImmutableMap<String, AbstractBaseStrategy[]> higherFrequencyStrategyPerTradeableSymbol;
	private GlobalPortfolio sharedPortfolio;
	private MasterRecorder sharedRecorder;
	private OrdersManager sharedOrdersManager;
	private Clock sharedClock;
	private OrderExecutorFactory factory;
	/**
	 * Last bar delivered to at least one strategy; onStrategyStop cancels orders only once such a
	 * bar exists, and passes it to cancelAll.
	 */
	private BarImpl referenceBar;
	private PortfolioExternalChangeProvider sharedPortfolioExternalChangeProvider;

	public StrategyList(AbstractBaseStrategy... strategies) {
		this.strategies = strategies;

		this.strategiesByTypeAndSymbol = new StrategyIndex(strategies);
		// Maps.transformValues returns a lazy view, so copying it computes each symbol's array
		// once instead of on every lookup.
		this.higherFrequencyStrategyPerTradeableSymbol = ImmutableMap.copyOf(findHigherFrequencyStrategyPerTradeableSymbol(strategies));
	}

	/**
	 * Stores the collaborators and hands the portfolio, clock and this list to every strategy;
	 * returns this so the call can be chained after construction.
	 */
	public StrategyList share(GlobalPortfolio portfolio, PortfolioExternalChangeProvider portfolioExternalChangeProvider, OrdersManager orderManager,
			MasterRecorder recorder, Clock clock) {
		this.sharedPortfolio = portfolio;
		this.sharedPortfolioExternalChangeProvider = portfolioExternalChangeProvider;
		this.sharedRecorder = recorder;
		this.sharedOrdersManager = orderManager;
		this.sharedClock = clock;

		for (AbstractBaseStrategy strategy : strategies) {
			strategy.share(sharedPortfolio, clock, this);
		}
		return this;
	}

	/**
	 * Groups each strategy's instrument under its tag, keeping only instruments that are
	 * Tradeable; the set multimap collapses repeated tag and instrument pairs.
	 */
	public SetMultimap<String, Tradeable> getTradeableInstrumentsByTag() {
		return MapUtils.toHashMultimap(Arrays.asList(strategies), AbstractBaseStrategy.TO_TAG, new Function<AbstractBaseStrategy, Collection<Tradeable>>() {
			@Override
			public Collection<Tradeable> apply(AbstractBaseStrategy strategy) {
				return ListMaker.with(new AbstractBaseStrategy[] { strategy }).to(AbstractBaseStrategy.TO_INSTRUMENT).only(Tradeable.class).list();
			}
		});
	}

	public void onStrategyStart() {
		for (Strategy strategy : strategies)
			strategy.onStrategyStart();
	}

	public void recordIndicatorConfigs() {
		for (AbstractBaseStrategy strategy : strategies) {
			sharedRecorder.record(strategy.getIndicatorConfigs());
		}
	}

	public void dispatch(Iterator<Event> events, ProgressManager progressManager) {
		// If the iterator runs out without any BarEvent, the method throws; returning early on a
		// stop command skips that check.
		boolean foundBarEvent = false;
		while (events.hasNext()) {
			// Corrections are applied before each event so strategies see outside changes before
			// the next event, and the stop check follows them.
			processManualPortfolioUpdates();
			if (sharedPortfolioExternalChangeProvider.getStopCommand()) {
				return;
			}
			Event event = events.next();
			foundBarEvent = foundBarEvent || event instanceof BarEvent;
			event.dispatch(this, progressManager);
		}
		if (!foundBarEvent)
			throw new RuntimeException("No market data have been received. The specified range of dates might be wrong.");
	}

	public void setCurrentDate(DateTime dateTime) {
		sharedClock.setCurrentDateTime(dateTime);
	}

	public void notifyBar(BarImpl bar) {
		// referenceBar is set only when some strategy matches, while the bar is recorded either
		// way.
		for (AbstractBaseStrategy strategy : strategies(bar.getBarType(), bar.getSymbol())) {
			referenceBar = bar;
			strategy.notifyBar(bar);
		}
		sharedRecorder.record(bar);
	}

	/**
	 * Only the per-tag strategies of this symbol run orders, and only when their bar type equals
	 * the bar's. Example: tag t has strategies on two bar types; only the larger is in the map, so
	 * a bar of the smaller type executes nothing for t.
	 */
	public void execute(BarImpl bar) {
		AbstractBaseStrategy[] higherFrequencyStrategies = higherFrequencyStrategyPerTradeableSymbol.get(bar.getSymbol());
		if (null == higherFrequencyStrategies)
			return;

		for (AbstractBaseStrategy strategy : higherFrequencyStrategies) {
			if (strategy.getBarType() == bar.getBarType())
				sharedOrdersManager.executeOrders((Tradeable) strategy.getInstrument(), sharedPortfolio, strategy.getTag(), bar, factory, sharedRecorder);
		}
	}

	public void onOpen(OpenPriceImpl openPrice) {
		for (AbstractBaseStrategy strategy : strategies(openPrice.getBarType(), openPrice.getSymbol())) {
			strategy.onOpen(openPrice);
		}
	}

	public void onClose(BarImpl bar) {
		for (AbstractBaseStrategy strategy : strategies(bar.getBarType(), bar.getSymbol())) {
			strategy.onClose(bar);
			// Recording follows onClose so the snapshot holds the indicator and bar updates made
			// for this close.
			sharedRecorder.record(strategy.getIndicators(), strategy.getBars(), strategy.getInstrument(), strategy.getBarType());
		}
	}

	/**
	 * Expects the instrument's symbol to have an entry in the per-symbol map. A flat-to-long
	 * change fires onPositionChanged then onPositionOpened; long-to-flat fires onPositionChanged
	 * then onPositionClosed.
	 */
	public void notifyPositionChanges(Position previousPosition, Position newPosition, Instrument instrument) {
		for (AbstractBaseStrategy strategy : higherFrequencyStrategyPerTradeableSymbol.get(instrument.getSymbol())) {
			strategy.onPositionChanged(previousPosition, newPosition);
			if (previousPosition.isFlat()) {
				strategy.onPositionOpened(newPosition);
			}
			if (newPosition.isFlat())
				strategy.onPositionClosed(previousPosition);
		}
	}

	public void useFactory(OrderExecutorFactory orderExecutorFactory) {
		this.factory = orderExecutorFactory;
	}

	public BarSeries getBars(Instrument instrument, BarType barType) {

		try {
			// Uses the first matching strategy's bars; an IllegalArgumentException from the lookup
			// is rethrown with a message naming the instrument and bar type.
			return strategies(barType, instrument.getSymbol())[0].getBars();
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("You have no bar series specified as combination of " + instrument + " on a " + barType + " frequency");
		}
	}

	/**
	 * Clears the portfolio, applies the reset positions and then the reset orders, and only then
	 * tells the strategies, so they see the rebuilt state.
	 */
	public void resetPortfolio() {
		sharedPortfolio.reset();
		sharedPortfolio.applyPositionCorrections(sharedPortfolioExternalChangeProvider.getResetPositionData());
		sharedPortfolio.applyOrderCorrections(sharedPortfolioExternalChangeProvider.getResetOrdersData());
		for (Strategy strategy : strategies)
			strategy.onPortfolioReset();
	}

	/**
	 * Strategies stop first, then all orders are cancelled once per distinct tag.
	 */
	public void onStrategyStop() {
		for (Strategy strategy : strategies)
			strategy.onStrategyStop();

		if (referenceBar != null) {
			for (String tag : ListMaker.with(strategies).toSet(AbstractBaseStrategy.TO_TAG))
				sharedOrdersManager.cancelAll(sharedPortfolio, tag, referenceBar, factory);
		}
	}

	private AbstractBaseStrategy[] strategies(BarType barType, String symbol) {
		return strategiesByTypeAndSymbol.get(barType, symbol);
	}

	/**
	 * Keeps strategies whose instrument is Tradeable, groups them by symbol, then within each
	 * symbol by tag, and keeps the largest BarType per tag. Example: symbol X with tag t on two
	 * bar types and tag u on one yields an array of two strategies.
	 */
	private static Map<String, AbstractBaseStrategy[]> findHigherFrequencyStrategyPerTradeableSymbol(AbstractBaseStrategy[] strategies) {
		Iterable<AbstractBaseStrategy> tradeableStrategies = ListMaker.with(strategies).only(AbstractBaseStrategy.TO_INSTRUMENT, Predicates.instanceOf(Tradeable.class));

		return Maps.transformValues(MapUtils.toListMultimap(AbstractBaseStrategy.TO_SYMBOL, tradeableStrategies).asMap(), new Function<Collection<AbstractBaseStrategy>, AbstractBaseStrategy[]>() {
			@Override
			public AbstractBaseStrategy[] apply(Collection<AbstractBaseStrategy> symbolStrategies) {
				List<AbstractBaseStrategy> higherFrequency = Lists.newArrayList();
				for (Collection<AbstractBaseStrategy> tagStrategies : MapUtils.toListMultimap(AbstractBaseStrategy.TO_TAG, symbolStrategies).asMap().values()) {
					higherFrequency.add(Ordering.natural().onResultOf(AbstractBaseStrategy.TO_BAR_TYPE).<AbstractBaseStrategy> max(tagStrategies));
				}

				return higherFrequency.toArray(new AbstractBaseStrategy[0]);
			}
		});
	}

	/**
	 * Strategies get onPortfolioReset only when at least one correction was applied.
	 */
	private void processManualPortfolioUpdates() {

		if (updateWithExternalCorrections()) {
			for (Strategy strategy : strategies) {
				strategy.onPortfolioReset();
			}
		}
	}

	/**
	 * Each kind of correction is fetched once; if either is non-empty, both are applied, positions
	 * before orders.
	 */
	private boolean updateWithExternalCorrections() {
		Iterable<PositionRecord> positionCorrections = sharedPortfolioExternalChangeProvider.getPositionCorrections();
		Iterable<OrderRecord> ordersCorrections = sharedPortfolioExternalChangeProvider.getOrdersCorrections();
		if (Iterables.isEmpty(positionCorrections) && Iterables.isEmpty(ordersCorrections)) {
			return false;
		}
		sharedPortfolio.applyPositionCorrections(positionCorrections);
		sharedPortfolio.applyOrderCorrections(ordersCorrections);
		return true;
	}

}
