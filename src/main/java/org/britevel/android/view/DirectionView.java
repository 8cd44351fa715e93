/*
 * Turns a finished touch into one of four direction callbacks, choosing the side from the release
 * point's offset to the view's centre on each axis.
 */
package org.britevel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A four-way pad: a tap in the top, bottom, left or right quarter (split by the diagonals) reports
 * that side to the delegate.
 */
public class DirectionView extends View {

    public interface Delegate {
        void onTopClick();

        void onBottomClick();

        void onLeftClick();

        void onRightClick();
    }

    private Delegate delegate;

    public DirectionView(Context context) {
        super(context);
    }

    public DirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release counts, so a press followed by sliding reports the side where the
        // finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP && delegate != null) {
            float dx = event.getX() - getWidth() / 2f;
            float dy = event.getY() - getHeight() / 2f;
            // For example, a release 30 px right of and 10 px above the centre gives dx = 30 and
            // dy = -10, so onRightClick. A tie, including the exact centre, takes the vertical
            // branch, where dy = 0 counts as bottom.
            if (Math.abs(dx) > Math.abs(dy)) {
                if (dx < 0) delegate.onLeftClick();
                else delegate.onRightClick();
            } else {
                if (dy < 0) delegate.onTopClick();
                else delegate.onBottomClick();
            }
        }
        // Returns true even with no delegate, so the view keeps the gesture and gets its
        // ACTION_UP.
        return true;
    }
}
