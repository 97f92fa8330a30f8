/*
 * Checks that two indicator config records with the same name and draw mode are ordered by color
 * alone, with blue before red.
 */
package com.soltanex.marketrunner.recorders.records;

import static org.junit.Assert.assertEquals;

import com.soltanex.marketrunner.recorders.records.IndicatorConfigRecord.DrawMode;
import com.google.common.collect.Lists;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class IndicatorConfigRecordTest {
    @Test
    public void recordsOfOneNameSortByColor() {
        IndicatorConfigRecord red = new IndicatorConfigRecord("SMA 10", Color.RED, DrawMode.PRICE);
        IndicatorConfigRecord blue = new IndicatorConfigRecord("SMA 10", Color.BLUE, DrawMode.PRICE);
        List<IndicatorConfigRecord> records = Lists.newArrayList(red, blue);
        // The list starts red-first, so a sort that left it unchanged would fail the assertion.
        Collections.sort(records);
        assertEquals(Lists.newArrayList(blue, red), records);
    }
}
