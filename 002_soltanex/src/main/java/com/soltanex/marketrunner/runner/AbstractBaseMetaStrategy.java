/*
 * Gathers the child strategies of a meta strategy. The instruments and bar types it may use come
 * from the class's configuration through StrategyInstantiator. getStrategies first runs
 * createStrategies and then requires a non-empty list, so strategies must reach the list through
 * addStrategy during that call.
 */
package com.soltanex.marketrunner.runner;

import com.soltanex.marketData.instruments.Instrument;
import com.soltanex.marketrunner.strategies.AbstractStrategy;
import com.soltanex.marketrunner.strategies.BarType;
import com.soltanex.marketrunner.strategies.MetaStrategyEvents;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

public abstract class AbstractBaseMetaStrategy implements MetaStrategyEvents {

	private final List<AbstractBaseStrategy> strategies = Lists.newArrayList();

	protected Set<Instrument> getInstruments() {
		// The configuration is read again on every call, and each addStrategy call reads it twice.
		return StrategyInstantiator.readInstrumentConfiguration(getClass());
	}

	protected Set<BarType> getBarTypes() {
		return StrategyInstantiator.readBarTypeConfiguration(getClass());
	}

	protected void addStrategy(final AbstractStrategy strategy, final Instrument instrument, final BarType barType) {
		// An empty tag is passed because setTag rejects null.
		addStrategy(strategy, instrument, barType, "");
	}
	
	protected void addStrategy(final AbstractStrategy strategy, final Instrument instrument, final BarType barType, final String tag) {
		// contains relies on the strategy's equals, so adding the same instance twice fails here
		// before any setter runs.
		Preconditions.checkArgument(!strategies.contains(strategy), "Cannot add same strategy twice: " + strategy.getClass().getSimpleName());
		Preconditions.checkArgument(getInstruments().contains(instrument),
				"Only instruments found in meta strategy annotation can be used: " + instrument.getSymbol());
		Preconditions.checkArgument(getBarTypes().contains(barType),
				"Only bar types found in meta strategy annotation can be used: " + barType);
		// The cast throws ClassCastException for a strategy that is not an AbstractBaseStrategy.
		// The set-once setters throw if that strategy already has an instrument, bar type or tag,
		// so one strategy object cannot be configured twice.
		strategies.add(((AbstractBaseStrategy)strategy)
				.setInstrument(instrument).setBarType(barType).setTag(tag));
	}

	List<AbstractBaseStrategy> getStrategies() {
		// createStrategies runs on every call, and re-adding strategies that are already listed
		// fails the duplicate check, so the list is taken from a single call.
		createStrategies();
		Preconditions.checkState(!strategies.isEmpty(), "At least one strategy should compose the meta strategy");
		return strategies;
	}

}
