/*
 * Turns a date-ordered transaction stream into one PerformanceInfo per day: equity, daily PnL,
 * drawdown from the best equity so far, and long and short exposition. The aggregator only gathers
 * the inputs (daily close prices read for the bars, optional currency rates and the date range)
 * into a PerformanceInfoByCurrency. That object computes nothing until get or getAll is called.
 * Each call walks the days once, pulling each day's transactions off a peeking iterator, booking
 * their cash flows and signed quantities, then marking open quantities to that day's close.
 */
package com.soltanex.risk.performance;

import com.soltanex.marketData.endofday.ClosePricesReader;
import com.soltanex.marketData.endofday.Rates;
import com.soltanex.marketData.instruments.Currencies;
import com.soltanex.marketData.instruments.HasCurrency;
import com.soltanex.marketData.prices.impl.MixedBars;
import com.soltanex.marketrunner.orders.Side;
import com.soltanex.marketrunner.recorders.records.TransactionRecord;
import com.soltanex.util.collections.Count;
import com.soltanex.util.collections.ListMaker;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.PeekingIterator;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.joda.time.DateTime;

public class PerformanceAggregator {


    private final ExpositionEvaluatorForInstrument expositionEvaluator;

    private final ClosePricesReader closePricesReader;

    @Inject
    public PerformanceAggregator(ExpositionEvaluatorForInstrument expositionEvaluator,
                                 ClosePricesReader closePricesReader) {
        this.expositionEvaluator = expositionEvaluator;
        this.closePricesReader = closePricesReader;
    }

    /**
     * Close prices are read here, once, not on each later query.
     */
    public PerformanceInfoByCurrency aggregateByDay(MixedBars mixedBars, Iterable<TransactionRecord> transactions) {
        return aggregateByDay(mixedBars.getStartDate(),
                mixedBars.getEndDate(),
                Rates.NO_RATES.INSTANCE,
                closePricesReader.readDailyPrices(mixedBars),
                transactions);
    }

    /**
     * Rates are taken at the end of the day.
     */
    public PerformanceInfoByCurrency aggregateByDay(MixedBars mixedBars, Iterable<TransactionRecord> transactions,
                                                    Rates rates) {
        return aggregateByDay(mixedBars.getStartDate(),
                mixedBars.getEndDate(),
                rates,
                closePricesReader.readDailyPrices(mixedBars),
                transactions);
    }

    /**
     * Like the first overload, but from a caller-chosen start date; the end date still comes from
     * the bars.
     */
    public PerformanceInfoByCurrency aggregateByDay(DateTime startDate, MixedBars mixedBars,
                                                    Iterable<TransactionRecord> transactions) {
        return aggregateByDay(startDate,
                mixedBars.getEndDate(),
                Rates.NO_RATES.INSTANCE,
                closePricesReader.readDailyPrices(mixedBars),
                transactions);
    }

    /**
     * The other overloads funnel into this one, and the returned object holds the arguments as
     * given.
     */
    public PerformanceInfoByCurrency aggregateByDay(DateTime startDate, DateTime endDate,
                                                    Rates rates,
                                                    ClosePricesReader.ClosePricesMap closePrices,
                                                    Iterable<TransactionRecord> transactions) {
        return new PerformanceInfoByCurrency(expositionEvaluator, startDate, endDate, transactions, closePrices, rates);
    }

    /**
     * Every query replays the transactions from the start, so the iterable must yield the same
     * date-sorted records each time.
     */
    public static class PerformanceInfoByCurrency {

        private final ExpositionEvaluatorForInstrument expositionEvaluator;
        private final DateTime startDate;
        private final DateTime endDate;
        private final Iterable<TransactionRecord> transactions;
        private final ClosePricesReader.ClosePricesMap closePrices;
        /**
         * Conjunction of all predicates added through filter; it starts as always-true, so an
         * unfiltered view keeps every day.
         */
        private final Predicate<PerformanceInfo> filter;
        private final Rates rates;

        PerformanceInfoByCurrency(ExpositionEvaluatorForInstrument expositionEvaluator,
                                  DateTime startDate, DateTime endDate, Iterable<TransactionRecord> transactions,
                                  ClosePricesReader.ClosePricesMap closePrices, Rates rates) {
            this(expositionEvaluator, startDate, endDate, transactions, closePrices, Predicates.<PerformanceInfo>alwaysTrue(), rates);
        }

        private PerformanceInfoByCurrency(ExpositionEvaluatorForInstrument expositionEvaluator,
                                          DateTime startDate, DateTime endDate, Iterable<TransactionRecord> transactions,
                                          ClosePricesReader.ClosePricesMap closePrices, Predicate<PerformanceInfo> filter, Rates rates) {
            this.expositionEvaluator = expositionEvaluator;
            this.startDate = startDate;
            this.endDate = endDate;
            this.transactions = transactions;
            this.closePrices = closePrices;
            this.filter = filter;
            this.rates = rates;
        }

        /**
         * Returns a new view whose filter ANDs the old one with the condition; this view is
         * unchanged.
         */
        public PerformanceInfoByCurrency filter(Predicate<? super PerformanceInfo> condition) {
            return new PerformanceInfoByCurrency(expositionEvaluator, startDate, endDate, transactions,
                    closePrices, Predicates.and(this.filter, condition), rates);
        }

        /**
         * A currency with no transactions gives an empty result.
         */
        public Iterable<PerformanceInfo> get(Currencies currency) {
            return filter(aggregateByDay(ListMaker.with(transactions).only(HasCurrency.TO_CURRENCY, currency)));
        }

        public Iterable<PerformanceInfo> getAll() {
            return filter(aggregateByDay(ListMaker.with(transactions)));
        }

        public List<PerformanceInfo> filter(List<PerformanceInfo> performances) {
            return ListMaker.with(performances).only(filter).list();
        }

        /**
         * Walks calendar days, each represented by its last millisecond, from the day before
         * startDate to endDate inclusive; the extra first day only sets the baseline.
         */
        private List<PerformanceInfo> aggregateByDay(Iterable<TransactionRecord> transactionsForCurrency) {

            PeekingIterator<TransactionRecord> transactionsIterator =
                    Iterators.peekingIterator(transactionsForCurrency.iterator());
            // With no transactions there is no report at all, not even flat days.
            if (!transactionsIterator.hasNext()) {
                return Lists.newArrayList();
            }

            Map<String, Currencies> currencyPerSymbol = Maps.newHashMap();
            Map<String, InstrumentExposition> expositionPerSymbol = Maps.newHashMap();
            Count<String> quantityBySymbol = Count.createCountBasedOnHashCode();

            double previousDailyEquity = 0;

            // coreEquity accumulates converted trade cash flows; maxEquity starts at 0, so
            // drawdown is never positive.
            double coreEquity = 0;
            double maxEquity = 0;
            List<PerformanceInfo> dailyPnl = Lists.newArrayList();

            DateTime endDateEndOfDay = getEndOfDay(endDate);
            DateTime startDateEndOfDay = getEndOfDay(startDate);

            // Records dated after endDate are never taken from the iterator.
            for (DateTime endOfDay = startDateEndOfDay.minusDays(1); endOfDay.getMillis() <= endDateEndOfDay.getMillis();
                 endOfDay = endOfDay.plusDays(1)) {

                // Seeded with yesterday's state: an untouched symbol reports its carried
                // exposition, and a traded one reports the highest exposition it reached during
                // the day.
                Map<String, InstrumentExposition> maxExpositionPerSymbol = Maps.newHashMap(expositionPerSymbol);

                coreEquity += equityForTransactionsOfTheDay(transactionsIterator, currencyPerSymbol, expositionPerSymbol,
                        maxExpositionPerSymbol, quantityBySymbol, endOfDay);

                // Only the pre-range day lands here. Setting coreEquity to minus the open
                // positions' value makes equity zero at that close: 10 units closing at 50 give
                // -500, and a close of 52 the next day, at rate 1 and with no trades, reports
                // equity 20 and PnL 20.
                if (endOfDay.isBefore(startDateEndOfDay)) {
                    coreEquity = -markToMarket(closePrices, quantityBySymbol, endOfDay, currencyPerSymbol);
                    maxEquity = 0;
                } else {

                    double endOfDayMarkToMarket = markToMarket(closePrices, quantityBySymbol, endOfDay, currencyPerSymbol);
                    double equity = coreEquity + endOfDayMarkToMarket;

                    // Updated before drawdown is taken, so a new high records 0; equity 80 after a
                    // high of 100 records -20.
                    if (equity > maxEquity) {
                        maxEquity = equity;
                    }

                    // Uses the per-day peak expositions, converted at today's rate, not the
                    // closing ones.
                    LongShortExposition totalExposition = totalExposition(maxExpositionPerSymbol, currencyPerSymbol, endOfDay);
                    PerformanceInfo performanceInfo = new PerformanceInfo(
                            endOfDay,
                            equity,
                            equity - previousDailyEquity,
                            equity - maxEquity,
                            totalExposition.getLongExposition(),
                            totalExposition.getShortExposition());
                    dailyPnl.add(performanceInfo);
                    previousDailyEquity = performanceInfo.getEquity();
                }
            }

            return dailyPnl;
        }

        /**
         * Books every transaction whose day ends by endOfDay and returns the day's cash flow; the
         * maps and count are updated in place and carried across days.
         */
        private double equityForTransactionsOfTheDay(PeekingIterator<TransactionRecord> transactionsIterator,
                                                     Map<String, Currencies> currencyPerSymbol,
                                                     Map<String, InstrumentExposition> expositionPerSymbol,
                                                     Map<String, InstrumentExposition> maxExpositionPerSymbol,
                                                     Count<String> quantityBySymbol, DateTime endOfDay) {
            double equity = 0;
            // An earlier-dated record that follows a later one is booked on the day being walked.
            while (transactionsIterator.hasNext() &&
                    getEndOfDay(transactionsIterator.peek().getDate()).compareTo(endOfDay) <= 0) {
                TransactionRecord transaction = transactionsIterator.next();

                // The last currency seen wins for the symbol's conversions.
                currencyPerSymbol.put(transaction.getSymbol(), transaction.getCurrency());

                // Signed and scaled by factor, so mark-to-market needs only quantity times close
                // price.
                quantityBySymbol.add(transaction.getSymbol(),
                        transaction.getSide().getSign() * transaction.getQuantity() * transaction.getFactor());

                double coreTransactionValue = transaction.getSide().getSign() * transaction.getValue();
                // Cost is added after the sign, so a positive cost lowers equity on either side.
                double costsAdjustedTransactionValue = coreTransactionValue + transaction.getCost();
                // Converted at the rate of the day being booked, not the trade time.
                equity -= costsAdjustedTransactionValue * rates.get(transaction.getCurrency(), endOfDay);

                InstrumentExposition exposition = expositionPerSymbol.get(transaction.getSymbol());
                // A symbol's first trade starts from the empty BUY-side state.
                if (null == exposition) {
                    exposition = new InstrumentExposition();
                }

                InstrumentExposition currentExposition = expositionEvaluator.updateExposition(exposition, transaction);
                expositionPerSymbol.put(transaction.getSymbol(), currentExposition);

                InstrumentExposition maxExposition = maxExpositionPerSymbol.get(transaction.getSymbol());
                if (null == maxExposition) {
                    maxExposition = new InstrumentExposition();
                }
                // The whole peak snapshot is kept, so the side held at the peak decides whether it
                // counts as long or short.
                if (currentExposition.getExposition() > maxExposition.getExposition()) {
                    maxExposition = currentExposition;
                }
                maxExpositionPerSymbol.put(transaction.getSymbol(), maxExposition);
            }
            return equity;
        }

        /**
         * BUY-side snapshots count as long and SELL-side ones as short, each converted at the rate
         * of its symbol's last seen currency.
         */
        private LongShortExposition totalExposition(Map<String, InstrumentExposition> expositionPerSymbol,
                                                    Map<String, Currencies> currencyPerSymbol, DateTime endOfDay) {
            double longExposition = 0;
            double shortExposition = 0;
            for (Map.Entry<String, InstrumentExposition> expositionEntry : expositionPerSymbol.entrySet()) {
                String symbol = expositionEntry.getKey();
                InstrumentExposition exposition = expositionEntry.getValue();
                double instrumentExposition = exposition.getExposition() * rates.get(currencyPerSymbol.get(symbol), endOfDay);
                longExposition += (exposition.getCurrentSide() == Side.BUY) ? instrumentExposition : 0;
                shortExposition += (exposition.getCurrentSide() == Side.SELL) ? instrumentExposition : 0;
            }
            return new LongShortExposition(longExposition, shortExposition);
        }

        private double markToMarket(ClosePricesReader.ClosePricesMap pricesPerSymbol,
                                    Count<String> quantityBySymbol, DateTime endOfDay,
                                    Map<String, Currencies> currencyPerSymbol) {
            double markToMarket = 0;
            for (String symbol : quantityBySymbol.getKeys()) {

                long quantity = quantityBySymbol.get(symbol);
                // Zero quantities are skipped, so a closed-out symbol needs no close price; any
                // other symbol needs an entry in the price map.
                if (0L != quantity) {
                    markToMarket += quantity * pricesPerSymbol.get(symbol).getClosePrice(endOfDay) *
                            rates.get(currencyPerSymbol.get(symbol), endOfDay);
                }
            }
            return markToMarket;
        }

        /**
         * Last millisecond of the date's day in its own zone: 10:30 becomes 23:59:59.999 the same
         * day.
         */
        private static DateTime getEndOfDay(DateTime date) {
            return date.plusDays(1).withMillisOfDay(0).minus(1L);
        }

    }

}
