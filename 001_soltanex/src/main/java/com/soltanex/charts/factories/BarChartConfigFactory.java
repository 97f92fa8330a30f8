package com.soltanex.charts.factories;

import com.soltanex.charts.config.ChartConfig;
import com.soltanex.charts.config.ChartConfig.Style;
import com.soltanex.charts.datasets.factories.BarChartTimeSeriesFactory;
import com.soltanex.charts.lookandfeel.SoltanexChartTheme;
import com.soltanex.marketrunner.orders.Side;
import com.soltanex.marketrunner.recorders.records.IndicatorConfigRecord;
import com.soltanex.marketrunner.recorders.records.IndicatorConfigRecord.DrawMode;
import com.soltanex.marketrunner.strategies.BarType;
import com.google.common.base.Supplier;
import com.google.common.collect.Sets;

import java.awt.Color;
import java.util.Set;

import org.jfree.data.xy.XYSeriesCollection;

/**
 * Bar chart of one symbol and bar type: daily bars as candles, others as OHLC bars, the drawn
 * indicators as lines and the buys and sells as triangles.
 */
public class BarChartConfigFactory {

    /**
     * The data sets are built on each get, when the chart is shown.
     */
    public Supplier<ChartConfig> create(final BarChartTimeSeriesFactory dataSets,
                                        final Iterable<IndicatorConfigRecord> indicatorConfigs) {
        return new Supplier<ChartConfig>() {
            @Override
            public ChartConfig get() {
                boolean daily = BarType.Daily == dataSets.getBarType();
                ChartConfig config = new ChartConfig(dataSets.getName(), dataSets.getDates(),
                    daily ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm")
                    .add(0, dataSets.createBarDataSet(), daily ? Style.CANDLES : Style.OHLC, Color.BLACK);
                // Each indicator once, and only if it has values here: PRICE ones on the price plot,
                // each INDEPENDENT one on a plot of its own.
                int plots = 1;
                Set<String> names = Sets.newHashSet();
                for (IndicatorConfigRecord indicator : indicatorConfigs) {
                    if (names.add(indicator.getName())) {
                        XYSeriesCollection values = dataSets.createIndicatorDataSet(indicator.getName());
                        if (values.getItemCount(0) > 0) {
                            config.add(DrawMode.PRICE == indicator.getDrawMode() ? 0 : plots++, values, Style.LINE,
                                indicator.getColor());
                        }
                    }
                }
                return config.add(0, dataSets.createTransactionDataSet(Side.BUY), Style.BUYS, SoltanexChartTheme.GREEN)
                    .add(0, dataSets.createTransactionDataSet(Side.SELL), Style.SELLS, Color.RED);
            }
        };
    }
}
