/*
 * Presents order records as a ten-column Swing table model. The column names and types are fixed
 * lists passed to ListBasedTableModel, and getValueAt maps each column index to one OrderRecord
 * getter.
 */
package com.soltanex.marketrunner.gui.models;

import com.soltanex.gui.tables.models.ListBasedTableModel;
import com.soltanex.marketrunner.orders.Side;
import com.soltanex.marketrunner.recorders.records.OrderRecord;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.joda.time.DateTime;

public class OrderTableModel extends ListBasedTableModel<OrderRecord> {

  private static final List<String> COLUMN_NAMES = ImmutableList.of(
    "Creation Date",
    "Instrument",
    "Side",
    "Type",
    "Quantity",
    "Execution Price",
    "Order Price",
    "Status",
    "Processed Date",
    "Comment"
  );
  
  /**
   * Must stay aligned with COLUMN_NAMES and with the cases in getValueAt; for example, index 4 is
   * Quantity, typed Long and filled from getInitialQuantity.
   */
  private static final List<Class<?>> COLUMN_TYPES = ImmutableList.<Class<?>>of(
    DateTime.class,
    String.class,
    Side.class,
    String.class,
    Long.class,
    Double.class,
    Double.class,
    String.class,
    DateTime.class,
    String.class
  );
  
  public OrderTableModel(Iterable<OrderRecord> orders) {
    super(COLUMN_NAMES, COLUMN_TYPES, orders);
  }
  
  @Override
  public Object getValueAt(int row, int column) {
    OrderRecord order = getRowValue(row);
    switch (column) {
    case 0: return order.getDate();
    case 1: return order.getInstrument().getSymbol();
    case 2: return order.getSide();
    // Order type and status are shown through name(), to match their String column types, while
    // side is returned as the Side value itself.
    case 3: return order.getOrderType().name();
    case 4: return order.getInitialQuantity();
    case 5: return order.getAveragePrice();
    case 6: return order.getStopOrLimitPrice();
    case 7: return order.getStatus().name();
    case 8: return order.getProcessedDate();
    case 9: return order.getComment();
    }
    // Reached only for columns outside 0 to 9, since every case returns directly.
    throw new IllegalArgumentException("Wrong column:" + column);
  }

}
