// Stand-in (stubs/): org.beyene.sius unit library — a speed in one unit, convertible to metres per second.
package org.beyene.sius.unit.composition.speed;

import java.util.Locale;

public class SpeedUnit {
    private final double value;
    private final String symbol;
    private final double metresPerSecondPerUnit;

    public SpeedUnit(double value, String symbol, double metresPerSecondPerUnit) {
        this.value = value;
        this.symbol = symbol;
        this.metresPerSecondPerUnit = metresPerSecondPerUnit;
    }

    public static SpeedUnit metresPerSecond(double value) {
        return new SpeedUnit(value, "m/s", 1);
    }

    public double getValue() {
        return value;
    }

    /**
     * The same speed in metres per second.
     */
    public SpeedUnit toBase() {
        return metresPerSecond(value * metresPerSecondPerUnit);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%.1f %s", value, symbol);
    }
}
