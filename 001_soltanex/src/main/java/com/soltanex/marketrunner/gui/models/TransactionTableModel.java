/*
 * Presents transaction records as a nine-column Swing table model. Fixed name and type lists are
 * handed to ListBasedTableModel, and getValueAt maps each column index to one TransactionRecord
 * getter.
 */
package com.soltanex.marketrunner.gui.models;

import com.soltanex.gui.tables.models.ListBasedTableModel;
import com.soltanex.marketrunner.orders.Side;
import com.soltanex.marketrunner.recorders.records.TransactionRecord;
import com.google.common.collect.ImmutableList;

import java.util.Currency;
import java.util.List;

import org.joda.time.DateTime;

public class TransactionTableModel extends ListBasedTableModel<TransactionRecord> {

  private static final List<String> COLUMN_NAMES  = ImmutableList.of(
    "Date",
    "Instrument",
    "Side",
    "Price",
    "Quantity",
    "Value",
    "Cost",
    "Currency",
    "Comment"
  );
  
  /**
   * Index i here types the column named at index i in COLUMN_NAMES and filled by case i below;
   * Currency is java.util.Currency.
   */
  private static final List<Class<?>> COLUMN_TYPES  = ImmutableList.<Class<?>>of(
    DateTime.class,
    String.class,
    Side.class,
    Double.class,
    Long.class,
    Double.class,
    Double.class,
    Currency.class,
    String.class
  );
  
  public TransactionTableModel(Iterable<TransactionRecord> transactions) {
    super(COLUMN_NAMES, COLUMN_TYPES, transactions);
  }
  
  @Override
  public Object getValueAt(int row, int column) {
    TransactionRecord tx = getRowValue(row);
    switch (column) {
    case 0: return tx.getDate();
    case 1: return tx.getSymbol();
    case 2: return tx.getSide();
    case 3: return tx.getPrice();
    case 4: return tx.getQuantity();
    case 5: return tx.getValue();
    case 6: return tx.getCost();
    case 7: return tx.getCurrency();
    case 8: return tx.getComment();
    }
    // Reached only for columns outside 0 to 8; each case returns directly, so there is no
    // fall-through.
    throw new IllegalArgumentException("Wrong column:" + column);
  }

}
