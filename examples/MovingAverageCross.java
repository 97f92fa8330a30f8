/*
 * A single-instrument strategy: on each close, once the slow average has a value, a crossing of
 * the fast SMA above the slow one opens a one-lot long with a stop 3% below and a limit 5% above
 * the close, and the opposite crossing closes the position. Open orders are cancelled before each
 * entry or exit, so stale stops and limits do not survive the trade they protected.
 */
import com.soltanex.marketData.instruments.Futures;
import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.indicators.RSI;
import com.soltanex.marketrunner.indicators.SMA;
import com.soltanex.marketrunner.recorders.records.IndicatorConfigRecord.DrawMode;
import com.soltanex.marketrunner.strategies.AbstractStrategy;
import com.soltanex.marketrunner.strategies.Instruments;
import com.soltanex.marketrunner.strategies.MarketData;
import com.soltanex.marketrunner.strategies.Optimized;

import java.awt.Color;

/**
 * Example: trades the crossing of a fast and a slow moving average on the E-mini S&P future, with a
 * protective stop and a profit-taking limit order.
 */
@Instruments(futures = Futures.E_MINI_SP)
@MarketData(start = "2026/01/01")
public class MovingAverageCross extends AbstractStrategy {

    /**
     * The optimizer steps fastLength through 5, 10, 15 and 20, and the slow length follows at
     * three times it, from 15 to 60.
     */
    @Optimized(from = 5, to = 20, step = 5)
    private int fastLength = 10;

    private SMA fast;
    private SMA slow;

    @Override
    public void onStrategyStart() {
        fast = newIndicator().sma().withLength(fastLength).draw(Color.BLUE).get();
        slow = newIndicator().sma().withLength(3 * fastLength).draw(Color.ORANGE).get();
        // The RSI is only drawn in its own panel; its value is never read.
        newIndicator().rsi().withLength(14).draw(Color.MAGENTA, DrawMode.INDEPENDENT).get();
    }

    @Override
    public void onClose(Bar bar) {
        // Until the slow SMA has 3 × fastLength closes its value is NaN, which also covers the
        // shorter fast SMA, so no signal is taken before then.
        if (Double.isNaN(slow.getValue())) {
            return;
        }
        if (fast.crossesAbove(slow, bar) && !hasPosition()) {
            cancelOrders();
            buy(1, "fast above slow");
            // With a close of 5000, the stop sits at 4850 and the limit at 5250.
            sellStop(1, bar.getClose() * 0.97, "protective stop");
            sellLimit(1, bar.getClose() * 1.05, "take profit");
        } else if (slow.crossesAbove(fast, bar) && hasPosition()) {
            cancelOrders();
            closePosition("fast below slow");
        }
    }
}
