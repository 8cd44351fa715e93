/*
 * A horizontal row of a "-" button, a centred value label and a "+" button. The adapter supplies
 * the values and labels, and currentIndex is the position shown; it is reset to 0 when an adapter
 * is set and clamped to the adapter's range on each step. A button press calls step, which updates
 * the label and then calls every scroll listener with the old and the new value. setCurrentValue
 * moves the index without notifying anyone.
 */
package org.britevel.android.view.spinnerWheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.britevel.android.view.spinnerWheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A value picker on a card: the adapter's values, stepped with "-" and "+". Each step tells the
 * scroll listeners the old and the new value.
 */
public class CardWheelHorizontalView<T> extends LinearLayout {

    public interface OnCardWheelScrollListener<T> {
        void onScrollingEnded(CardWheelHorizontalView cardWheel, T oldValue, T newValue);
    }

    /**
     * Iterated as a copy in step, so a listener can add another listener while it is being
     * notified.
     */
    private final List<OnCardWheelScrollListener<T>> scrollListeners = new ArrayList<>();
    private final TextView valueView;
    private AbstractWheelTextAdapter<T> adapter;
    private int currentIndex;

    public CardWheelHorizontalView(Context context) {
        this(context, null);
    }

    public CardWheelHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        final Button minus = new Button(context);
        minus.setText("-");
        minus.setOnClickListener(v -> step(-1));
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        final Button plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(v -> step(1));
        addView(minus);
        // Width 0 with weight 1 gives the label all the space between the two buttons.
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(plus);
    }

    public void setViewAdapter(AbstractWheelTextAdapter<T> adapter) {
        this.adapter = adapter;
        // Back to the first value, because an index from the previous adapter may be out of range
        // for the new one.
        currentIndex = 0;
        showValue();
    }

    public void addScrollListener(OnCardWheelScrollListener<T> listener) {
        scrollListeners.add(listener);
    }

    public void setCurrentValue(T value) {
        if (adapter != null) {
            // The adapters in this package round to the nearest value and clamp, so a value
            // outside the range still gives a valid index.
            currentIndex = adapter.getItemIndex(value);
            showValue();
        }
    }

    public T getCurrentValue() {
        // Null when no adapter is set.
        return adapter == null ? null : adapter.getItem(currentIndex);
    }

    /** Moves by the given number of values, within the adapter's range. */
    public void step(int delta) {
        if (adapter == null) return;
        // Clamped to 0..count-1: at index 2 of 5 values, step(10) goes to 4 and step(-10) goes to
        // 0. With an empty adapter the upper bound is -1, and max lifts it to 0.
        final int next = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentIndex + delta));
        // At either end, a press toward that end changes nothing and notifies nobody.
        if (next == currentIndex) return;
        // Read before the index moves, because afterwards it would return the new value.
        final T old = getCurrentValue();
        currentIndex = next;
        showValue();
        // Iterating a copy keeps a listener that adds listeners from causing a
        // ConcurrentModificationException.
        for (OnCardWheelScrollListener<T> listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollingEnded(this, old, getCurrentValue());
        }
    }

    public CharSequence getCurrentText() {
        return valueView.getText();
    }

    private void showValue() {
        valueView.setText(adapter == null ? "" : adapter.getItemText(currentIndex));
    }
}
