/*
 * Builds the Orders and Transactions tabs. Each method wraps its records in the matching table
 * model and asks the shared TablePanelFactory for a filterable table panel with that title.
 */
package com.soltanex.marketrunner.gui.tabs;

import com.soltanex.gui.tables.TablePanelFactory;
import com.soltanex.marketrunner.gui.models.OrderTableModel;
import com.soltanex.marketrunner.gui.models.TransactionTableModel;
import com.soltanex.marketrunner.recorders.records.OrderRecord;
import com.soltanex.marketrunner.recorders.records.TransactionRecord;

import javax.inject.Inject;
import javax.swing.JPanel;

public class TableTabFactory {

  private final TablePanelFactory tablePanelFactory;

  @Inject
  public TableTabFactory(TablePanelFactory tablePanelFactory) {
    this.tablePanelFactory = tablePanelFactory;
  }

  public JPanel createOrdersTab(Iterable<OrderRecord> orders) {
    return this.tablePanelFactory.createFilterableTable("Orders", new OrderTableModel(orders));
  }

  public JPanel createTransactionsTab(Iterable<TransactionRecord> transactions) {
    return this.tablePanelFactory.createFilterableTable("Transactions", new TransactionTableModel(transactions));
  }
}
