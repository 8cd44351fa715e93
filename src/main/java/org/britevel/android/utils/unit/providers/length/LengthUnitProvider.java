package org.britevel.android.utils.unit.providers.length;

import org.beyene.sius.unit.length.LengthUnit;

/**
 * Turns lengths in metres (the drone's base unit) into the displayed unit.
 */
public class LengthUnitProvider {

    public LengthUnit boxBaseValueToTarget(double metres) {
        return LengthUnit.metres(metres);
    }
}
