/*
 * Builds a row in code, with no layout file: an icon and then a single-line value, with the icon
 * size and the gap between them taken from dimension resources. Both child views are created once
 * in the constructor. After that they are only updated through setValue and setImageVisibility.
 */
package org.britevel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.britevel.android.R;

/**
 * One item of the telemetry action bar: an icon followed by a value.
 */
public class WDActionBarView extends LinearLayout {

    private final ImageView imageView;
    private final TextView valueView;

    public WDActionBarView(Context context) {
        this(context, null);
    }

    public WDActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // The same dimension is used for width and height, so the icon is always square.
        final int iconSize = getResources().getDimensionPixelSize(R.dimen.actionbar_item_icon_size);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(iconSize, iconSize));

        valueView = new TextView(context);
        // Keeps a long value on one line, so it does not wrap and make the row taller.
        valueView.setSingleLine();
        valueView.setTextColor(ContextCompat.getColor(context, R.color.actionbar_item_text));
        final LayoutParams valueParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The gap is set as a start margin, so it sits on the correct side in a right-to-left
        // layout.
        valueParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.actionbar_item_spacing));
        addView(valueView, valueParams);
    }

    public void setValue(String value, int iconRes) {
        valueView.setText(value);
        imageView.setImageResource(iconRes);
    }

    /**
     * Changes the value and keeps the icon.
     */
    public void setValue(String value) {
        valueView.setText(value);
    }

    /**
     * Takes a View visibility constant; GONE frees the icon's space, but the text keeps its start
     * margin.
     */
    public void setImageVisibility(int visibility) {
        imageView.setVisibility(visibility);
    }
}
