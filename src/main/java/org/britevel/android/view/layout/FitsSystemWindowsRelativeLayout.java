/*
 * RelativeLayout that lets the base class apply system window insets as padding but always reports
 * them as not consumed, so the framework keeps offering the same insets to other views.
 */
package org.britevel.android.view.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FitsSystemWindowsRelativeLayout extends RelativeLayout {
    public FitsSystemWindowsRelativeLayout(Context context) {
        super(context);
    }

    public FitsSystemWindowsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitsSystemWindowsRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean fitSystemWindows(Rect paddingSet) {
        // The base class gets its own copy, so any change it makes to the rect does not reach the
        // caller's rect, which later views still receive.
        super.fitSystemWindows(new Rect(paddingSet));

        //To breaks the infinity loop caused by fitSystemWindows.
        return false;
    }
}
