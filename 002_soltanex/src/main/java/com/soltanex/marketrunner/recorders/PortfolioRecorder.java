/*
 * Sink for GlobalPortfolio snapshots, with a factory that takes a positions path and an orders
 * path.
 */
package com.soltanex.marketrunner.recorders;

import com.soltanex.marketrunner.portfolio.GlobalPortfolio;

public interface PortfolioRecorder {
    PortfolioRecorder NULL = new PortfolioRecorder() {
        @Override
        public void record(GlobalPortfolio portfolio) {
            // do not record anything
        }
    };

    void record(GlobalPortfolio portfolio);

    public interface Factory {
        /**
         * NULL_FACTORY ignores both paths and always hands back the shared NULL recorder, which
         * does nothing.
         */
        Factory NULL_FACTORY = new Factory() {
            @Override
            public PortfolioRecorder create(final String pathPositions, final String pathOrders) {
                return NULL;
            }
        };

        PortfolioRecorder create(String pathPositions, String pathOrders);
    }


}
