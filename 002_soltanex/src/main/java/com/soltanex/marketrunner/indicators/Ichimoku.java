/*
 * Indicator type that reports which of the six Type constants it represents; each constant carries
 * a display name and an integer sign.
 */
package com.soltanex.marketrunner.indicators;

public interface Ichimoku extends Indicator {

	public Type getType();

	public static enum Type {

		TENKAN("Tenkan", 0),
		KIJUN("Kijun", 1),
		SENKOUA("Senkou span A", 2),
		SENKOUB("Senkou span B", 3),
		KUMO("Kumo", 4),
		CHIKOU("Chikou", 5);


		final String name;
		/**
		 * The sign values run from 0 to 5 in declaration order, so each matches the constant's
		 * ordinal.
		 */
		final int sign;

		public String getName() {
			return this.name;
		}

		public int getSign() {
			return this.sign;
		}

		private Type(String name, int sign) {
			this.name = name;
			this.sign = sign;
		}
	}
}
