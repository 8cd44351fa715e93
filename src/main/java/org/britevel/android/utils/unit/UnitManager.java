package org.britevel.android.utils.unit;

import android.content.Context;

/**
 * Gives the unit system values are shown in. The app shows metric units.
 */
public class UnitManager {

    private static final UnitSystem METRIC = new UnitSystem();

    public static UnitSystem getUnitSystem(Context context) {
        return METRIC;
    }
}
