/*
 * Shows one chart at a time below a toolbar that holds a combo box of chart names and the zoom
 * controls. The names are the keys of the config's map, and each value builds its chart on demand
 * with the one shared ZoomToolbar. Picking a name builds a fresh chart and swaps it into the
 * centre of the panel.
 */
package com.soltanex.marketrunner.gui.tabs;

import com.soltanex.gui.panels.JPanelUtils;
import com.soltanex.gui.toolbars.JToolBarUtils;
import com.soltanex.marketrunner.gui.config.SelectorPanelConfig;
import com.soltanex.marketrunner.gui.zoom.ZoomToolbar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class ChartSelectorPanel {

  private final JPanel delegatePanel;
  protected final SelectorPanelConfig config;
  private JComboBox comboBox;
  private JComponent currentChart;

  public ChartSelectorPanel(SelectorPanelConfig config) {
    this.config = config;
    // The combo box lists names in the map's key iteration order, which is unspecified for the
    // HashMap that ChartSelectorPanelFactory passes in.
    String[] symbols = config.getConfig().keySet().toArray(new String[0]);
    delegatePanel = createPanel(config.getPanelName(), symbols);
  }

  public JPanel getPanel() {
    return delegatePanel;
  }

  public void replaceChart(JComponent newChart) {
    // currentChart must be the component now in the centre; removing it first keeps a single chart
    // in the layout, and validate lays out the new one.
    getPanel().remove(currentChart);
    currentChart = newChart;
    getPanel().add(newChart, BorderLayout.CENTER);
    getPanel().validate();
  }

  private JPanel createPanel(String panelName, String[] symbols) {
    // Components.
    comboBox = new JComboBox(symbols);
    // A width cap of 200 pixels with unbounded height keeps the toolbar from stretching the combo
    // box sideways.
    comboBox.setMaximumSize(new Dimension(200, Integer.MAX_VALUE));

    // Tool bar.
    ZoomToolbar zoomToolbar = new ZoomToolbar();
    JToolBar toolBar = JToolBarUtils
      .createToolBar(comboBox);
    toolBar.addSeparator();
    zoomToolbar.addToToolBar(toolBar);

    // Charts.
    currentChart = (symbols.length > 0) ? config.getConfig().get(symbols[0]).create(zoomToolbar) : new JPanel();

    // Listeners.
    comboBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // Changing the selection also fires DESELECTED for the old item, so acting only on
        // SELECTED builds exactly one chart per change.
        if(e.getStateChange() == ItemEvent.SELECTED) {
          final String symbol = (String) e.getItem();
          JComponent chartPanel = config.getConfig().get(symbol).create(zoomToolbar);
          replaceChart(chartPanel);
        }
      }
    });

    // Panel.
    JPanel parentPanel = JPanelUtils.createNorthCenterPanel(toolBar, currentChart);
    parentPanel.setName(panelName);
    return parentPanel;
  }
}
