/*
 * Makes the parent's configuration methods and equals and hashCode final, so subclasses cannot
 * replace them; each method only delegates to super. getStrategies stays package-private and is
 * not final.
 */
package com.soltanex.marketrunner.runner;

import com.soltanex.marketData.instruments.Instrument;
import com.soltanex.marketrunner.strategies.AbstractStrategy;
import com.soltanex.marketrunner.strategies.BarType;

import java.util.List;
import java.util.Set;

public abstract class AbstractPublicMetaStrategy extends AbstractBaseMetaStrategy {

	/**
	 * @see com.soltanex.marketrunner.runner.AbstractBaseMetaStrategy#addStrategy(com.soltanex.marketrunner.strategies.AbstractStrategy, com.soltanex.marketData.instruments.Instrument, com.soltanex.marketrunner.strategies.BarType)
	 */
	@Override
	protected final void addStrategy(AbstractStrategy strategy, Instrument instrument, BarType barType) {
		// Trace: super's three-argument form calls addStrategy with tag "" through virtual
		// dispatch, which lands on the final four-argument method below and then reaches super's
		// four-argument version.
		super.addStrategy(strategy, instrument, barType);
	}

	/**
	 * @see com.soltanex.marketrunner.runner.AbstractBaseMetaStrategy#addStrategy(com.soltanex.marketrunner.strategies.AbstractStrategy, com.soltanex.marketData.instruments.Instrument, com.soltanex.marketrunner.strategies.BarType, java.lang.String)
	 */
	@Override
	protected final void addStrategy(AbstractStrategy strategy, Instrument instrument, BarType barType, String tag) {
		super.addStrategy(strategy, instrument, barType, tag);
	}

	/**
	 * @see com.soltanex.marketrunner.runner.AbstractBaseMetaStrategy#getStrategies()
	 */
	@Override
	List<AbstractBaseStrategy> getStrategies() {
		// This method is not final and keeps package access, so only classes in this package can
		// call or override it.
		return super.getStrategies();
	}

	/**
	 * @see com.soltanex.marketrunner.runner.AbstractBaseMetaStrategy#getInstruments()
	 */
	@Override
	protected final Set<Instrument> getInstruments() {
		return super.getInstruments();
	}

	/**
	 * @see com.soltanex.marketrunner.runner.AbstractBaseMetaStrategy#getBarTypes()
	 */
	@Override
	protected final Set<BarType> getBarTypes() {
		return super.getBarTypes();
	}
	
	@Override
	public final boolean equals(Object obj) {
		// AbstractBaseMetaStrategy defines no equals, so this is Object identity, and final keeps
		// every subclass on identity equality; hashCode below follows the same rule.
		return super.equals(obj);
	}
	
	@Override
	public final int hashCode() {
		return super.hashCode();
	}

}
