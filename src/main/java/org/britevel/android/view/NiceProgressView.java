/*
 * Draws an animated spinner arc in place of the ProgressBar's own drawing. Each onDraw advances
 * the start angle, grows or shrinks the sweep, and steps the colour one unit per channel toward
 * the next colour in a three-colour cycle. It then calls invalidate so the next frame follows.
 * start, value, reverse, currentColor and nextcolor carry this animation state between frames.
 */
package org.britevel.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.util.Arrays;

public class NiceProgressView extends ProgressBar {
    RectF rectF;

    public NiceProgressView(Context context) {
        super(context);
        init();
    }

    public NiceProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NiceProgressView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    Paint paint;

    /**
     * 圆弧起始角度
     */
    int start = 0;
    /**
     * value counts down from maxvalue to 0 and back in steps of 10, and the sweep is maxvalue -
     * value. The arc grows from 10 to 320 degrees over 32 frames, then shrinks back to 0 over the
     * next 32.
     */
    int maxvalue = 320;
    int value = 320;
    int[] currentColor = new int[] {
            0, 0, 0,
    };

    private void init() {
        paint = new Paint();
        paint.setStrokeWidth(8);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(255, colors[0][0], colors[0][1], colors[0][2]));
        // colors is already set when init runs, because field initializers execute before the rest
        // of each constructor, even though the field is declared further down.
        currentColor = Arrays.copyOf(colors[0], colors[0].length);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Insetting by 5 px keeps the 8 px stroke, which extends 4 px on either side of the path,
        // inside the view.
        rectF = new RectF(5, 5, w - 5, h - 5);
    }

    boolean reverse = false;
    int nextcolor = 1;

    final int[][] colors = new int[][] {
            new int[] {
                    224, 187, 63
            },
            new int[] {
                    224, 46, 25
            },
            new int[] {
                    51, 130, 49
            },
    };

    @Override
    protected void onDraw(Canvas canvas) {
        if (reverse) {
            // While the arc shrinks, the start angle moves 15 degrees per frame instead of 5.
            start = start + 15;
        } else {
            start = start + 5;
        }
        if (start == 360)
            start = 1;
        if (!reverse)
            value = value - 10;
        else
            value = value + 10;
        if (value == 0 || value == maxvalue) {
            reverse = !reverse;
        }
        transformColor();
        paint.setColor(Color.argb(255, currentColor[0], currentColor[1], currentColor[2]));
        canvas.drawArc(rectF, start, maxvalue - value, false, paint); //绘制圆弧

        invalidate();

    }

    private void transformColor() {
        changeColors(0);
        changeColors(1);
        changeColors(2);
        // Once all three channels match the target, the next colour in the cycle 0, 1, 2, 0
        // becomes the target. Going from colour 0 to colour 1 takes 141 frames, because the second
        // channel must fall from 187 to 46 one step at a time.
        if (currentColor[0] == colors[nextcolor][0] &&
                currentColor[1] == colors[nextcolor][1] &&
                currentColor[2] == colors[nextcolor][2]) {
            if (nextcolor == 2) {
                nextcolor = 0;
            } else {
                nextcolor++;
            }
        }
    }

    /**
     * Moves one channel a single step toward the target; the second check cannot undo the first,
     * since after a decrement the value is still at or above the target.
     */
    private void changeColors(int number) {
        if (currentColor[number] > colors[nextcolor][number]) {
            currentColor[number]--;
        }
        if (currentColor[number] < colors[nextcolor][number]) {
            currentColor[number]++;
        }
    }
}
