package org.britevel.android.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay for the focus gesture on the video; it takes input only while enabled.
 */
public class CameraFocusView extends View {

    public CameraFocusView(Context context) {
        this(context, null);
    }

    public CameraFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnAble(boolean enable) {
        setEnabled(enable);
    }
}
