// Stand-in (stubs/): org.beyene.sius unit library — a length in one unit, convertible to metres.
package org.beyene.sius.unit.length;

import java.util.Locale;

public class LengthUnit {
    private final double value;
    private final String symbol;
    private final double metresPerUnit;

    public LengthUnit(double value, String symbol, double metresPerUnit) {
        this.value = value;
        this.symbol = symbol;
        this.metresPerUnit = metresPerUnit;
    }

    public static LengthUnit metres(double value) {
        return new LengthUnit(value, "m", 1);
    }

    public double getValue() {
        return value;
    }

    /**
     * The same length in metres.
     */
    public LengthUnit toBase() {
        return metres(value * metresPerUnit);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%.1f %s", value, symbol);
    }
}
