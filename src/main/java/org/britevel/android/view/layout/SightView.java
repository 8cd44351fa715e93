/*
 * Draws a crosshair centred in the view: two green 5 px lines with a red round 20 px dot on top.
 * Each arm is at most 150 px long and ends at least 30 px before the nearer edge.
 */
package org.britevel.android.view.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SightView extends View {

    private Paint paint;

    public SightView(Context context) {
        super(context);
        init(context);
    }

    public SightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // One paint serves both draw steps. onDraw sets the colour and width again each time
        // because the dot step changes them.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();

        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(5);

        // Example: a 200 x 100 view gives min(150, 50 - 30) = 20 px arms, while a 400 x 400 view
        // reaches the 150 px limit.
        float length = Math.min(150, Math.min(viewWidth, viewHeight) / 2f - 30);

        canvas.drawLine(viewWidth / 2, viewHeight / 2 - length, viewWidth / 2, viewHeight / 2 + length, paint);
        canvas.drawLine(viewWidth / 2 - length, viewHeight / 2, viewWidth / 2 + length, viewHeight / 2, paint);
        paint.setStrokeWidth(20);
        paint.setColor(Color.RED);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // With a round cap, the single point is drawn as a 20 px disc at the centre.
        canvas.drawPoints(
                new float[]{
                        viewWidth / 2, viewHeight / 2
                }, paint);
    }
}
