import com.soltanex.marketData.instruments.Futures;
import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketData.prices.OpenPrice;
import com.soltanex.marketrunner.strategies.AbstractStrategy;
import com.soltanex.marketrunner.strategies.Instruments;
import com.soltanex.marketrunner.strategies.MarketData;
import com.soltanex.marketrunner.strategies.RStrategy;

/**
 * Example: the R script rmovingaverage.r (read from the current folder) trades the crossing of a
 * fast and a slow moving average on the crude oil future. Needs a running Rserve.
 */
@Instruments(futures = Futures.CRUDE_OIL)
@MarketData(start = "2026/01/01")
public class RMovingAverage extends AbstractStrategy {

    private RStrategy r;

    @Override
    public void onStrategyStart() {
        r = new RStrategy("rmovingaverage.r");
    }

    @Override
    public void onOpen(OpenPrice price) {
        r.onOpen(this, price);
    }

    @Override
    public void onClose(Bar bar) {
        r.onClose(this, bar);
    }

    @Override
    public void onStrategyStop() {
        r.onStrategyStop();
    }
}
