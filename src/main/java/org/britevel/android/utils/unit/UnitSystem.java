/*
 * Holds one length provider and one speed provider, created with the object, so every caller of
 * the same UnitSystem gets the same provider instances.
 */
package org.britevel.android.utils.unit;

import org.britevel.android.utils.unit.providers.length.LengthUnitProvider;
import org.britevel.android.utils.unit.providers.speed.SpeedUnitProvider;

/**
 * The unit providers of one unit system.
 */
public class UnitSystem {

    private final LengthUnitProvider lengthUnitProvider = new LengthUnitProvider();
    private final SpeedUnitProvider speedUnitProvider = new SpeedUnitProvider();

    public LengthUnitProvider getLengthUnitProvider() {
        return lengthUnitProvider;
    }

    public SpeedUnitProvider getSpeedUnitProvider() {
        return speedUnitProvider;
    }
}
