/*
 * Draws a ring that fills clockwise from the top while a press is held, shows the percentage and
 * an optional title in the centre, and reports whether the hold ran to the end. A press schedules
 * a Timer task that adds one percent every 30 ms and posts redraws. Once the value is 100, the
 * next tick cancels the task and posts onSlidingFinish. Releasing earlier resets the value to 0
 * and calls onSlidingCancel. onSizeChanged computes the radius, arc bounds and text baselines that
 * onDraw uses, and the paints are built from styled attributes read once at construction.
 */
package org.britevel.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galbedex.tower.basekit.utils.common.DensityUtil;
import com.galbedex.tower.basekit.utils.common.LibKit;

import java.util.Timer;
import java.util.TimerTask;

import org.britevel.android.R;

/**
 * 滑动的表盘进度视图，顺时针计量进度百分比
 *
 */

public class SlidingDialProgress extends View {
    /**
     * Tick interval in milliseconds. At one percent per tick, 0 reaches 100 on the tick at 2970
     * ms, and the finish callback is posted on the next tick at 3000 ms.
     */
    private static final int TIMER_PERIOD = 30;

    private final float mMaxValue = 100;
    /**
     * Progress from 0 to 100; the Timer thread writes it and onDraw reads it.
     */
    private int mPercent;
    /**
     * Canvas angles start at three o'clock and run clockwise, so rotating by 270 degrees puts the
     * start of the progress at twelve o'clock.
     */
    private final float mStartAngle = 270;
    private final float mSweepAngle = 360;

    /**
     * Fallback size of 150 dp, which measure uses when the parent does not fix the dimension.
     */
    private int mDefaultSize;

    private RectF mRectF;

    private Point mCenterPoint;

    private float mRadius;

    private float mValueSize;
    private float mValueOffset;
    private float mTitleSize;
    private float mTitleOffset;
    private float mArcWidth;
    private float mDialWidth;
    private int mDialIntervalDegree;

    private TextPaint mTitlePaint;

    private Paint mArcPaint;
    private Paint mBgArcPaint;
    private Paint mValuePaint;
    private Paint mDialPaint;

    private boolean withDial = false;

    private CharSequence mTitle;

    /**
     * One Timer, and so one background thread, serves every press; each press schedules a new
     * TimerTask on it.
     */
    private Timer timer = new Timer();

    private SlideListener mSlideListener;

    /**
     * Task of the current press; the release branch cancels it.
     */
    private TimerTask timerTask;

    /**
     * Receives the outcome of a press; only onSlidingFinish has to be implemented.
     */
    public interface SlideListener {
        //用户取消滑动操作
        default void onSlidingCancel() {
        }

        ;

        //用户完成滑动操作
        void onSlidingFinish();
    }

    public SlidingDialProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Uses the library's context for the dp conversion rather than the constructor's context.
        mDefaultSize = DensityUtil.dp2px(LibKit.INSTANCE.getContext(), 150);
        mRectF = new RectF();
        mCenterPoint = new Point();
        initConfig(context, attrs);
        initPaint();
    }

    private void initConfig(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.sliding_dial_progress_field);
        // These defaults apply when an attribute is missing and are raw pixel values: 15 px text
        // and arc, 2 px dial lines, and 10 degrees between dial marks.
        mValueSize = ta.getDimension(R.styleable.sliding_dial_progress_field_value_size, 15);
        mDialIntervalDegree = ta.getInt(R.styleable.sliding_dial_progress_field_dial_interval_degree, 10);
        mTitleSize = ta.getDimension(R.styleable.sliding_dial_progress_field_title_size, 15);
        mArcWidth = ta.getDimension(R.styleable.sliding_dial_progress_field_arc_width, 15);
        mDialWidth = ta.getDimension(R.styleable.sliding_dial_progress_field_dial_width, 2);
        // Recycling releases the TypedArray, so every attribute has to be read before this call.
        ta.recycle();
    }

    private void initPaint() {
        mTitlePaint = getTextPaint(mTitleSize);
        mValuePaint = getTextPaint(mValueSize);
        mArcPaint = getLinePaint(Color.GREEN, mArcWidth, true);
        mBgArcPaint = getLinePaint(Color.GRAY, mArcWidth, true);
        mDialPaint = getLinePaint(Color.WHITE, mDialWidth, false);
    }

    private TextPaint getTextPaint(float textSize) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        return textPaint;
    }

    private Paint getLinePaint(int color, float strokeWidth, boolean isArc) {
        Paint mcpPaint = new Paint();
        mcpPaint.setAntiAlias(true);
        mcpPaint.setColor(color);
        mcpPaint.setStrokeWidth(strokeWidth);
        // Arcs are stroked with flat ends so the green and gray arcs meet without overlapping;
        // dial lines keep the default style, which drawLine strokes anyway.
        if (isArc) {
            mcpPaint.setStyle(Paint.Style.STROKE);
            mcpPaint.setStrokeCap(Paint.Cap.BUTT);
        }
        return mcpPaint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = measure(widthMeasureSpec);
        int h = measure(heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    private int measure(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // EXACTLY takes the given size, AT_MOST caps the default at the limit, and UNSPECIFIED
        // takes the default; e.g. AT_MOST 100 px with a larger default gives 100.
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        } else if (mode == MeasureSpec.AT_MOST) {
            return Math.min(mDefaultSize, size);
        } else {
            return mDefaultSize;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Radius is half of the smaller content side minus two arc widths, computed in int
        // arithmetic; e.g. a 300 by 300 view with no padding and a 15 px arc gives (300 - 30) / 2
        // = 135. The bounds add half the stroke width, so the arc is stroked from 135 to 150 px
        // and its outer edge touches the view's edge.
        mRadius = (Math.min(getMeasuredWidth() - getPaddingLeft() - getPaddingRight()
                - ((int) mArcWidth * 2), getMeasuredHeight() - getPaddingTop() - getPaddingBottom()
                - ((int) mArcWidth * 2))) / 2;
        mCenterPoint.x = getMeasuredWidth() / 2;
        mCenterPoint.y = getMeasuredHeight() / 2;
        mRectF.left = mCenterPoint.x - mRadius - mArcWidth / 2;
        mRectF.top = mCenterPoint.y - mRadius - mArcWidth / 2;
        mRectF.right = mCenterPoint.x + mRadius + mArcWidth / 2;
        mRectF.bottom = mCenterPoint.y + mRadius + mArcWidth / 2;

        // The value text sits 0.22 radius below the centre and the title 0.22 radius above it,
        // each shifted so that this height is the text's vertical middle; with radius 135 that is
        // about 30 px either way.
        mValueOffset = mCenterPoint.y + mRadius * 0.22f + getBaselineOffsetFromY(mValuePaint);
        mTitleOffset = mCenterPoint.y - mRadius * 0.22f + getBaselineOffsetFromY(mTitlePaint);
    }

    private float getBaselineOffsetFromY(Paint mPaint) {
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // Half of ascent minus descent moves a baseline down so that text drawn there is centred
        // vertically on the given y.
        return (Math.abs(fontMetrics.ascent) - fontMetrics.descent) / 2;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //开始执行进动的动画
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (mPercent <= 99) {
                            mPercent++;
                            LibKit.INSTANCE.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    invalidate();
                                }
                            });
                        } else if (mPercent == 100) {
                            //满100则完成,触发动画结束回调
                            cancel();
                            // Cancelling from inside run stops further ticks; the listener is then
                            // called on the handler's thread, not the Timer's.
                            LibKit.INSTANCE.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != mSlideListener) {
                                        mSlideListener.onSlidingFinish();
                                    }
                                }
                            });

                        }
                    }
                };
                // Starts at once and repeats every 30 ms; each press needs a new task because a
                // cancelled TimerTask cannot be scheduled again.
                timer.schedule(timerTask, 0, TIMER_PERIOD);

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                //取消进动，触发动画取消的回调
                // False once the task has cancelled itself at 100: the slide finished, nothing to cancel.
                boolean cancelledBeforeFinish = timerTask.cancel();
                // purge removes cancelled tasks from the Timer's queue so they do not pile up over
                // many presses.
                timer.purge();
                // Every release, finished or not, resets progress, so the ring is empty at the
                // next redraw.
                mPercent = 0;
                if (null != mSlideListener && cancelledBeforeFinish) {
                    mSlideListener.onSlidingCancel();
                }
                invalidate();

                break;
        }
        //必须消费该事件，否则后续无法继续获取触屏按压事件
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Progress as degrees of the full circle; e.g. 25 percent gives 90 degrees.
        float angle = (mSweepAngle * mPercent) / mMaxValue;

        //1:绘制进度圆弧
        canvas.save();
        canvas.rotate(mStartAngle, mCenterPoint.x, mCenterPoint.y);
        // The gray arc covers the unfilled part, from the progress angle round to 360, and the
        // green arc the filled part from 0, so together they always close the ring.
        canvas.drawArc(mRectF, angle, mSweepAngle - angle, false, mBgArcPaint);
        canvas.drawArc(mRectF, 0, angle, false, mArcPaint);
        canvas.restore();
        //2:绘制表盘
        if (withDial) {
            // With the default 10-degree interval this is 36. The loop runs count + 1 times, so
            // the last mark lands on the first. Each mark spans the arc band, from the radius out
            // by one arc width.
            int count = (int) (360f / mDialIntervalDegree);
            canvas.save();
            canvas.rotate(mStartAngle, mCenterPoint.x, mCenterPoint.y);
            for (int i = 0; i <= count; i++) {
                canvas.drawLine(mCenterPoint.x + mRadius,
                        mCenterPoint.y,
                        mCenterPoint.x + mRadius + mArcWidth,
                        mCenterPoint.y,
                        mDialPaint);

                // Rotating the canvas after each line steps the next mark around by the interval.
                canvas.rotate(mDialIntervalDegree, mCenterPoint.x, mCenterPoint.y);
            }
            canvas.restore();
        }

        //3:绘制百分比数值
        canvas.drawText(mPercent + "%", mCenterPoint.x, mValueOffset, mValuePaint);
        //4:绘制标题
        if (null != mTitle) {
            canvas.drawText(mTitle.toString(), mCenterPoint.x, mTitleOffset, mTitlePaint);
        }

    }

    /**
     * Takes effect at the next redraw, since the setter does not invalidate.
     */
    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public void setSlideListener(SlideListener slideListener) {
        mSlideListener = slideListener;
    }

}
