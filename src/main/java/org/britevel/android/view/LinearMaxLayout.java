/*
 * Limits a LinearLayout to at most 640 dp wide and 640 × 0.618 dp high, and never more than the
 * size its parent offers. onMeasure passes the capped sizes to the normal LinearLayout measurement
 * as AT_MOST limits. A configuration change triggers a new measurement against the new parent
 * size.
 */
package org.britevel.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LinearMaxLayout extends LinearLayout {
    private final float density;

    public LinearMaxLayout(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    public LinearMaxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public LinearMaxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Density is captured in the constructor; for example, at density 2.0 the caps are 1280 px
        // wide and (int) 791.04 = 791 px high.
        int maxWidth = (int) (640 * density);
        int maxHeight = (int) (640 * density * 0.618f);

        // The incoming spec mode is ignored; its size is used as a cap whatever the mode.
        maxWidth = Math.min(maxWidth, width);
        maxHeight = Math.min(maxHeight, height);
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        requestLayout();
        super.onConfigurationChanged(newConfig);
    }
}
