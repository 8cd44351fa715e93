/*
 * A view that takes every touch on itself and reports a press held longer than one second as a
 * long click to its delegate. The hold time runs from the down event to the up event, and the
 * point that is reported is where the finger was lifted.
 */
package org.britevel.android.fragments.video.asia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 跟踪框
 * ****/
public class TrackView extends View {

    /**
     * 按下事件的时间
     * */
    private long downTime = 0;

    private float downX,downY;

    private Delegate delegate;

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public TrackView(Context context) {
        super(context);
    }

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downX =  event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // For example, down at t and up at t+1200 ms gives 1200, so the long click fires;
                // a hold of exactly 1000 ms does not.
                long usedTime = System.currentTimeMillis() - downTime;
                if (usedTime > 1000) {
                    if (delegate != null) {
                        delegate.onLongClick(event.getX(), event.getY());
                    }
                }
                break;
        }
        // Returning true for every event, including the down event, keeps the rest of the gesture
        // coming to this view, so the up event arrives here.
        return true;
    }

    /**
     * The interface is package-private, so only classes in this package can act as the delegate.
     */
    interface Delegate {
        void onLongClick(float x, float y);
    }
}
