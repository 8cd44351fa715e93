/*
 * Offers the integers from minValue to maxValue inclusive, one per step, each labelled through an
 * optional format string.
 */
package org.britevel.android.view.spinnerWheel.adapters;

import android.content.Context;

import java.util.Locale;

/**
 * Whole numbers from min to max, labelled with a format such as "%d°".
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter<Integer> {

    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(Context context, int itemResource, int minValue, int maxValue, String format) {
        super(context, itemResource);
        this.minValue = minValue;
        // A max below min is raised to min, so there is always one item at least: (5, 2) offers
        // only 5.
        this.maxValue = Math.max(minValue, maxValue);
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // Inclusive count: 0 to 359 gives 360 items.
        return maxValue - minValue + 1;
    }

    @Override
    public Integer getItem(int index) {
        return minValue + index;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Locale.US keeps the digits the same whatever the device locale; a null format falls back
        // to the plain number.
        return format == null ? String.valueOf(getItem(index)) : String.format(Locale.US, format, getItem(index));
    }

    @Override
    public int getItemIndex(Integer value) {
        // Clamped: with 0 to 359, the value 400 maps to index 359 and -5 maps to 0.
        return Math.max(0, Math.min(getItemsCount() - 1, value - minValue));
    }
}
