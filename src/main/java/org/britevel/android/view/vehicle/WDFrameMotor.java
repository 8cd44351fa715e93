/*
 * Draws one motor icon as a square custom view: a thick ring built from one-pixel arcs in the
 * rotation colour, a tapering tail that shows the spin direction, a "CW" or "CCW" tag set into a
 * gap at the top or bottom of the ring, a translucent inner disc, and a coloured centre dot
 * holding the label. initData must run before the view is measured or drawn. It builds the paints
 * and computes the size that onMeasure reports and the geometry that onDraw uses. In oval mode the
 * whole drawing is squashed vertically on the canvas, and getLabelHeight reports the label height
 * at that same scale so a parent can offset stacked icons.
 */
package org.britevel.android.view.vehicle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class WDFrameMotor extends View {
    // 绘制中心角度
    private static final int mStartAngle = 5;
    /**
     * Each half of the ring starts 5 degrees past 0 or 180 and sweeps 175, so the two halves leave
     * 5-degree notches just past the 3 and 9 o'clock positions (Android arc angles run clockwise
     * from 3 o'clock).
     */
    private static final int mSweepAngle = 175;
    // 最小绘制角度
    private static final int mPaddingAngle = 5;
    /**
     * Vertical scale used by onDraw in oval mode; getLabelHeight applies the same factor.
     */
    private static final float mOvalRate = 0.75f;
    // default paint color
    private static final int Color_BG = 0x90FFFFFF;
    private static final int Color_CW = 0xFF2EB82E;
    private static final int Color_CCW = 0xFF00CCFF;
    private static final String Text_CW;
    private static final String Text_CCW;
    static {
        Text_CCW = "CCW";
        Text_CW = "CW";
    }

    // settings
    private String mLabel;
    private String mDescription; // 具体内容
    private float mRadius; // 半径
    private float mArcStrokeWidth; // 弧线的宽度
    private float mTextSize = 20f; // 数字字体的大小
    private boolean isCW; // 顺时针否
    private boolean isUp;
    private boolean isOval; // 椭圆否
    // layout
    private float mLabelWidth; // 文字宽度
    private float mLabelHeight; // 文字高度
    /**
     * Midpoint of the tag's text bounds relative to the baseline, negative for text above it;
     * subtracting it from a y value centres the text vertically on that y.
     */
    private float mLabelOffset; // 文字偏移
    private float mWidth; // 绘制宽度
    private float mHeight; // 绘制高度
    /**
     * Margin around the ring so that a tag taller than the stroke still fits inside the view.
     */
    private float mLabelPadding; // 间距
    private float mCircleCenterX; // 中心点x
    private float mCircleCenterY; // 中心点y
    // paints
    private Paint mArcThemePaint;
    private Paint mCirclePaint;
    private Paint mTextPaint;
    // internal variables
    private RectF mJtRectF = new RectF();
    private Matrix mOvalMatrix = new Matrix();

    public WDFrameMotor(Context context, float radius, float strokeWith, float textSize, String value, boolean isCw, boolean isUp, boolean isOval) {
        super(context);
        initData(radius, strokeWith, textSize, value, isCw, isUp, isOval);
    }

    /**
     * Defaults: radius 300 raw pixels, stroke 5dp, text 20sp, label "1", clockwise, tag at the
     * bottom, not oval.
     */
    public WDFrameMotor(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(300, dp2px(5), sp2px(20), "1", true, false, false);
    }

    /**
     * Stores the settings, builds the paints and derives the square size; the tag text follows
     * isCw, not value.
     */
    public void initData(float radius, float strokeWith, float textSize, String value, boolean isCw, boolean isUp, boolean isOval) {
        this.mLabel = value;
        this.mRadius = radius;
        this.isCW = isCw;
        this.isUp = isUp;
        this.isOval = isOval;
        this.mDescription = isCw ? Text_CW : Text_CCW;
        this.mArcStrokeWidth = strokeWith;
        this.mTextSize = textSize;

        {// Set default paint colors and stroke width
            mArcThemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mArcThemePaint.setStyle(Paint.Style.STROKE);
            mArcThemePaint.setStrokeWidth(1);
            mArcThemePaint.setColor(isCw ? Color_CW : Color_CCW);
        }
        {
            mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mCirclePaint.setStyle(Paint.Style.FILL);
            mCirclePaint.setColor(Color_BG);
        }
        {
            mTextPaint = new TextPaint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mTextPaint.setTextSize(mTextSize);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setColor(isCw ? Color_CW : Color_CCW);
        }
        Rect rect = new Rect();
        mTextPaint.getTextBounds(mDescription, 0, mDescription.length(), rect);
        mLabelOffset = (rect.top + rect.bottom) / 2.0f;
        mLabelHeight = rect.height();
        mLabelWidth = rect.width() + dp2px(10);
        // Example: tag height 14 and stroke 6 give padding 4, so a tag centred on the band (y
        // 4+3=7) reaches exactly the top edge.
        mLabelPadding = Math.max(mLabelHeight - mArcStrokeWidth, 0f) / 2;
        // Outer diameter of the ring plus the padding on both sides; e.g. radius 100, stroke 6,
        // padding 4 gives 220, centre 110.
        mWidth = mRadius * 2 + mArcStrokeWidth * 2 + mLabelPadding * 2;
        mHeight = mWidth;
        mCircleCenterX = mWidth / 2;
        mCircleCenterY = mHeight / 2;
    }

    public float getLabelHeight() {
        return mLabelHeight * mOvalRate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's size specs are ignored; the view always takes the size computed in
        // initData.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension((int) mWidth, (int) mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each inner pass is rotated a further 0.3 degrees, which slants the ring ends and
        // shortens the tail by 0.3 degrees per pixel.
        float gapAngleJT = 0.3f;
        if (isOval) {
            mOvalMatrix.reset();
            // Scales about y = 0.75·height; for height 220 the pivot is 165, y 0 maps to 41.25 and
            // y 220 to 206.25.
            mOvalMatrix.setScale(1f, mOvalRate, mWidth, mHeight * mOvalRate);
            canvas.save();
            canvas.concat(mOvalMatrix);
        }
        // 87.5 is half of the 175-degree sweep, minus the angle subtended at the centre by half
        // the tag width. Example: tag width 50 and radius 100 give asin(0.25) ≈ 14.5°, so each arc
        // covers about 73° and a gap of about 29° is left for the tag.
        float paddingAngle = 87.5f - (float) Math.toDegrees(Math.asin((double) (mLabelWidth / mRadius) / 2.0));
        // Starts above zero so that the break check passes on the first tail pass.
        float degreesLeft = 50;
        int index = 0;
        while (true) {
            mJtRectF.left = mJtRectF.top = mLabelPadding + index;
            // The bounds shrink by one pixel per side and two in size each pass, so the centre
            // stays fixed while each one-pixel-stroke ring sits one pixel further in.
            mJtRectF.right = mJtRectF.bottom = mJtRectF.left + (mRadius + mArcStrokeWidth - index) * 2;
            float gapAngle = isCW ? -index * gapAngleJT : index * gapAngleJT;
            // The first mArcStrokeWidth passes build the thick band; later passes draw only the
            // tail.
            if (index < mArcStrokeWidth) {
                // The tagged half (top, 180–360) is split into two arcs around the tag gap, and
                // the lower half is drawn whole.
                if (isUp) {
                    canvas.drawArc(mJtRectF, (180 + mPaddingAngle) + gapAngle, paddingAngle - gapAngle - mArcStrokeWidth * gapAngleJT, false, mArcThemePaint);
                    canvas.drawArc(mJtRectF, (360 - paddingAngle - mArcStrokeWidth * gapAngleJT), paddingAngle + gapAngle + mArcStrokeWidth * gapAngleJT, false, mArcThemePaint);
                    canvas.drawArc(mJtRectF, mStartAngle + gapAngle, mSweepAngle, false, mArcThemePaint);
                } else {
                    // Mirror case: the top half is whole and the bottom half (0–180) is split
                    // around the tag.
                    canvas.drawArc(mJtRectF, (180 + mPaddingAngle) + gapAngle, mSweepAngle, false, mArcThemePaint);
                    canvas.drawArc(mJtRectF, mStartAngle + gapAngle, paddingAngle - gapAngle - mArcStrokeWidth * gapAngleJT, false, mArcThemePaint);
                    canvas.drawArc(mJtRectF, (180 - paddingAngle - mArcStrokeWidth * gapAngleJT), gapAngle + paddingAngle + mArcStrokeWidth * gapAngleJT, false, mArcThemePaint);
                }
            } else {
                // The check comes before the recompute, so the pass that reaches 0 is still drawn
                // and the next one stops. E.g. index 33 gives (int)(10−9.9)=0, and index 34
                // breaks.
                if (degreesLeft <= 0) {
                    break;
                }
                // count of degrees left
                degreesLeft = (int) (mStartAngle * 2 - index * gapAngleJT);
                // Clockwise tails sit at the end of each half's sweep, counter-clockwise ones at
                // its start; the two tails are 180 degrees apart.
                if (isCW) {
                    canvas.drawArc(mJtRectF, mStartAngle + gapAngle + mSweepAngle - degreesLeft, degreesLeft, false, mArcThemePaint);
                    canvas.drawArc(mJtRectF, 180 + mStartAngle + gapAngle + mSweepAngle - degreesLeft, degreesLeft, false, mArcThemePaint);
                } else {
                    canvas.drawArc(mJtRectF, mStartAngle + gapAngle, degreesLeft, false, mArcThemePaint);
                    canvas.drawArc(mJtRectF, (180 + mStartAngle) + gapAngle, degreesLeft, false, mArcThemePaint);
                }
            }
            index++;
        }
        // draw desc
        float text1Y = (isUp ? mLabelPadding + mArcStrokeWidth / 2 : mHeight - mLabelPadding - mArcStrokeWidth / 2) - mLabelOffset;
        mTextPaint.setColor(isCW ? Color_CW : Color_CCW);
        canvas.drawText(isCW ? Text_CW : Text_CCW, mCircleCenterX, text1Y, mTextPaint);
        // draw area
        mCirclePaint.setColor(Color_BG);
        // The radius reaches from the centre to just inside the innermost ring drawn by the loop,
        // leaving 2 pixels clear.
        canvas.drawCircle(mCircleCenterX, mCircleCenterY, mCircleCenterX - mJtRectF.left - 2, mCirclePaint);
        // draw text
        mTextPaint.setColor(Color.WHITE);
        float text2Y = mCircleCenterY - mLabelOffset;
        mCirclePaint.setColor(isCW ? Color_CW : Color_CCW);
        // The dot radius equals the tag text height, so the centre label sits on a coloured disc.
        canvas.drawCircle(mCircleCenterX, mCircleCenterY, mLabelHeight, mCirclePaint);
        canvas.drawText(mLabel, mCircleCenterX, text2Y, mTextPaint);
        // Pairs with the save in oval mode so the scale does not leak to later drawing.
        if (isOval) {
            canvas.restore();
        }
    }

    /**
     * Needs getResources, so it can only run after the super constructor.
     */
    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
