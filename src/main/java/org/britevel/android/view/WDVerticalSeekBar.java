/*
 * A seek bar laid out and touched vertically, with maximum progress at the top. Sizing swaps width
 * and height, and drawing rotates the canvas. Touches become progress here without the
 * superclass's touch handling, so the listener is kept in a field and called directly:
 * onProgressChanged during a press or drag, onStopTrackingTouch on release, and
 * onStartTrackingTouch never.
 */
package org.britevel.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.galbedex.tower.basekit.utils.LogUtils;

/**
 * DESCRIPTION:
 * Integrate SeekBar also can realize Vertical SeekBar
 */

public class WDVerticalSeekBar extends AppCompatSeekBar {

    private SeekBar.OnSeekBarChangeListener mOnVerticalSeekBarChangeListener;

    public WDVerticalSeekBar(Context context) {
        super(context);
    }

    public WDVerticalSeekBar(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    public WDVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the dimensions swapped so the superclass lays out its track along the view's
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        // Measures as a horizontal bar with the specs swapped, then swaps the measured result
        // back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees and shifting by the height maps the horizontal drawing onto the
        // vertical view.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        boolean isFinish = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
                isFinish = true;
                break;

            case MotionEvent.ACTION_CANCEL:
            // Cancel and all other actions are consumed without changing progress or notifying the
            // listener.
            default:
                return true;
        }

        // Map the touch Y position to progress: top is max, bottom is 0
        int i = getMax() - (int) (getMax() * event.getY() / getHeight());
        // With max 100 and height 200, a touch at y 50 gives 100 - 25 = 75. Touches above or below
        // the view give values outside 0..max, which setProgress clamps.
        setProgress(i);
        LogUtils.INSTANCE.test("Progress=" + getProgress());
        // Re-runs the size handling with the current size, so the superclass recomputes its
        // geometry for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        if (mOnVerticalSeekBarChangeListener != null) {
            if (isFinish) {
                mOnVerticalSeekBarChangeListener.onStopTrackingTouch(this);
            } else {
                // setProgress above already notified the listener with fromUser false; this second
                // call passes true, so handlers that react only to user changes run.
                mOnVerticalSeekBarChangeListener.onProgressChanged(this, i, true);
            }
        }
        return true;
    }

    @Override
    public void setOnSeekBarChangeListener(
            SeekBar.OnSeekBarChangeListener onVerticalSeekBarChangeListener) {
        super.setOnSeekBarChangeListener(onVerticalSeekBarChangeListener);
        // Kept here because onTouchEvent calls the listener directly.
        mOnVerticalSeekBarChangeListener = onVerticalSeekBarChangeListener;
    }
}
