package org.britevel.android.view.spinnerWheel.adapters;

import android.content.Context;

/**
 * The values a card wheel steps through, and their labels.
 */
public abstract class AbstractWheelTextAdapter<T> {

    protected final Context context;
    protected final int itemResource;

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this.context = context;
        this.itemResource = itemResource;
    }

    public int getItemResource() {
        return itemResource;
    }

    public abstract int getItemsCount();

    public abstract T getItem(int index);

    public CharSequence getItemText(int index) {
        return String.valueOf(getItem(index));
    }

    /** The index of the value nearest to the given one. */
    public abstract int getItemIndex(T value);
}
