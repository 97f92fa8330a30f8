/*
 * Immutable record of a bar's opening price, together with its symbol, raw symbol, timestamp and
 * market data type. It is built field by field or from a BarImpl.
 */
package com.soltanex.marketrunner.runner;

import com.soltanex.marketData.prices.OpenPrice;
import com.soltanex.marketData.prices.impl.BarImpl;
import com.soltanex.marketData.requests.MarketDataType;
import com.soltanex.marketrunner.strategies.BarType;
import com.soltanex.util.dates.Dated;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;

public class OpenPriceImpl implements Dated, OpenPrice {
    private final String symbol;
    private final String rawSymbol;
    private final DateTime date;
    private final double price;
    private final MarketDataType marketDataType;

    public OpenPriceImpl(String symbol, String rawSymbol, DateTime date, double price, MarketDataType marketDataType) {
        this.symbol = symbol;
        this.rawSymbol = rawSymbol;
        this.date = date;
        this.price = price;
        this.marketDataType = marketDataType;
    }

    public OpenPriceImpl(BarImpl bar) {
        // Takes bar.getOpen() as the price and copies the other four fields from the bar
        // unchanged.
        this(bar.getSymbol(), bar.getRawSymbol(), bar.getDate(), bar.getOpen(), bar.getMarketDataType());
    }

    public MarketDataType getMarketDataType() {
        return marketDataType;
    }
    
    public BarType getBarType() {
        // Computed from marketDataType on each call rather than stored in a field.
        return BarType.forMarketDataType(marketDataType);
    }
    
    public String getSymbol() {
        return symbol;
    }

    public String getRawSymbol() {
        return rawSymbol;
    }

    @Override
    public DateTime getDate() {
        return date;
    }

    @Override
    public double getPrice() {
        return price;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof OpenPriceImpl) {
            OpenPriceImpl other = (OpenPriceImpl) obj;
            // Equality covers date, symbol, rawSymbol and price, but not marketDataType. Two opens
            // that differ only in data type are therefore equal. The commons-lang helpers treat
            // two nulls as equal.
            return ObjectUtils.equals(date, other.date) &&
                    StringUtils.equals(symbol, other.symbol) &&
                    StringUtils.equals(rawSymbol, other.rawSymbol) &&
                    price == other.price;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only the date. This stays consistent with equals because equal objects share a
        // date, but every open with the same timestamp lands in the same bucket.
        return ObjectUtils.hashCode(date);
    }

    @Override
    public String toString() {
        // Reflection-based output lists every field, including marketDataType.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
