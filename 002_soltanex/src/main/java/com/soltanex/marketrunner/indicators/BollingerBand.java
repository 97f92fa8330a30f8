package com.soltanex.marketrunner.indicators;

/**
 * Bollinger band: the simple moving average of the last getLength() values plus (UP) or minus
 * (LOW) getStandardDeviationFactor() standard deviations.
 */
public interface BollingerBand extends Indicator {

    public int getLength();

    public Type getType();

    public double getStandardDeviationFactor();

    /**
     * Which band: the name starts the indicator's name, the sign says on which side of the average
     * the deviations are added.
     */
    public enum Type {
        UP("Bollinger Up", 1),
        LOW("Bollinger Low", -1);

        private final String name;
        private final int sign;

        private Type(String name, int sign) {
            this.name = name;
            this.sign = sign;
        }

        public String getName() {
            return name;
        }

        public int getSign() {
            return sign;
        }
    }
}
