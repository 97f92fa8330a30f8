/*
 * Field-level runtime annotation describing the candidate values of a parameter: a numeric
 * from/to/step range, explicit lists of strings, numbers, instruments or booleans, or a generator
 * class.
 */
package com.soltanex.marketrunner.strategies;

import com.soltanex.marketData.instruments.Futures;
import com.soltanex.marketData.instruments.Indices;
import com.soltanex.marketData.instruments.Stocks;
import com.soltanex.marketrunner.runner.optimizer.OptimizationValuesGenerator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Optimized {
  /**
   * NaN marks a bound left unset.
   */
  double from() default Double.NaN;
  double to() default Double.NaN;
  double step() default Double.NaN;

  String[] strings() default {};
  double[] numbers() default {};

  Futures[] futures() default {};
  Indices[] indices() default {};
  Stocks[] stocks() default {};

  boolean[] booleans() default {};

  /**
   * UnspecifiedGenerator is the default marker for "no generator chosen", and calling its values()
   * always throws UnsupportedOperationException.
   */
  Class<? extends OptimizationValuesGenerator<?>> generator() default UnspecifiedGenerator.class;

  class UnspecifiedGenerator implements OptimizationValuesGenerator<Boolean> {
    @Override
    public Iterable<Boolean> values() {
      throw new UnsupportedOperationException();
    }
  }
}
