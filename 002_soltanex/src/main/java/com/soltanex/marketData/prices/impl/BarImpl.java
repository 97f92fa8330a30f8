/*
 * Holds one bar, with its settlement price, open interest, duration and adjustment factors, and
 * converts it to and from one CSV row. CSV_ROW_MAPPER builds a bar from the columns and recordTo
 * writes the same columns in the same order. The end date is stored rather than computed; the
 * mapper derives it as start plus duration. getBarConfig maps the market data type to a bar type,
 * and the resulting config keys the bar's series.
 */
package com.soltanex.marketData.prices.impl;

import com.soltanex.marketData.csv.Recordable;
import com.soltanex.marketData.csv.Recorder;
import com.soltanex.marketData.prices.Bar;
import com.soltanex.marketData.prices.adjfactors.AdjustmentFactor;
import com.soltanex.marketData.requests.MarketData;
import com.soltanex.marketData.requests.MarketDataType;
import com.soltanex.marketrunner.strategies.BarType;
import com.soltanex.util.csv.Csv;
import com.soltanex.util.csv.CsvFileTemplate;
import com.soltanex.util.dates.DateFormats;
import com.soltanex.util.functions.MoreStringUtils;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;

/**
 * Immutable bar, as read from a market data file and as written to the MarketData files of the
 * results. Both files have the same ';'-separated columns:
 * Type;BarType;Date;Symbol;Raw Symbol;Open;High;Low;Close;SettlementPrice;Volume;OpenInterest;Duration(ms);AdjustmentFactor;AdjustmentVolume
 * where Type is always "Bar", BarType is the MarketDataType name (e.g. Daily), Date is the start in
 * sortable form (yyyy/MM/dd HH:mm:ss) and the end date is Date plus Duration(ms).
 */
public class BarImpl implements Bar, MarketData, Recordable<BarImpl> {
    private final String symbol;
    private final String rawSymbol;
    private final DateTime date;
    private final double open;
    private final double high;
    private final double low;
    private final double close;
    private final long volume;
    private final double settlementPrice;
    private final long openInterest;
    private final int durationMillis;
    private final DateTime endDate;
    private final MarketDataType marketDataType;
    private final AdjustmentFactor adjustmentFactor;

    /**
     * Arguments are stored as passed with no checks, so a caller can give an endDate that is not
     * date plus durationMillis, and getEndDate will return it as given.
     */
    public BarImpl(String symbol, String rawSymbol, DateTime date, double open, double high, double low,
            double close, long volume, double settlementPrice, long openInterest, int durationMillis,
            DateTime endDate, MarketDataType marketDataType, AdjustmentFactor adjustmentFactor) {
        this.symbol = MoreStringUtils.intern(symbol);
        this.rawSymbol = MoreStringUtils.intern(rawSymbol);
        this.date = date;
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.volume = volume;
        this.settlementPrice = settlementPrice;
        this.openInterest = openInterest;
        this.durationMillis = durationMillis;
        this.endDate = endDate;
        this.marketDataType = marketDataType;
        this.adjustmentFactor = adjustmentFactor;
    }

    /**
     * Reads the columns written by recordTo. The Type column is not read.
     */
    public static final CsvFileTemplate.CsvRowMapper<BarImpl> CSV_ROW_MAPPER = new CsvFileTemplate.AbstractCsvRowMapper<BarImpl>() {
        @Override
        public BarImpl mapRow(int row, Csv csv) {
            DateTime date = DateFormats.parseSortableDateTime(csv.get(2));
            // Duration is an int of milliseconds, so a bar spans at most Integer.MAX_VALUE ms,
            // about 24.8 days; an hourly bar has 3600000, so its end is one hour after its start.
            int duration = csv.getInt(12);
            // Column indices follow recordTo's order, where settlement price (9) comes before
            // volume (10), while the constructor takes volume first; hence getLong(10) comes
            // before getDouble(9) in the arguments. MarketDataType.valueOf throws
            // IllegalArgumentException unless column 1 is exactly Minute, Hourly or Daily.
            return new BarImpl(csv.get(3), csv.get(4), date,
                    csv.getDouble(5), csv.getDouble(6), csv.getDouble(7), csv.getDouble(8),
                    csv.getLong(10), csv.getDouble(9), csv.getLong(11), duration, date.plusMillis(duration),
                    MarketDataType.valueOf(csv.get(1)),
                    new AdjustmentFactor(csv.getDouble(13), csv.getDouble(14)));
        }
    };

    @Override
    public void recordTo(Recorder<BarImpl> recorder) {
        // The order here must match the mapper's column indices; moving one column without
        // changing CSV_ROW_MAPPER shifts every field of the bars read back.
        recorder.write(
                "Bar",
                marketDataType,
                DateFormats.formatSortableDateTime(date),
                symbol,
                rawSymbol,
                open,
                high,
                low,
                close,
                settlementPrice,
                volume,
                openInterest,
                durationMillis,
                adjustmentFactor.getPriceFactor(),
                adjustmentFactor.getVolumeFactor());
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    @Override
    public String getRawSymbol() {
        return rawSymbol;
    }

    /**
     * The start of the bar.
     */
    @Override
    public DateTime getDate() {
        return date;
    }

    @Override
    public DateTime getEndDate() {
        // Returned as stored; for bars built by CSV_ROW_MAPPER it equals the start plus
        // durationMillis.
        return endDate;
    }

    @Override
    public double getOpen() {
        return open;
    }

    @Override
    public double getHigh() {
        return high;
    }

    @Override
    public double getLow() {
        return low;
    }

    @Override
    public double getClose() {
        return close;
    }

    @Override
    public long getVolume() {
        return volume;
    }

    public long getOpenInterest() {
        return openInterest;
    }

    public MarketDataType getMarketDataType() {
        return marketDataType;
    }

    public BarType getBarType() {
        // Conversion goes by enum name, so each MarketDataType needs a BarType of the same name,
        // or valueOf throws IllegalArgumentException.
        return BarType.forMarketDataType(marketDataType);
    }

    public AdjustmentFactor getAdjustmentFactor() {
        return adjustmentFactor;
    }

    public BarConfig getBarConfig() {
        // A new config is built on each call; as a map key it matches other configs by value, not
        // by identity.
        return new BarConfig(symbol, getBarType());
    }

    /**
     * Reflection compares all fourteen fields, including endDate, durationMillis and
     * adjustmentFactor, so two bars that differ only in their adjustment are not equal and hash
     * apart.
     */
    @Override
    public boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
