/*
 * Runtime-retained annotation holding three enum-typed lists of futures, indices and stocks, each
 * empty unless set.
 */
package com.soltanex.marketrunner.strategies;

import com.soltanex.marketData.instruments.Futures;
import com.soltanex.marketData.instruments.Indices;
import com.soltanex.marketData.instruments.Stocks;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Instruments {
  Futures[] futures() default {};
  Indices[] indices() default {};
  Stocks[] stocks() default {};
}
