/*
 * Runtime-retained annotation that picks an execution cost strategy and an order control; by
 * default it charges no costs, accepts every order and allows unlimited bar volume.
 */
package com.soltanex.marketrunner.strategies;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ExecutionConfig {
  Class<? extends ExecutionStrategy> strategy() default ExecutionStrategy.None.class;

  Class<? extends ExecutionControl> control() default ExecutionControl.AllowAll.class;

  boolean unlimitedBarVolume() default true;
}
