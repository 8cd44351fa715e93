/*
 * Draws a crosshair: green horizontal and vertical lines through the center, with a round red dot
 * on top. init prepares a stroke paint, and onDraw sets its color and width before each shape.
 */
package org.britevel.android.view.fpv;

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

    private void init(Context context){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(5);
        float lineSize = 150;
        // The half-length is 150 px, capped at half the smaller side minus 30; a 200x200 view
        // gives 70.
        lineSize = Math.min(lineSize,Math.min(viewWidth,viewHeight)/2f-30);
        // Integer division puts the center at the lower pixel for odd sizes.
        canvas.drawLine(viewWidth/2,viewHeight/2-lineSize,viewWidth/2,viewHeight/2+lineSize,paint);
        canvas.drawLine(viewWidth/2-lineSize,viewHeight/2,viewWidth/2+lineSize,viewHeight/2,paint);
        // A 20 px stroke with a round cap draws the point as a 20 px dot.
        paint.setStrokeWidth(20);
        paint.setColor(Color.RED);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawPoints(new float[]{viewWidth/2,viewHeight/2},paint);

    }
}
