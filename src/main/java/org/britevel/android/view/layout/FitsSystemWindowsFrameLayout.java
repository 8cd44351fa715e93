package org.britevel.android.view.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A Frame Layout that passes a copy of the system window insets to the base implementation
 * and never reports them as consumed.
 */
public class FitsSystemWindowsFrameLayout extends FrameLayout {
    public FitsSystemWindowsFrameLayout(Context context) {
        super(context);
    }

    public FitsSystemWindowsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitsSystemWindowsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Copies the received rect and forwards it to the base view implementation.
     */
    @Override
    protected boolean fitSystemWindows(Rect paddingSet) {
        // The base call may change the rect it gets, so it gets a copy and the caller's rect stays
        // as it was. Returning false leaves the insets unconsumed, so they keep going to the other
        // views.
        super.fitSystemWindows(new Rect(paddingSet));

        //To breaks the infinity loop caused by fitSystemWindows.
        return false;
    }
}
