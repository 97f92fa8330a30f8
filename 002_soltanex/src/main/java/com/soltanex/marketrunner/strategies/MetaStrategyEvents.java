/*
 * Declares one event hook, createStrategies, with no arguments or result.
 */
package com.soltanex.marketrunner.strategies;

public interface MetaStrategyEvents {
  void createStrategies();
}
