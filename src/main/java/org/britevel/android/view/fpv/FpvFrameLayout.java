/*
 * Floating 16:9 panel that the user drags with one finger and resizes by pinching with two, kept
 * within the screen. The first onMeasure with a known screen width sizes it to half the screen and
 * centers it. onTouchEvent updates the width and margins, and refreshView lays the panel out at
 * once within screen bounds. saveLayoutParams writes the margins and size into the parent's
 * RelativeLayout params so that later layout passes keep them.
 */
package org.britevel.android.view.fpv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galbedex.tower.basekit.utils.common.ScreenUtils;

public class FpvFrameLayout extends FrameLayout {

    /**
     * Screen size, read again on every measure pass.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private int mViewWidth;
    private int mViewHeight;
    private float mMaxWidth; //最大宽度
    private float mMinWidth; //最小宽度
    private int mLastLeftMargin = 0;//用于保存控件位置
    private int mLastTopMargin = 0;//用于保存控件位置
    /**
     * Null means no gesture is in progress and moves are ignored; false means a one-finger drag;
     * true means a pinch.
     */
    private Boolean isPointerDown = null;
    private float startDownX;
    private float startDownY;
    /**
     * Reset after each applied resize step, so each step scales by the change since the last step.
     */
    private float startDownDist;

    public FpvFrameLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
        // The minimum width is 160 dp converted to pixels.
        mMinWidth = ScreenUtils.dip2px(getContext(),160);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        mScreenHeight = ScreenUtils.getScreenHeight(getContext());

        // mViewWidth is 0 only until the first sizing, so later measures keep the user's size. A
        // 1920x1080 screen gives a width of 960, a height of 540, a max width of 1536, a left
        // margin of 480 and a top margin of 270.
        if(mScreenWidth>0&&mViewWidth==0){
            mViewWidth = mScreenWidth/2;
            mViewHeight = mViewWidth*9/16;
            mMaxWidth = mScreenWidth*4/5f;
            mLastLeftMargin = (mScreenWidth-mViewWidth)/2;
            mLastTopMargin = (mScreenHeight-mViewHeight)/2;
            saveLayoutParams();
        }

        // AT_MOST limits the children to the panel's current size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(mViewWidth,MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(mViewHeight,MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The result of super is ignored; returning true while enabled keeps the rest of the
        // gesture coming to this view.
        super.onTouchEvent(ev);
        if (isEnabled()) {

            float x,y;

            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    startDownX = ev.getX();
                    startDownY = ev.getY();
                    isPointerDown = false;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    startDownDist = spacing(ev);
                    // A second finger starts a pinch only when the fingers are more than 10 px
                    // apart; otherwise the drag mode stays.
                    if (startDownDist > 10f) {
                        isPointerDown = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(isPointerDown == null){
                        break;
                    } else if(isPointerDown){
                        float currDist = spacing(ev);
                        if (currDist > 10f && Math.abs(currDist - startDownDist) > 10f) { //两指间距离及其变化均大于10
                            // With mMinWidth 480 and the finger distance going from 300 to 360,
                            // ratio = (360+480-300)/480 = 1.125, so a width of 960 becomes 1080.
                            float ratio = (currDist+mMinWidth-startDownDist)/mMinWidth;
                            startDownDist = currDist;

                            mViewWidth = (int) (getWidth()*ratio);
                            // The width is clamped to min and then to max, and the height follows
                            // at 16:9; 1080 gives 607.
                            mViewWidth = (int) Math.max(mViewWidth,mMinWidth);
                            mViewWidth = (int) Math.min(mViewWidth,mMaxWidth);
                            mViewHeight = mViewWidth*9/16;
                            // Shifting the margins by half the size change keeps the panel's
                            // center in place.
                            mLastLeftMargin = getLeft()+(getWidth()-mViewWidth)/2;
                            mLastTopMargin = getTop()+(getHeight()-mViewHeight)/2;

                            refreshView();
                        }
                    }else {
                        x = ev.getX();
                        y = ev.getY();
                        // The 10 px threshold ignores jitter. Event coordinates are relative to
                        // the view, which moves with the finger, so the offset from the down point
                        // stays the drag delta.
                        if (Math.abs(x - startDownX) > 10 || Math.abs(y - startDownY) > 10) {
                            //修正控件的位置
                            mLastLeftMargin = (int) (getLeft() + (x - startDownX));
                            mLastTopMargin = (int) (getTop() + (y - startDownY));
                            refreshView();
                        }
                    }
                    // Saving after every move keeps the next layout pass from snapping the panel
                    // back.
                    saveLayoutParams();
                    break;
                //触摸结束
                case MotionEvent.ACTION_UP:

                // Up, cancel and a lifted second finger all fall through to end the gesture;
                // further moves are ignored until a new down.
                case MotionEvent.ACTION_CANCEL:

                case MotionEvent.ACTION_POINTER_UP:
                    setPressed(false);
                    isPointerDown = null;
                    saveLayoutParams();
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 两指间的距离
     */
    private float spacing(MotionEvent event) {
        // Uses the first two pointers; it is only reached while a second pointer is down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 根据当前最新尺寸刷新view
     */
    private void refreshView() {
        int right = mLastLeftMargin+mViewWidth;
        int bottom = mLastTopMargin+mViewHeight;

        // Left and top are clamped to 0, or else the panel is pushed in from the far edge. A width
        // of 960 at left 1000 on a 1920 px screen gives right 1960, so left becomes 960.
        if(mLastLeftMargin<0){
            mLastLeftMargin = 0;
            right = 0+mViewWidth;
        }else if(right>mScreenWidth){
            mLastLeftMargin = mScreenWidth-mViewWidth;
            right = mScreenWidth;
        }

        if(mLastTopMargin<0){
            mLastTopMargin = 0;
            bottom = 0+mViewHeight;
        }else if(bottom>mScreenHeight){
            mLastTopMargin = mScreenHeight-mViewHeight;
            bottom = mScreenHeight;
        }

        // Calling layout directly moves the panel now instead of waiting for a layout pass.
        layout(mLastLeftMargin, mLastTopMargin, right, bottom);
    }

    /**
     * 保存控件大小和位置
     */
    private void saveLayoutParams() {
        // The cast requires the parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        // setLayoutParams is called only on a change, so unchanged moves do not request a new
        // layout.
        if(layoutParams.leftMargin!=mLastLeftMargin
                ||layoutParams.topMargin!=mLastTopMargin
                ||layoutParams.width!=mViewWidth
                ||layoutParams.height!=mViewHeight){
            layoutParams.leftMargin = mLastLeftMargin;
            layoutParams.topMargin = mLastTopMargin;
            layoutParams.width = mViewWidth;
            layoutParams.height = mViewHeight;
            setLayoutParams(layoutParams);
        }
    }

}
