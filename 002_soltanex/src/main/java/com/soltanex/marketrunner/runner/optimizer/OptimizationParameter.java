package com.soltanex.marketrunner.runner.optimizer;

import com.soltanex.marketData.instruments.Futures;
import com.soltanex.util.collections.ListMaker;
import com.soltanex.util.collections.Pair;
import com.soltanex.util.primitives.ToString;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class OptimizationParameter implements Comparable<OptimizationParameter>, Serializable {
	private static final long serialVersionUID = 1L;
	final String name;
	private final List<OptimizationParameterValue> values;
	
	/**
	 * Throws IllegalStateException when the generator yields no values.
	 */
	public <T>OptimizationParameter(String name,OptimizationValuesGenerator<T> factory) {
		this.name = name;
		values = (ListMaker.with(factory.values()).to(toOptimizationValue()).list());
		Preconditions.checkState(!values.isEmpty());
	}

	private <T> Function<T, OptimizationParameterValue> toOptimizationValue() {
		return new Function<T, OptimizationParameterValue>() {

			@Override
			public OptimizationParameterValue apply(T from) {
				return new OptimizationParameterValue(name, from);
			}
		};
	}

	public int size() {
		return values.size();
	}

	public List<OptimizationParameterValue> getValues() {
		return values;
	}

	@Override
	public int compareTo(OptimizationParameter o) {
		return this.name.compareTo(o.name);
	}
	
	/*
	 * Returns a List of pair key,value for the parameters in parametersAsString
	 * parametersAsString is formated as follow :
	 * "period=10;multiplier=20"
	 *
	 * Keys may be prefixed with a namespace, which is dropped:
	 * "breakoutTime.period=10;breakoutTime.multiplier=20"
	 */
	public static List<Pair<String,String>> toMultimap(String parametersAsString){
		// Null, empty or whitespace-only input gives an empty list.
		if (StringUtils.isBlank(parametersAsString)) {
			return Lists.newArrayList();
		}
		List<Pair<String,String>> parameters = Lists.newArrayList();
		// Splits only on separators not preceded by a backslash, so \; and \= stay inside keys and
		// values.
		String[] pairs = parametersAsString.split("(?<!\\\\);");
		for (String pair : pairs) {
			String[] keyValue = pair.split("(?<!\\\\)=");
			// Only the second dotted component is kept: a.b.c yields b.
			String[] canonicalKey = keyValue[0].split("\\.");
			if (canonicalKey.length <= 1){ //no component given, adding Default one (for none WF multimap)
				canonicalKey = new String[] { "Strategy Parameters", keyValue[0] };
			}
			String paramName = unescapeEqualsAndSemiColonsAndSlashes(canonicalKey[1]);
			// A pair with nothing after = or with no = gets an empty value.
			String value = keyValue.length > 1 ? unescapeEqualsAndSemiColonsAndSlashes(keyValue[1]) : "";
			// Try the value as a number, then as an instrument, else keep it as is
			String valueAsString = parseDouble(value, null);
			valueAsString = parseInstrument(value, valueAsString);
			valueAsString = parseString(value, valueAsString);
			parameters.add(Pair.of(paramName,valueAsString));
		}
		return parameters;
	}

	private static String parseInstrument(String value, String currentValue) {
		if (currentValue != null) {
			return currentValue;
		}
		try {
			// An unknown name throws IllegalArgumentException, which is treated the same as null:
			// not an instrument.
			Futures future = Futures.valueOf(value);
			if (future == null) {
				return null;
			}
			return future.getSymbol();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static String parseString(String value, String currentValue) {
		if (currentValue != null) {
			return currentValue;
		}
		return value;
	}

	private static String parseDouble(String value, String currentValue) {
		if (currentValue != null) {
			return currentValue;
		}
		try {
			// US symbols fix the decimal point. Up to 10 fraction digits are kept and trailing
			// zeros dropped: 10.50 gives 10.5, 1e3 gives 1000.
			DecimalFormat formatter = new DecimalFormat("#.#",DecimalFormatSymbols.getInstance(Locale.US));
			formatter.setMinimumFractionDigits(0);
			formatter.setMaximumFractionDigits(10);
			return formatter.format(Double.parseDouble(value));
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	/*
	 * Returns a string representation of the given list of parameters
	 * According to the following format
	 * "period=10;multiplier=20"
	 */
	public static String toString(List<OptimizationParameterValue> values) {
		// A null list gives null rather than an empty string.
		if (null == values) {
			return null;
		}
		
		return ListMaker.with(values)
				.to(KEY_VALUE)
				.join(";");
	}
	
	private static final ToString<OptimizationParameterValue> KEY_VALUE = new ToString<OptimizationParameterValue>() {
		@Override
		public String apply(final OptimizationParameterValue value) {
			// Escaping lets names and values contain ; and = and still split correctly in
			// toMultimap.
			return escapeEqualsAndSemiColonsAndSlashes(value.getName()) + "=" + 
			       escapeEqualsAndSemiColonsAndSlashes(value.getCurrentValue().toString()); 
		}
	};
	
	// escape "=" and ";" with a single backslash
	static String escapeEqualsAndSemiColonsAndSlashes(String str) {
		// Example: a;b=c becomes a\;b\=c. Existing backslashes are left as they are.
		return str.replaceAll(";", "\\\\;").replaceAll("=","\\\\=");
	}
	
	/**
	 * Removes the character escaping added by escapeEqualsAndSemiColonsAndSlashes.
	 */
	static String unescapeEqualsAndSemiColonsAndSlashes(String value) {
		// Turns a\=b back into a=b. toMultimap applies it to keys and values.
		return value.replaceAll("\\\\=","=").replaceAll("\\\\;", ";");
	}

	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
	
}
