/*
 * Immutable value for a holding in one instrument: its side, absolute quantity, current and entry
 * unit prices and a multiplier factor. The side's sign turns the stored absolute quantity back
 * into a signed one whenever amounts or sums are computed. add and updatePrice never mutate; they
 * build a new Position through create, which runs the same range check and flat normalisation as
 * any other construction.
 */
package com.soltanex.marketrunner.positions;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

import java.io.Serializable;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.apache.commons.lang.builder.ToStringBuilder;

public class Position implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Built with factor 0, but the constructor turns a zero quantity into zero prices and factor
     * 1, so every flat Position equals FLAT.
     */
    public static final Position FLAT = create(0, 0, 0);

    /**
     * Exclusive bound on the absolute quantity; two values below it sum to under 2e12, so the
     * signed addition in add cannot overflow a long.
     */
    private static final long POSITION_MAX_ABS_QUANTITY = 1_000_000_000_000l;
    private final PositionSide positionSide;
    private final long quantity;
    private final double unitaryPrice;
    private final double factor;
    private final double unitaryEntryPrice;

    /**
     * The entry price defaults to the current price, so a fresh position starts with its amount
     * equal to its entry amount.
     */
    public static Position create(long quantity, double unitaryPrice, double factor) {
        return create(quantity, unitaryPrice, unitaryPrice, factor);
    }

    public static Position create(long quantity, double unitaryPrice, double unitaryEntryPrice, double factor) {
        return new Position(quantity, unitaryPrice, unitaryEntryPrice, factor);
    }

    private Position(long quantity, double unitaryPrice, double unitaryEntryPrice, double factor) {
        long absQuantity = Math.abs(quantity);
        Preconditions.checkArgument(absQuantity < POSITION_MAX_ABS_QUANTITY, "Too high absolute position reached: " + absQuantity);

        // The argument's sign picks the side and only the magnitude is stored, so direction must
        // be read back through getSide.
        if (quantity == 0) {
            positionSide = PositionSide.FLAT_POSITION;
        } else if (quantity > 0) {
            positionSide = PositionSide.LONG;
        } else {
            positionSide = PositionSide.SHORT;
        }
        this.quantity = absQuantity;
        // A zero quantity discards the given prices and factor and uses 0, 0 and 1, so flat
        // positions compare equal whatever was passed in.
        this.unitaryPrice = defaultIfNoQuantity(quantity, unitaryPrice, 0);
        this.unitaryEntryPrice = defaultIfNoQuantity(quantity, unitaryEntryPrice, 0);
        this.factor = defaultIfNoQuantity(quantity, factor, 1);
    }

    private static double defaultIfNoQuantity(long qty, double value, double defaultValue) {
        return qty == 0 ? defaultValue : value;
    }

    public PositionSide getSide() {
        return positionSide;
    }

    public long getQuantity() {
        return quantity;
    }

    public double getUnitaryEntryPrice() {
        return unitaryEntryPrice;
    }

    public double getUnitaryPrice() {
        return unitaryPrice;
    }

    /**
     * Return the position amount
     *
     * @return the position amount
     */
    public double getAmount() {
        return computeAmount(unitaryPrice);
    }

    public double getEntryAmount() {
        return computeAmount(unitaryEntryPrice);
    }

    private double computeAmount(double price) {
        // Signed by side: short 3 at price 50 with factor 10 gives -1 * 50 * 3 * 10 = -1500, and a
        // flat position always gives 0.
        return positionSide.getSign() * price * quantity * factor;
    }

    public boolean isLong() {
        return getSide().isLong();
    }

    public boolean isShort() {
        return getSide().isShort();
    }

    public boolean isFlat() {
        return getSide().isFlat();
    }

    /**
     * <p>
     * add the given transactionPosition to this position and return a new position,
     * please note that there is no modification of the current position.
     * </p>
     * <p>
     * Note that only positions with same underlying factor are additionnable
     * </p>
     *
     * @param transactionPosition the position to add
     * @return a new position to be used as holding Position
     */
    public Position add(Position transactionPosition) {
        // Factors must match unless one of the two is flat; a mismatch throws
        // IllegalArgumentException.
        Preconditions.checkArgument(isFlat() || transactionPosition.isFlat() || factor == transactionPosition.factor);

        // Adding a flat position returns this same instance.
        if (transactionPosition.isFlat()) {
            return this;
        }

        long currentSignedQuantity = positionSide.getSign() * quantity;
        long addedSignedQuantity = transactionPosition.positionSide.getSign() * transactionPosition.getQuantity();
        long newQuantity = currentSignedQuantity + addedSignedQuantity;
        // A trade that exactly offsets the holding returns the shared FLAT instance, which also
        // avoids dividing by a zero quantity below.
        if (newQuantity == 0) {
            return FLAT;
        }
        // Quantity-weighted average of signed notionals, made positive: long 10 at 100 plus long 5
        // at 130 gives (1000 + 650) / 15 = 110.
        double newAverageUnitaryPrice = Math.abs((currentSignedQuantity * unitaryPrice
                + addedSignedQuantity * transactionPosition.unitaryPrice) / newQuantity);
        double newAverageUnitaryEntryPrice = Math.abs((currentSignedQuantity * unitaryEntryPrice
                + addedSignedQuantity * transactionPosition.unitaryEntryPrice) / newQuantity);

        double newFactor = transactionPosition.equals(FLAT) ? factor : transactionPosition.factor;
        // create receives the signed net quantity, so the new side follows its sign.
        return create(newQuantity, newAverageUnitaryPrice, newAverageUnitaryEntryPrice, newFactor);
    }

    public Position updatePrice(double close) {
        // Marks to a new close price and keeps the side, quantity, entry price and factor; a flat
        // position stays flat with zero prices.
        return create(positionSide.getSign() * quantity, close, unitaryEntryPrice, factor);
    }

    @Override
    public String toString() {
        // reflectionToString reads the private fields by reflection, so it runs inside a
        // privileged action that uses this code's own permissions rather than those of its
        // callers.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {
            @Override
            public String run() {
                return ToStringBuilder.reflectionToString(Position.this);
            }
        });
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only side and quantity are hashed; equals also compares prices and factor, so equal
        // positions still share a hash.
        result = prime * result + positionSide.hashCode();
        result = prime * result + (int) (quantity ^ (quantity >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof Position) {
            Position other = (Position) object;
            // Doubles are compared with ==, so any difference in price or factor makes two
            // positions unequal.
            return positionSide == other.positionSide && quantity == other.quantity
                    && unitaryPrice == other.unitaryPrice && factor == other.factor
                    && unitaryEntryPrice == other.unitaryEntryPrice;
        }
        return false;
    }

    /**
     * Guava predicates for filtering collections of positions by side.
     */
    public static final Predicate<Position> IS_FLAT = new Predicate<Position>() {
        @Override
        public boolean apply(Position input) {
            return input.isFlat();
        }
    };
    public static final Predicate<Position> IS_LONG = new Predicate<Position>() {
        @Override
        public boolean apply(Position input) {
            return input.isLong();
        }
    };
    public static final Predicate<Position> IS_SHORT = new Predicate<Position>() {
        @Override
        public boolean apply(Position input) {
            return input.isShort();
        }
    };
}
