package org.britevel.android.utils.unit.providers.speed;

import org.beyene.sius.unit.composition.speed.SpeedUnit;

/**
 * Turns speeds in metres per second (the drone's base unit) into the displayed unit.
 */
public class SpeedUnitProvider {

    public SpeedUnit boxBaseValueToTarget(double metresPerSecond) {
        return SpeedUnit.metresPerSecond(metresPerSecond);
    }
}
