package com.soltanex.marketrunner.orders;

/**
 * Marker interface for {@link Order} implementation that are guaranteed to be executed immediately following a submit
 */
public interface MarketOrder extends ListenableOrder<MarketOrder>{ }
