package com.soltanex.charts.tooltips;

/**
 * Tool tip text of a chart at an x value (a bar or day number): the date and the values there.
 */
public interface ToolTipProvider {

    /**
     * @return the text, or null where the chart has no data
     */
    String getToolTip(int x);
}
