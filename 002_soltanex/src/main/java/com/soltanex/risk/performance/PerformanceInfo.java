/*
 * Immutable record of one day's results: equity, PnL, drawdown, and long and short exposition.
 * recordTo writes it as one CSV row, and Guava functions pull out a single figure, so a list of
 * days can be turned into a series.
 */
package com.soltanex.risk.performance;

import com.soltanex.marketData.csv.Recordable;
import com.soltanex.marketData.csv.Recorder;
import com.soltanex.util.dates.DateFormats;
import com.soltanex.util.dates.Dated;
import com.google.common.base.Function;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.joda.time.DateTime;

/**
 * Performance information tagged with a date.
 */
public class PerformanceInfo implements Dated, Recordable<PerformanceInfo> {

    /**
     * Column order matches the values written by recordTo, so change both together.
     */
    public static final String CSV_HEADERS = "Date;Equity;PnL;Drawdown;Long Exposition;Short Exposition";

    private final DateTime date;
    private final double equity;
    private final double pnl;
    private final double drawdown;
    private final double longExposition;
    private final double shortExposition;

    /**
     * Package-private; the daily aggregation passes drawdown as equity minus the best equity so
     * far, so it is zero or negative.
     */
    PerformanceInfo(DateTime date, double equity, double pnl, double drawdown, double longExposition,
                    double shortExposition) {
        this.date = date;
        this.equity = equity;
        this.pnl = pnl;
        this.drawdown = drawdown;
        this.longExposition = longExposition;
        this.shortExposition = shortExposition;
    }

    @Override
    public DateTime getDate() {
        return date;
    }

    public double getEquity() {
        return equity;
    }

    /**
     * Gross, not net: the two sides are added, not offset.
     */
    public double getTotalExposition() {
        return longExposition + shortExposition;
    }

    public double getLongExposition() {
        return longExposition;
    }

    public double getShortExposition() {
        return shortExposition;
    }

    public double getPnL() {
        return pnl;
    }

    public double getDrawDown() {
        return drawdown;
    }

    /**
     * Recovers the peak by undoing the drawdown: equity 90 with drawdown -10 gives 100.
     */
    public double getMaxEquity() {
        return equity - drawdown;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Stateless extractors for mapping lists of days; each boxes its getter's value.
     */
    public static final Function<PerformanceInfo, Double> TO_EQUITY = new Function<PerformanceInfo, Double>() {
        @Override
        public Double apply(PerformanceInfo record) {
            return record.getEquity();
        }
    };

    public static final Function<PerformanceInfo, Double> TO_PNL = new Function<PerformanceInfo, Double>() {
        @Override
        public Double apply(PerformanceInfo record) {
            return record.getPnL();
        }
    };

    public static final Function<PerformanceInfo, Double> TO_DRAW_DOWN = new Function<PerformanceInfo, Double>() {
        @Override
        public Double apply(PerformanceInfo record) {
            return record.getDrawDown();
        }
    };

    public static final Function<PerformanceInfo, Double> TO_TOTAL_EXPOSITION = new Function<PerformanceInfo, Double>() {
        @Override
        public Double apply(PerformanceInfo record) {
            return record.getTotalExposition();
        }
    };

    public static final Function<PerformanceInfo, Double> TO_LONG_EXPOSITION = new Function<PerformanceInfo, Double>() {
        @Override
        public Double apply(PerformanceInfo record) {
            return record.getLongExposition();
        }
    };

    public static final Function<PerformanceInfo, Double> TO_SHORT_EXPOSITION = new Function<PerformanceInfo, Double>() {
        @Override
        public Double apply(PerformanceInfo record) {
            return record.getShortExposition();
        }
    };
    /**
     * Writes the date in the sortable format followed by the five figures, in the same order as
     * CSV_HEADERS.
     */
    @Override
    public void recordTo(Recorder<PerformanceInfo> recorder) {
        recorder.write(DateFormats.formatSortableDateTime(getDate()), equity, pnl, drawdown,
                longExposition, shortExposition);
    }

}
