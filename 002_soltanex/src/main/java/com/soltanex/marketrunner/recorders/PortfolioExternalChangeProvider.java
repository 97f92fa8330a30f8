/*
 * Declares a per-strategy source of position and order corrections, position and order reset data,
 * and a stop flag. The Factory builds one from a strategy name and an initial GlobalPortfolio.
 */
package com.soltanex.marketrunner.recorders;

import com.soltanex.marketrunner.portfolio.GlobalPortfolio;
import com.soltanex.marketrunner.recorders.records.OrderRecord;
import com.soltanex.marketrunner.recorders.records.PositionRecord;

public interface PortfolioExternalChangeProvider {
    Iterable<PositionRecord> getPositionCorrections();

    Iterable<OrderRecord> getOrdersCorrections();

    Iterable<PositionRecord> getResetPositionData();

    Iterable<OrderRecord> getResetOrdersData();

    boolean getStopCommand();

    static interface Factory {
        PortfolioExternalChangeProvider createPortfolioExternalChangeProvider(String strategyName,
                GlobalPortfolio initialContext);
    }
}
