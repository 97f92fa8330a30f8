/*
 * Immutable record of one execution or of several merged executions: date, average price, executed
 * quantity, traded value and costs. cumulateWith folds a later fill into the running total and
 * returns a new instance. Equality compares every field, while hashing uses the date alone.
 */
package com.soltanex.marketrunner.orders.implementations;

import java.io.Serializable;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.joda.time.DateTime;

public class TransactionDetails implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Date of the latest execution covered by this record; a merge keeps the newer fill's date.
     */
    private final DateTime date;
    private final double price;
    private final long executedQuantity;
    private final double value;
    private final double transactionCosts;

    public TransactionDetails(DateTime date, double price, long executedQuantity, double value, double transactionCosts) {
        this.date = date;
        this.price = price;
        this.executedQuantity = executedQuantity;
        this.value = value;
        this.transactionCosts = transactionCosts;
    }

    public DateTime getDate() {
        return date;
    }

    public double getPrice() {
        return price;
    }

    public long getExecutedQuantity() {
        return executedQuantity;
    }

    public double getValue() {
        return value;
    }

    public double getTransactionCosts() {
        return transactionCosts;
    }

    /* pp */TransactionDetails cumulateWith(TransactionDetails newDetails) {
        // Quantity-weighted average price, e.g. 100 at 10 merged with 50 at 13 gives (1000 + 650)
        // / 150 = 11. When both quantities are zero, the double division by zero yields NaN or an
        // infinity instead of throwing.
        double newPrice = (price * executedQuantity + newDetails.getPrice() * newDetails.getExecutedQuantity())
                / (executedQuantity + newDetails.getExecutedQuantity());
        // Quantity, value and costs are plain sums; neither input is modified.
        return new TransactionDetails(newDetails.getDate(), newPrice, executedQuantity + newDetails.getExecutedQuantity(),
                value + newDetails.getValue(), transactionCosts + newDetails.getTransactionCosts());
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof TransactionDetails) {
            TransactionDetails other = (TransactionDetails) object;
            return ObjectUtils.equals(this.date, other.date) && (this.price == other.price)
                    && (this.executedQuantity == other.executedQuantity) && (this.value == other.value)
                    && (this.transactionCosts == other.transactionCosts);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Only the date is hashed, which stays consistent with equals because equal objects always
        // share the same date.
        return date.hashCode();
    }

    // ===========================================================
    // overridden Object methods
    // ===========================================================

    @Override
    public String toString() {
        // The reflective field dump runs inside doPrivileged, so under a security manager the
        // reflection is checked against this class's permissions rather than the caller's.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {
            @Override
            public String run() {
                return ToStringBuilder.reflectionToString(TransactionDetails.this);
            }
        });
    }
}
