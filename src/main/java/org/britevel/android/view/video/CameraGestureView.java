/*
 * Draws a white dot at the drag's start and a line to the finger when showDirection is called;
 * hideAll clears the drawing. Each change calls invalidate, and onDraw repaints from the stored
 * coordinates. setEnAble(false) hides the drawing, and showDirection ignores calls until the view
 * is enabled again.
 */
package org.britevel.android.view.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay that draws the drag on the video as a line from the touch-down point to the finger.
 */
public class CameraGestureView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float startX, startY, endX, endY;
    private boolean showing;
    private boolean enable = true;

    public CameraGestureView(Context context) {
        this(context, null);
    }

    public CameraGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        // The stroke width is in pixels, not dp.
        paint.setStrokeWidth(4);
    }

    public void showDirection(float startX, float startY, float endX, float endY) {
        // While disabled, the stored coordinates stay as they were and nothing is shown.
        if (!enable) return;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        showing = true;
        invalidate();
    }

    public void hideAll() {
        showing = false;
        invalidate();
    }

    public void setEnAble(boolean enable) {
        this.enable = enable;
        // Disabling also clears whatever is on screen.
        if (!enable) hideAll();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showing) return;
        // A dot with a radius of 12 pixels marks the touch-down point.
        canvas.drawCircle(startX, startY, 12, paint);
        canvas.drawLine(startX, startY, endX, endY, paint);
    }
}
