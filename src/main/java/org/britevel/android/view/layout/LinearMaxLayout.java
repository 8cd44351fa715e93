/*
 * LinearLayout whose size is capped at 640 dp wide and 640 x 0.618 dp tall, or at the parent's
 * offered size if that is smaller. It measures again after a configuration change.
 */
package org.britevel.android.view.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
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

    public LinearMaxLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        // Example: at density 2 the caps are 1280 px and 791 px, since 1280 x 0.618 = 791.04 is
        // truncated.
        int widthSize = (int) (640 * density);
        int heightSize = (int) (density * 640 * 0.618f);
        int realWidth = Math.min(widthSize, wSize);
        int realHeight = Math.min(heightSize, hSize);

        // Both specs become AT_MOST whatever mode the parent sent, so even an EXACTLY request may
        // end up smaller when the content is smaller.
        super.onMeasure(MeasureSpec.makeMeasureSpec(realWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(realHeight, MeasureSpec.AT_MOST));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A new measure re-checks the caps against the size the parent offers after the change.
        requestLayout();
        super.onConfigurationChanged(newConfig);
    }
}
