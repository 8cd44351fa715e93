/*
 * Offers lengths on a grid of one base unit, starting at min and ending at or below max. Each item
 * is built with LengthUnit.metres from min's base value plus the index.
 */
package org.britevel.android.view.spinnerWheel.adapters;

import android.content.Context;

import org.beyene.sius.unit.length.LengthUnit;

/**
 * Lengths from min to max in steps of one base unit.
 */
public class LengthWheelAdapter extends AbstractWheelTextAdapter<LengthUnit> {

    private final double minBase;
    private final int count;

    public LengthWheelAdapter(Context context, int itemResource, LengthUnit min, LengthUnit max) {
        super(context, itemResource);
        this.minBase = min.toBase().getValue();
        // Whole base steps from min to max, plus one, and never fewer than 1: min 0 and max 10.7
        // give floor(10.7) + 1 = 11 items, 0 to 10.
        this.count = (int) Math.max(1, Math.floor(max.toBase().getValue() - minBase) + 1);
    }

    @Override
    public int getItemsCount() {
        return count;
    }

    @Override
    public LengthUnit getItem(int index) {
        return LengthUnit.metres(minBase + index);
    }

    @Override
    public int getItemIndex(LengthUnit value) {
        // Rounds to the nearest step and clamps: with min 0 and 11 items, 3.6 maps to index 4 and
        // 42 maps to 10.
        return (int) Math.max(0, Math.min(count - 1, Math.round(value.toBase().getValue() - minBase)));
    }
}
