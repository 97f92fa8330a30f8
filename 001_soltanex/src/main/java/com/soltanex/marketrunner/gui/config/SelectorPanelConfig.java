/*
 * Holds a panel name and its chart panel factories keyed by label. ImmutableSortedMap.copyOf sorts
 * on the label, rejects null keys or values, and is not affected by later changes to the passed
 * map.
 */
package com.soltanex.marketrunner.gui.config;

import com.soltanex.marketrunner.gui.tabs.ZoomableChartPanelFactory;
import com.google.common.collect.ImmutableSortedMap;

import java.util.Map;
import java.util.SortedMap;

public class SelectorPanelConfig {
  private final SortedMap<String, ZoomableChartPanelFactory> configSortedOnLabel;
  private final String panelName;
  
  public SelectorPanelConfig(String panelName, Map<String, ZoomableChartPanelFactory> config) {
    this.panelName = panelName;
    this.configSortedOnLabel = ImmutableSortedMap.copyOf(config);
  }

  public Map<String, ZoomableChartPanelFactory> getConfig() {
    return configSortedOnLabel;
  }
  
  public String getPanelName() {
    return panelName;
  }

}
