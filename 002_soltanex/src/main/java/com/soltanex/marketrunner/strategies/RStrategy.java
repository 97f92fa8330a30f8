/*
 * Bridges a strategy to R scripts. The constructor loads a helper script and the given scripts
 * into an RTemplate. Each open and close event becomes an R call string carrying the price data
 * and an encoded portfolio. The string vector that R returns is parsed into market, limit and stop
 * orders, which are sent back through the Strategy.
 */
package com.soltanex.marketrunner.strategies;

import com.soltanex.marketData.instruments.InstrumentsFinder;
import com.soltanex.marketData.instruments.Tradeable;
import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketData.prices.OpenPrice;
import com.soltanex.marketrunner.orders.Side;
import com.soltanex.marketrunner.positions.Position;
import com.soltanex.r.RTemplate;
import com.soltanex.util.collections.ListMaker;
import com.soltanex.util.primitives.ToString;

import java.util.Locale;
import java.util.Map;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class RStrategy {
  private static final Resource R_HELPERS = new ClassPathResource("helpers.r");
  private final RTemplate template = new RTemplate();

  public RStrategy(String... scripts) {
    loadR(scripts);
  }

  private void loadR(String... scripts) {

    // Slot 0 always holds the helper script, so it comes first in the array passed to load, and
    // the user scripts keep their given order after it.
    Resource[] resources = new Resource[scripts.length + 1];
    resources[0] = R_HELPERS;
    for (int i = 0; i < scripts.length; i++) {
      // A path that exists on the file system wins; otherwise the same name is used as a classpath
      // resource, with no check that it exists there.
      if (new FileSystemResource(scripts[i]).exists()) {
        resources[i + 1] = new FileSystemResource(scripts[i]);
      } else {
        resources[i + 1] = new ClassPathResource(scripts[i]);
      }
    }
    template.load(resources);
  }

  public void onStrategyStop() {
    template.clear();
  }

  public void onOpen(Strategy strategy, OpenPrice price) {

    // The %f format under Locale.US keeps a dot as the decimal separator and prints six decimals,
    // so 12.5 becomes 12.500000 in the R expression.
    collectAndSendOrders(strategy,
      String.format(Locale.US, "onOpen(\"%s\", \"%s\", %f, decodePortfolio(\"%s\"))",
        strategy.getBarType(),
        strategy.getInstrument().getSymbol(),
        price.getPrice(),
        exportPortfolio(strategy)));
  }

  public void onClose(final Strategy strategy, Bar bar) {
    // The bar travels as one semicolon-separated string, open;high;low;close, for the R-side
    // decodeBar to unpack.
    collectAndSendOrders(strategy, String.format(Locale.US,
      "onClose(\"%s\", \"%s\", decodeBar(\"%f;%f;%f;%f\"), decodePortfolio(\"%s\"))",
      strategy.getBarType(),
      strategy.getInstrument().getSymbol(),
      bar.getOpen(),
      bar.getHigh(),
      bar.getLow(),
      bar.getClose(),
      exportPortfolio(strategy)));
  }

  // Private API

  private void collectAndSendOrders(Strategy strategy, String expression) {
    // R returns a flat vector of records: a type tag, a side, a symbol and a quantity, then a
    // price for LIMIT and STOP, then a comment. Each send method consumes one record and returns
    // the index of the next.
    String[] orders = this.template.queryForVector(expression);
    int i = 0;
    while (i < orders.length) {
      final String type = orders[i];
      if (type.equals("MARKET")) {
        i = sendMarketOrders(strategy, orders, i);
      } else if (type.equals("LIMIT")) {
        i = sendLimitOrders(strategy, orders, i);
      } else if (type.equals("STOP")) {
        i = sendStopOrders(strategy, orders, i);
      } else {
        // An unknown tag aborts the rest of the batch, but every order parsed before it has
        // already been sent.
        throw new RuntimeException("Unknown order in RStrategy : " + type);
      }
    }
  }

  private int sendLimitOrders(Strategy strategy, String[] orders, int index) {
    final Side side = Side.valueOf(orders[index + 1]);
    final Tradeable instrument = (Tradeable) InstrumentsFinder.get().findBySymbol(orders[index + 2]);
    // The quantity must parse as an int, so a value such as 10.0 coming from R throws
    // NumberFormatException.
    final int quantity = Integer.parseInt(orders[index + 3]);
    final double limit = Double.parseDouble(orders[index + 4]);
    final String comment = orders[index + 5];

    strategy.sendLimit(side, quantity, limit, instrument, comment);

    return index + 6;
  }

  private int sendStopOrders(Strategy strategy, String[] orders, int index) {
    final Side side = Side.valueOf(orders[index + 1]);
    final Tradeable instrument = (Tradeable) InstrumentsFinder.get().findBySymbol(orders[index + 2]);
    final int quantity = Integer.parseInt(orders[index + 3]);
    final double stopPrice = Double.parseDouble(orders[index + 4]);
    final String comment = orders[index + 5];

    strategy.sendStop(side, quantity, stopPrice, instrument, comment);

    return index + 6;
  }

  private int sendMarketOrders(Strategy strategy, String[] orders, int index) {
    final Side side = Side.valueOf(orders[index + 1]);
    final Tradeable instrument = (Tradeable) InstrumentsFinder.get().findBySymbol(orders[index + 2]);
    final int quantity = Integer.parseInt(orders[index + 3]);
    final String comment = orders[index + 4];

    strategy.send(side, quantity, instrument, comment);

    return index + 5;
  }

  private static String exportPortfolio(final Strategy strategy) {
    return ListMaker.with(strategy.getPortfolio().getPositions().entrySet())
      .to(new ToString<Map.Entry<Tradeable, Position>>() {
        @Override
        public String apply(Map.Entry<Tradeable, Position> entry) {
          // Each position becomes symbol;signedQuantity using its side's sign, so 100 on a side
          // whose sign is -1 gives SYM;-100. All entries are then joined by semicolons into one
          // flat string.
          return entry.getKey().getSymbol() + ";" + (entry.getValue().getSide().getSign() * entry.getValue().getQuantity());
        }
      }).join(";");
  }

}
