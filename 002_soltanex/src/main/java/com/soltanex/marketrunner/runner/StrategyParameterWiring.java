package com.soltanex.marketrunner.runner;

import com.soltanex.marketrunner.runner.optimizer.OptimizationParameterValue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.NumberFormat;
import java.util.List;

import org.springframework.beans.ConfigurablePropertyAccessor;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.propertyeditors.CustomNumberEditor;

/**
 * Wires strategies parameters using {@linkplain OptimizationParameterValue}s
 *
 */
public class StrategyParameterWiring {

	/**
	 * Wires any input parameter into the specified strategy using direct field access. Parameter fields must not be
	 * final.
	 * 
	 * @param strategy The strategy with fields to wire
	 * @param parameters The parameters that should be wired into the strategy.
	 * @throws IllegalArgumentException This exception wraps any exception while setting the value of the strategy's
	 *             property.
	 */
	public void wire(Object strategy, List<OptimizationParameterValue> parameters) {

		// Direct field access means parameter names are field names and no setters are needed.
		final ConfigurablePropertyAccessor wrapper = PropertyAccessorFactory.forDirectFieldAccess(strategy);
		// Text for int fields is parsed with the default-locale NumberFormat, so separators follow
		// that locale. Empty text is rejected.
		wrapper.registerCustomEditor(int.class, new CustomNumberEditor(Integer.class, NumberFormat.getInstance(), false));
		try {
			for (OptimizationParameterValue parameter : parameters) {
				String parameterName = parameter.getName();
				Object value = parameter.getCurrentValue();

				// Only fields declared on the concrete class are found, not inherited ones. A
				// missing name ends up as IllegalArgumentException.
				Field field = strategy.getClass().getDeclaredField(parameterName);
				if (Modifier.isFinal(field.getModifiers())) {
					throw new IllegalStateException("Optimized parameters cannot be final:  " + parameterName);
				}

				wrapper.setPropertyValue(parameterName, value);
			}
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot wire parameters of strategy:  " + strategy, e);
		}
	}
}
