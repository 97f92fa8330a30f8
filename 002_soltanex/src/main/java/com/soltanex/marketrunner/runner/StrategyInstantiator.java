/*
 * Reads the annotations on a strategy class and uses them to build strategy instances, the market
 * data request, the orders manager and the list of optimization parameters.
 * instantiateWithInstruments builds the market data request first, creates one strategy per bar
 * type and instrument, and then passes every instance to the wiring with the caller's parameter
 * values. instantiateFromMetaStrategy wires a single meta strategy and takes the strategies it
 * returns. readParameters scans the fields marked @Optimized and turns each non-empty source of
 * values into an OptimizationParameter. The injected Time sets the end of the data range when none
 * is configured, and caps a configured end at today.
 */
package com.soltanex.marketrunner.runner;

import com.soltanex.marketData.instruments.Futures;
import com.soltanex.marketData.instruments.Indices;
import com.soltanex.marketData.instruments.Instrument;
import com.soltanex.marketData.instruments.Stocks;
import com.soltanex.marketData.instruments.Tradeable;
import com.soltanex.marketData.requests.MarketDataRequest;
import com.soltanex.marketData.requests.MarketDataType;
import com.soltanex.marketData.utils.MarketDataRange;
import com.soltanex.marketrunner.runner.optimizer.IncrementedDoublesFactory;
import com.soltanex.marketrunner.runner.optimizer.OptimizationParameter;
import com.soltanex.marketrunner.runner.optimizer.OptimizationParameterValue;
import com.soltanex.marketrunner.runner.optimizer.OptimizationValuesGenerator;
import com.soltanex.marketrunner.runner.optimizer.ProvidedValuesFactory;
import com.soltanex.marketrunner.strategies.BarType;
import com.soltanex.marketrunner.strategies.ExecutionConfig;
import com.soltanex.marketrunner.strategies.ExecutionControl;
import com.soltanex.marketrunner.strategies.ExecutionStrategy;
import com.soltanex.marketrunner.strategies.Instruments;
import com.soltanex.marketrunner.strategies.MarketData;
import com.soltanex.marketrunner.strategies.MarketDataFilter;
import com.soltanex.marketrunner.strategies.Optimized;
import com.soltanex.util.collections.ListMaker;
import com.soltanex.util.dates.DateFormats;
import com.soltanex.util.dates.Time;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.apache.commons.lang.ArrayUtils;
import org.joda.time.DateTime;

/**
 * Holds only two final collaborators, and every read method looks up the class annotations again
 * on each call.
 */
public class StrategyInstantiator {

	/**
	 * Receives each created strategy together with the caller's parameter values; both public
	 * instantiate methods call it only after construction.
	 */
	private final StrategyParameterWiring strategyParameterWiring;

	/**
	 * Supplies the current date for the end of the market data range.
	 */
	private final Time time;


	@Inject
	public StrategyInstantiator(final StrategyParameterWiring strategyParameterWiring, final Time time) {
		this.strategyParameterWiring = strategyParameterWiring;
		this.time = time;
	}

	public StrategyList instantiateFromMetaStrategy(
			final Class<? extends AbstractBaseMetaStrategy> strategyClass,
			final List<OptimizationParameterValue> parameters) {
		final AbstractBaseMetaStrategy metaStrategy = instantiate(strategyClass);
		strategyParameterWiring.wire(metaStrategy, parameters);
		final List<AbstractBaseStrategy> strategies = metaStrategy.getStrategies();
		return createStrategyList(strategies);
	}


	public StrategyList instantiateWithInstruments(
			final Class<? extends AbstractBaseStrategy> strategyClass,
			final List<OptimizationParameterValue> parameters) {
		final MarketDataRequest marketDataRequest = createMarketDataRequest(strategyClass);

		final List<AbstractBaseStrategy> strategies = Lists.newArrayList();

		// The outer loop runs over bar types in enum order, so the list is grouped by bar type and
		// then follows the request's instrument order.
		for (final BarType barType : readBarTypeConfiguration(strategyClass)) {
			for (final Instrument instrument : marketDataRequest.getInstruments()) {
				strategies.add(instantiate(strategyClass)
						.setTag("")
						.setInstrument(instrument)
						.setBarType(barType));
			}
		}

		// Wiring runs only after all instances exist, and each one gets the same parameter list.
		for (final AbstractBaseStrategy strategy : strategies) {
			strategyParameterWiring.wire(strategy, parameters);
		}
		return createStrategyList(strategies);
	}

	private StrategyList createStrategyList(final List<AbstractBaseStrategy> strategies) {
		return new StrategyList(strategies.toArray(new AbstractBaseStrategy[strategies.size()]
		));
	}

	/**
	 * Uses Class.newInstance, so the class needs an accessible no-argument constructor. The two
	 * checked reflection failures are wrapped with their cause kept.
	 */
	@VisibleForTesting
	<T> T instantiate(final Class<? extends T> aClass) {
		try {
			return aClass.newInstance();
		}
		catch (InstantiationException e) {
			throw new RuntimeException("Can't instantiate a strategy", e);
		}
		catch (IllegalAccessException e) {
			throw new RuntimeException("Can't instantiate a strategy", e);
		}
	}

	/**
	 * Merges futures, then stocks, then indices into one set ordered by
	 * Instrument.SYMBOL_COMPARATOR. Entries that compare equal collapse to the first one added.
	 */
	static Set<Instrument> readInstrumentConfiguration(final Class<?> strategyClass) {
		final Instruments annotation = strategyClass.getAnnotation(Instruments.class);

		if (annotation == null) {
			throw new IllegalArgumentException(
					Instruments.class.getSimpleName() + " annotation is mandatory");
		}

		final ImmutableSortedSet set = ImmutableSortedSet.orderedBy(Instrument.SYMBOL_COMPARATOR)
				.add(annotation.futures())
				.add(annotation.stocks())
				.add(annotation.indices())
				.build();

		// A non-empty set is still rejected when none of its instruments implements Tradeable.
		Preconditions.checkArgument(
				ListMaker.with(set).only(Tradeable.class).size() > 0,
				"at least one tradeable instrument is mandatory");

		return set;
	}

	static Set<BarType> readBarTypeConfiguration(final Class<?> strategyClass) {
		final MarketData annotation = strategyClass.getAnnotation(MarketData.class);
		return annotation == null ? EnumSet.of(BarType.Daily) : EnumSet.copyOf(Lists.newArrayList(annotation.type()));
	}

	/**
	 * Maps each bar type to its market data type; bar types that map to the same type leave one
	 * entry, because the result is a set.
	 */
	private Set<MarketDataType> readMarketDataTypeConfiguration(final Class<?> strategyClass) {
		return ListMaker.with(readBarTypeConfiguration(strategyClass)).
				toSet(BarType.TO_MARKET_DATA_TYPE);
	}

	/**
	 * A missing annotation allows every filter, but an annotation with an empty filters array
	 * yields an empty set.
	 */
	private Set<MarketDataFilter> readMarketDataFilterConfiguration(final Class<?> strategyClass) {
		final MarketData annotation = strategyClass.getAnnotation(MarketData.class);
		if (annotation == null) {
			return EnumSet.allOf(MarketDataFilter.class);
		}
		return ImmutableSet.copyOf(annotation.filters());
	}

	/**
	 * The end becomes the earlier of the configured end and now. A configured end after today
	 * becomes today, an earlier one is kept, and an unset end is simply today.
	 */
	private MarketDataRange readMarketDataRangeConfiguration(final Class<?> strategyClass) {
		final MarketData annotation = strategyClass.getAnnotation(MarketData.class);
		final String startDate = annotation == null ? MarketData.DEFAULT_START_DATE : annotation.start();

		final String endDate;
		if (isEndDateSpecified(strategyClass)) {
			// never let the end date go past the current date
			endDate = DateFormats.formatSortableDate(
					Ordering.natural().min(
							DateFormats.parseSortableDate(readEndDate(strategyClass)),
							time.getCurrentDateTime()));
		}
		else {
			endDate = DateFormats.formatSortableDate(time.getCurrentDateTime());
		}
		return MarketDataRange.parse(startDate, endDate);
	}



	/**
	 * An end string equal to the default counts as unspecified, whether the annotation is missing
	 * or was left at its default.
	 */
	public boolean isEndDateSpecified(final Class<?> strategyClass) {
		return !MarketData.DEFAULT_END_DATE.equals(readEndDate(strategyClass));
	}

	private String readEndDate(final Class<?> strategyClass) {
		final MarketData annotation = strategyClass.getAnnotation(MarketData.class);
		return annotation == null ? MarketData.DEFAULT_END_DATE : annotation.end();
	}

	/**
	 * The start must be strictly before the end, so equal dates also fail the check below.
	 */
	public MarketDataRequest createMarketDataRequest(final Class<?> strategyClass) {
		final Set<Instrument> instruments = readInstrumentConfiguration(strategyClass);
		final Set<MarketDataFilter> marketDataFilter = readMarketDataFilterConfiguration(strategyClass);
		final Set<MarketDataType> marketDataTypes = readMarketDataTypeConfiguration(strategyClass);
		final MarketDataRange dataRange = readMarketDataRangeConfiguration(strategyClass);
		Preconditions.checkArgument(dataRange.getEndDate().isAfter(dataRange.getStartDate()), "Dates are in reverse order.");
		return new MarketDataRequest(marketDataTypes, marketDataFilter, dataRange, instruments);
	}

	public OrdersManager createOrdersManager(final Class<?> strategyClass, final StrategyList strategies) {
		final ExecutionStrategy executionPolicy = createExecutionPolicy(strategyClass);
		final ExecutionControl executionControl = createExecutionControl(strategyClass);
		final ExecutionConfig annotation = strategyClass.getAnnotation(ExecutionConfig.class);
		final boolean unlimitedBarVolume = null == annotation || annotation.unlimitedBarVolume();
		return new OrdersManager(strategies, executionPolicy, executionControl, unlimitedBarVolume);
	}

	/**
	 * Any failure from newInstance, including an exception thrown inside the constructor, becomes
	 * a RuntimeException naming the class.
	 */
	public ExecutionControl createExecutionControl(final Class<?> strategyClass) {
		final ExecutionConfig annotation = strategyClass.getAnnotation(ExecutionConfig.class);
		final Class<? extends ExecutionControl> executionControlClass =
				null == annotation ? ExecutionControl.AllowAll.class : annotation.control();
		try {
			return executionControlClass.newInstance();
		}
		catch (Exception e) {
			throw new RuntimeException("Unable to create instance of Execution Strategy: "
					+ executionControlClass.getSimpleName());
		}
	}


	/**
	 * Follows the same pattern as createExecutionControl, with ExecutionStrategy.None as the
	 * default class.
	 */
	public ExecutionStrategy createExecutionPolicy(final Class<?> strategyClass) {
		final ExecutionConfig annotation = strategyClass.getAnnotation(ExecutionConfig.class);
		final Class<? extends ExecutionStrategy> executionPolicyClass =
				null == annotation ? ExecutionStrategy.None.class : annotation.strategy();
		try {
			return executionPolicyClass.newInstance();
		}
		catch (Exception e) {
			throw new RuntimeException("Unable to create instance of Execution Strategy: "
					+ executionPolicyClass.getSimpleName());
		}
	}

	/**
	 * Only fields declared on this class are scanned, not inherited ones, and their order follows
	 * getDeclaredFields, which Java does not fix. One field can produce several parameters, one
	 * per non-empty value source, all under the same name.
	 */
	public List<OptimizationParameter> readParameters(Class<?> strategyClass) {
		final List<OptimizationParameter> parameters = Lists.newArrayList();
		for (final Field field : strategyClass.getDeclaredFields()) {
			final String fieldName = field.getName();
			final Class<?> type = field.getType();
			// Accessibility is set on every declared field, whether or not it is annotated.
			field.setAccessible(true);

			final Optimized annotation = field.getAnnotation(Optimized.class);
			if (null != annotation) {
				// A final field throws before any parameter is added for it.
				if (Modifier.isFinal(field.getModifiers()))
					throw new IllegalStateException("Optimized parameters cannot be final:  " + fieldName);

				final String[] strings = annotation.strings();
				final double[] numbers = annotation.numbers();
				final Futures[] futures = annotation.futures();
				final Indices[] indices = annotation.indices();
				final Stocks[] stocks = annotation.stocks();
				final boolean[] booleans = annotation.booleans();
				Double step = annotation.step();
				Double start = annotation.from();
				Double end = annotation.to();
				Class<? extends OptimizationValuesGenerator<?>> generator = annotation.generator();

				// A from value that is not NaN counts as set; giving explicit numbers as well
				// makes the field ambiguous.
				if (numbers.length > 0 && !Double.isNaN(start))
					throw new IllegalArgumentException("Optimization parameters ambiguous for field '" + fieldName + "'");

				// Sources are added in a fixed order: generator, strings, numbers, futures,
				// indices, stocks, booleans, then the numeric range.
				addParameterBasedGenerator(parameters, fieldName, generator);
				addParameterBasedOnProvidedArray(
						parameters, fieldName, strings, type);
				addParameterBasedOnProvidedArray(
						parameters, fieldName, ArrayUtils.toObject(numbers), type);
				addParameterBasedOnProvidedArray(
						parameters, fieldName, futures, type);
				addParameterBasedOnProvidedArray(
						parameters, fieldName, indices, type);
				addParameterBasedOnProvidedArray(
						parameters, fieldName, stocks, type);
				addBooleans(parameters, fieldName, type, booleans);
				addParameterBasedOnStartEndStep(parameters, fieldName, step, start, end);

				// Runs for every @Optimized field, so a class without @Instruments fails here even
				// when the field is not an instrument.
				checkAllOptimizedInstrumentsAreInRequestedList(
						readInstrumentConfiguration(strategyClass),
						futures, indices, stocks);
			}
		}
		return parameters;
	}

	private void addBooleans(List<OptimizationParameter> parameters, String fieldName, Class<?> type, boolean[] booleans) {
		addParameterBasedOnProvidedArray(parameters, fieldName, ArrayUtils.toObject(booleans), type);
		// Returning here when explicit values exist stops a second, default parameter from being
		// added for the same field.
		if (booleans.length != 0) return;

		// boolean fields without explicit values are optimized over both values
		final boolean booleanAttribute = type == Boolean.class || type == boolean.class;
		if (booleanAttribute) {
			ProvidedValuesFactory<Boolean> factory =
					new ProvidedValuesFactory<Boolean>(new Boolean[]{true, false});
			addParameter(parameters, fieldName, factory);
		}
	}

	/**
	 * Only the first element's class is checked. For numeric, boolean or primitive field types,
	 * any boxed Number or Boolean passes, so a Double array passes for an int field. Other field
	 * types need the value class to be assignable to the field type.
	 */
	private <T> void addParameterBasedOnProvidedArray(
			final List<OptimizationParameter> parameters,
			final String fieldName,
			final T[] values,
			final Class<?> fieldType) {
		if (values.length == 0) return;
		if (isPrimitive(fieldType)) {
			Preconditions.checkArgument(isPrimitive(values[0].getClass()));
		}
		else {
			Preconditions.checkArgument(fieldType.isAssignableFrom(values[0].getClass()));
		}
		addParameter(parameters, fieldName, new ProvidedValuesFactory<T>(values));
	}

	/**
	 * The range applies only when from is set. It is accepted when step is positive, or when from
	 * equals to whatever step is: from=1, to=1, step=NaN passes, while from=1, to=5, step=0
	 * throws.
	 */
	private void addParameterBasedOnStartEndStep(
			List<OptimizationParameter> parameters,
			String fieldName,
			Double step,
			Double start,
			Double end) {
		if (Double.isNaN(start)) return;

		if ((!Double.isNaN(step)) && step.compareTo(0d) > 0
				|| start.compareTo(end) == 0) {
			addParameter(
					parameters,
					fieldName,
					new IncrementedDoublesFactory(start, end, step));
		}
		else {
			throw new IllegalArgumentException("Step should be a positive value (was: " + step + ")");
		}
	}

	/**
	 * The test is isAssignableFrom in this direction, so UnspecifiedGenerator, or any supertype of
	 * it, means no generator.
	 */
	private void addParameterBasedGenerator(
			final List<OptimizationParameter> parameters,
			final String fieldName,
			final Class<? extends OptimizationValuesGenerator<?>> generatorClass) {
		if (generatorClass.isAssignableFrom(Optimized.UnspecifiedGenerator.class)) {
			return;
		}
		addParameter(parameters, fieldName, (OptimizationValuesGenerator<?>) generatorInstance(generatorClass));
	}

	private Object generatorInstance(final Class<?> generatorClass) {
		// The first declared constructor is assumed to be the only one. For an inner class it
		// takes the enclosing instance as its single argument, so that branch passes one. A
		// top-level class is never static but has no enclosing instance.
		final Constructor<?> defaultConstructor = generatorClass.getDeclaredConstructors()[0];
		defaultConstructor.setAccessible(true);
		Object newGeneratorObject;
		try {
			if (isStatic(generatorClass) || generatorClass.getEnclosingClass() == null) {
				newGeneratorObject = defaultConstructor.newInstance();
			}
			else {
				// inner generator classes need an instance of their enclosing strategy
				final Object strategyInstance = generatorClass.getEnclosingClass().newInstance();
				newGeneratorObject = defaultConstructor.newInstance(strategyInstance);
			}
		}
		catch (InstantiationException e) {
			throw new RuntimeException(e);
		}
		catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		}
		catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
		catch (SecurityException e) {
			throw new RuntimeException(e);
		}
		return newGeneratorObject;
	}

	private boolean isStatic(final Class<?> generatorClass) {
		return Modifier.isStatic(generatorClass.getModifiers());
	}

	/**
	 * Each varargs array is checked on its own. An empty array always passes, because containsAll
	 * of an empty list is true.
	 */
	private void checkAllOptimizedInstrumentsAreInRequestedList(Collection<Instrument> instruments, Instrument[]... optimizedInstrumentsList) {
		for (Instrument[] optimizedInstruments : optimizedInstrumentsList) {
			Preconditions.checkArgument(instruments.containsAll(Arrays.asList(optimizedInstruments)));
		}
	}

	/**
	 * Treats boxed numbers, Boolean and every primitive type as one group, so boxed annotation
	 * values can match primitive fields.
	 */
	private boolean isPrimitive(final Class<?> fieldType) {
		return Number.class.isAssignableFrom(fieldType) ||
				Boolean.class.isAssignableFrom(fieldType) ||
				fieldType.isPrimitive();
	}

	/**
	 * Each parameter pairs the field name with a value source; several parameters for the same
	 * field are kept apart, not merged.
	 */
	private <T> void addParameter(
			final List<OptimizationParameter> parameters,
			final String fieldName,
			final OptimizationValuesGenerator<T> factory) {
		parameters.add(new OptimizationParameter(fieldName, factory));
	}


}
