/*
 * Runtime-retained annotation describing the requested market data: start and end dates as
 * strings, bar types that default to daily only, and four filters on by default.
 */
package com.soltanex.marketrunner.strategies;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MarketData {
  public static final String DEFAULT_START_DATE = "1999/01/01";
  /**
   * The end date default is a marker string, not a parseable date.
   */
  public static final String DEFAULT_END_DATE = "<UNDEFINED END DATE>";

  String start() default DEFAULT_START_DATE;

  String end() default DEFAULT_END_DATE;

  BarType[] type() default { BarType.Daily };

  MarketDataFilter[] filters() default { MarketDataFilter.ADJUSTED,
                                         MarketDataFilter.MARKET_HOURS,
                                         MarketDataFilter.FIXES,
                                         MarketDataFilter.AFTER_INVALID_DATA_DATE };
}
