/*
 * Simulates order execution against a single bar in a backtest. execute sorts the orders, settles
 * rejects and cancels, and fills those whose conditions hold on this bar's instrument. The
 * remaining-volume budget, applied unless noLimitOnVolume is set, is shared by all fills on the
 * executor. A fill in an OCA group cancels the group's other live orders and skips the rest of
 * that group.
 */
package com.soltanex.marketrunner.runner.backtest;

import com.soltanex.marketData.instruments.Tradeable;
import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketrunner.orders.implementations.OrderImpl;
import com.soltanex.marketrunner.orders.implementations.TransactionDetails;
import com.soltanex.marketrunner.recorders.records.TransactionRecord;
import com.soltanex.marketrunner.runner.OrderExecutor;
import com.soltanex.marketrunner.strategies.ExecutionStrategy;
import com.soltanex.util.collections.ListMaker;
import com.google.common.base.Objects;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.primitives.Longs;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

class BacktestOrderExecutor implements OrderExecutor {

  final ExecutionStrategy executionPolicy;
  final boolean noLimitOnVolume;
  final Bar bar;
  /**
   * Starts at the bar's volume and drops with each fill, so later orders on the same executor get
   * what earlier fills left. With noLimitOnVolume it is still decremented but never consulted.
   */
  private long remainingVolumeOnBar;

  BacktestOrderExecutor(ExecutionStrategy executionPolicy,
                                boolean noLimitOnVolume,
                                Bar bar){
    this.executionPolicy = executionPolicy;
    this.noLimitOnVolume = noLimitOnVolume;
    this.bar = bar;

    remainingVolumeOnBar = bar.getVolume();
  }

  public TransactionRecord[] execute(OrderImpl... orders) {

    List<TransactionRecord> transactions = Lists.newArrayList();
    // Sorts the caller's array in place. Orders in the same OCA group, including two with no
    // group, are ordered by order type; groups are ordered by the lowest id among their orders.
    Arrays.sort(orders, byOrderTypePriority(orders));
    Set<String> ocaProcessed = Sets.newHashSet();
    Multimap<String, OrderImpl> ordersByOcaGroup = ArrayListMultimap.create();

    for(OrderImpl order: orders){
      if(order.getOCAGroup() != null){
        ordersByOcaGroup.put(order.getOCAGroup(), order);
      }
    }

    for(OrderImpl order: orders){

      // Only non-null groups are ever added to ocaProcessed, so orders without a group are never
      // skipped here.
      if(ocaProcessed.contains(order.getOCAGroup())){
        continue; //an order has already been executed by OCA
      }

      // Rejections are acknowledged at the bar end date first; pending orders are then sent to
      // market before cancel requests are acknowledged.
      if(order.isRejecting()){
        order.acknowledgeReject(bar.getEndDate());
        continue;
      }

      if(order.isPending()){
        order.sendToMarket();
      }

      if(order.isCancelling()){
        order.acknowledgeCancel(bar.getEndDate());
        continue;
      }

      //A trade will be executed only if the order is dealing with the instrument of the current bar
      boolean barInstrument = order.getInstrument().getSymbol().equals(bar.getSymbol());
      if(barInstrument){

        // Example: bar volume 100, and order A has 70 remaining and fills 70, leaving 30. Order B
        // with 50 remaining fills only 30, leaving 0. Order C is then skipped unless
        // noLimitOnVolume is set.
        boolean shouldExecute = (noLimitOnVolume || remainingVolumeOnBar > 0) && order.areConditionsFilled(bar);

        if(shouldExecute){

          double price = order.getPrice(bar);
          TransactionRecord transaction = createTransactionRecord(order,
                  bar.getRawSymbol(),
                  price);

          remainingVolumeOnBar -= transaction.getQuantity();

          order.fillWith(transaction);
          transactions.add(transaction);

          if(order.getOCAGroup() != null) {
            // The list includes the order just filled, so it faces the same pending or in-market
            // check as its siblings.
            for (OrderImpl ocaOrder : ordersByOcaGroup.get(order.getOCAGroup())) {
              if (ocaOrder.isPending() || ocaOrder.isInMarket()) {
                ocaOrder.acknowledgeCancel(bar.getEndDate());
              }
            }
            ocaProcessed.add(order.getOCAGroup());
          }
        }
      }
    }
    return ListMaker.with(transactions).toArray(TransactionRecord.class);
  }

  /**
   * Maps each OCA group, with null as its own key, to the lowest order id in it. Example: ids 3
   * and 5 in group "A" and id 4 with no group give A→3 and null→4. Both A orders therefore sort
   * before order 4, in order-type order.
   */
  private static Comparator<OrderImpl> byOrderTypePriority(OrderImpl... orders) {
    final Map<String, Long> groupFirstIds = Maps.newHashMap();
    for(OrderImpl order: orders){
      Long firstId = groupFirstIds.get(order.getOCAGroup());
      groupFirstIds.put(order.getOCAGroup(), firstId == null ? order.getId() : Math.min(firstId, order.getId()));
    }
    return new Comparator<OrderImpl>() {
      public int compare(OrderImpl o1, OrderImpl o2) {
        if(Objects.equal(o1.getOCAGroup(), o2.getOCAGroup())){
          return o1.getOrderType().compareTo(o2.getOrderType());
        }
        else{
          return Longs.compare(groupFirstIds.get(o1.getOCAGroup()), groupFirstIds.get(o2.getOCAGroup()));
        }
      }
    };
  }

  /**
   * Quantity is the order's remaining quantity, capped by the bar's remaining volume unless
   * noLimitOnVolume is set. Example: sign +1, 2 slippage ticks and tick size 0.25 shift a price of
   * 100 to 100.5. With 10 units and factor 50, the value is 10 × 100.5 × 50 = 50,250, and the cost
   * is 10 times the per-unit costs.
   */
  private TransactionDetails createTransactionDetails(OrderImpl order, double price) {

    long executedQuantity = noLimitOnVolume ?
            order.getRemainingQuantity() :
            Math.min(order.getRemainingQuantity(), remainingVolumeOnBar);

    Tradeable instrument = order.getInstrument();
    DateTime date = bar.getEndDate();
    double ticksPerSlippage = executionPolicy.getTicksPerSlippage(order, date, executedQuantity, price);
    double transactionCosts = executionPolicy.getTransactionCosts(order, date, executedQuantity, price);
    double slippage = order.hasSlippage() ? order.getSide().getSign() * ticksPerSlippage * instrument.getTickSize(price) : 0;
    double slippedPrice = price + slippage;
    double value = executedQuantity * slippedPrice * instrument.getFactor();
    double cost = executedQuantity * transactionCosts;

    return new TransactionDetails(
            date,
            slippedPrice,
            executedQuantity,
            value,
            cost);
  }

  private TransactionRecord createTransactionRecord(OrderImpl order,
                                                           String rawSymbol,
                                                           double price) {

    TransactionDetails details = createTransactionDetails(order, price);

    return new TransactionRecord(
            order.getTag(),
            order.getInstrument(),
            rawSymbol,
            order.getSide(),
            order.getComment(),
            order.getId(),
            details);
  }
}
