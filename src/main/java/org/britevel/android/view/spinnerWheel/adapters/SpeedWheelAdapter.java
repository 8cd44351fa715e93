/*
 * Offers speeds on a grid of one base unit, starting at min and ending at or below max. Each item
 * is built with SpeedUnit.metresPerSecond from min's base value plus the index.
 */
package org.britevel.android.view.spinnerWheel.adapters;

import android.content.Context;

import org.beyene.sius.unit.composition.speed.SpeedUnit;

/**
 * Speeds from min to max in steps of one base unit.
 */
public class SpeedWheelAdapter extends AbstractWheelTextAdapter<SpeedUnit> {

    private final double minBase;
    private final int count;

    public SpeedWheelAdapter(Context context, int itemResource, SpeedUnit min, SpeedUnit max) {
        super(context, itemResource);
        this.minBase = min.toBase().getValue();
        // Whole base steps from min to max, plus one, and never fewer than 1: min 0 and max 15.2
        // give 16 items, 0 to 15.
        this.count = (int) Math.max(1, Math.floor(max.toBase().getValue() - minBase) + 1);
    }

    @Override
    public int getItemsCount() {
        return count;
    }

    @Override
    public SpeedUnit getItem(int index) {
        return SpeedUnit.metresPerSecond(minBase + index);
    }

    @Override
    public int getItemIndex(SpeedUnit value) {
        // Rounds to the nearest step and clamps: with min 0 and 16 items, 7.5 maps to 8 and -3
        // maps to 0.
        return (int) Math.max(0, Math.min(count - 1, Math.round(value.toBase().getValue() - minBase)));
    }
}
