/*
 * A floating video window that keeps a 16:9 shape: one finger drags it and a two-finger pinch
 * resizes it. On the first measure it sizes itself to half the screen width and centres itself.
 * Each gesture step updates the size and margin fields, then refreshView clamps the window to the
 * screen and lays it out at once. saveLayoutParams then copies those values into the parent's
 * RelativeLayout params, so a later layout pass keeps the window where the gesture left it.
 */
package org.britevel.android.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galbedex.tower.basekit.utils.common.ScreenUtils;

public class FpvFrameLayout extends FrameLayout {
    private int mViewWidth;
    private int mViewHeight;

    /**
     * Smallest width a pinch can give, 160 dp in pixels. It is also the divisor that turns a
     * change in finger distance into a scale factor.
     */
    private final int mMinWidth = ScreenUtils.dip2px(getContext(), 160);
    /**
     * Largest width a pinch can give, four fifths of the screen width, set on the first measure.
     */
    private float mMaxWidth;

    private int mScreenWidth;
    private int mScreenHeight;

    private float startDownX;
    private float startDownY;
    private float startDownDist;
    /**
     * Null when no gesture is active, false for a one-finger drag, and true once a second finger
     * lands more than 10 px from the first.
     */
    private Boolean isPointerDown = null;

    private int mLastLeftMargin = 0;
    private int mLastTopMargin = 0;

    public FpvFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        mScreenHeight = ScreenUtils.getScreenHeight(getContext());

        // Runs only while mViewWidth is still zero. Example: a 1920 x 1080 px screen gives a 960 x
        // 540 window, a maximum width of 1536, and margins of 480 and 270, which centre it.
        if (mScreenWidth > 0 && mViewWidth == 0) {
            mViewWidth = mScreenWidth / 2;
            mViewHeight = mViewWidth * 9 / 16;
            mMaxWidth = mScreenWidth * 4 / 5f;
            mLastLeftMargin = (mScreenWidth - mViewWidth) / 2;
            mLastTopMargin = (mScreenHeight - mViewHeight) / 2;
            saveLayoutParams();
        }

        // AT_MOST caps this layout at the current window size even when the parent offers more.
        super.onMeasure(MeasureSpec.makeMeasureSpec(mViewWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(mViewHeight, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Base handling runs first so press and click state still update. Its result is ignored,
        // and every event is consumed while the view is enabled.
        super.onTouchEvent(event);
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                startDownX = event.getX();
                startDownY = event.getY();
                isPointerDown = false;
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                startDownDist = spacing(event);
                if (startDownDist > 10) {
                    isPointerDown = true;
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // After any finger lifts, moves are ignored until a new ACTION_DOWN starts a
                // gesture.
                if (isPointerDown == null) {
                    return true;
                }

                if (isPointerDown) {
                    float currentDist = spacing(event);
                    // Filters jitter: the fingers must be over 10 px apart, and their distance
                    // must have changed by more than 10 px since the last applied step.
                    if (currentDist > 10 && Math.abs(currentDist - startDownDist) > 10) {
                        // Example: with a minimum width of 320 px, a 32 px growth in distance
                        // gives (320 + 32) / 320 = 1.1. A 640 px window becomes 704 x 396, and the
                        // width is clamped between the minimum and maximum.
                        float scale = (mMinWidth + currentDist - startDownDist) / mMinWidth;
                        startDownDist = currentDist;
                        mViewWidth = (int) Math.min(Math.max(getWidth() * scale, mMinWidth), mMaxWidth);
                        mViewHeight = mViewWidth * 9 / 16;
                        // Shifting the margins by half the size change keeps the window's centre
                        // in place.
                        mLastLeftMargin = getLeft() + (getWidth() - mViewWidth) / 2;
                        mLastTopMargin = getTop() + (getHeight() - mViewHeight) / 2;
                        refreshView();
                    }
                } else {
                    // Touch coordinates are relative to the view, which moves with the finger.
                    // Offsetting by the distance from the down point keeps the same spot of the
                    // window under the finger.
                    float moveX = event.getX() - startDownX;
                    float moveY = event.getY() - startDownY;

                    if (Math.abs(moveX) > 10 || Math.abs(moveY) > 10) {
                        mLastLeftMargin = (int) (getLeft() + moveX);
                        mLastTopMargin = (int) (getTop() + moveY);
                        refreshView();
                    }
                }
                // Runs after every move, even an ignored one. It only writes params when a value
                // changed.
                saveLayoutParams();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP: {
                setPressed(false);
                isPointerDown = null;
                saveLayoutParams();
                return true;
            }
            default: {
                return true;
            }
        }
    }

    /**
     * Distance between the first two pointers. It reads pointer index 1, so the event must carry
     * at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Out-of-bounds windows are shifted back onto the screen, not shrunk. Example: left -20 with
     * width 960 becomes 0 to 960. layout() then places the view at once, without waiting for a
     * layout pass.
     */
    private void refreshView() {
        int right = mLastLeftMargin + mViewWidth;
        int bottom = mLastTopMargin + mViewHeight;
        if (mLastLeftMargin < 0) {
            mLastLeftMargin = 0;
            right = 0 + mViewWidth;
        } else if (right > mScreenWidth) {
            right = mScreenWidth;
            mLastLeftMargin = mScreenWidth - mViewWidth;
        }

        if (mLastTopMargin < 0) {
            mLastTopMargin = 0;
            bottom = 0 + mViewHeight;
        } else if (bottom > mScreenHeight) {
            bottom = mScreenHeight;
            mLastTopMargin = mScreenHeight - mViewHeight;
        }
        layout(mLastLeftMargin, mLastTopMargin, right, bottom);
    }

    private void saveLayoutParams() {
        // The cast requires the parent to be a RelativeLayout. setLayoutParams is skipped when
        // nothing changed, which avoids needless layout requests.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        if (params.leftMargin != mLastLeftMargin ||
                params.topMargin != mLastTopMargin ||
                params.width != mViewWidth ||
                params.height != mViewHeight) {
            params.leftMargin = mLastLeftMargin;
            params.topMargin = mLastTopMargin;
            params.width = mViewWidth;
            params.height = mViewHeight;
            setLayoutParams(params);
        }
    }
}
