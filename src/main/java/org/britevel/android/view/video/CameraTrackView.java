/*
 * Draws a green outline for the tracking box and reports its corners. showTrackChoose sorts any
 * two drag points into left-top and bottom-right, so the drag may go in any direction.
 * hideTrackChoose removes the box but keeps the corners, and the getters return them as copies.
 * setEnAble(false) hides the box and makes showTrackChoose ignore calls.
 */
package org.britevel.android.view.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay that draws the box chosen for target tracking; its corners are read when the box is
 * released.
 */
public class CameraTrackView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PointF leftTop = new PointF();
    private final PointF bottomRight = new PointF();
    private boolean showing;
    private boolean enable = true;

    public CameraTrackView(Context context) {
        this(context, null);
    }

    public CameraTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        // STROKE draws only the outline, so the video inside the box stays visible.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void showTrackChoose(float startX, float startY, float endX, float endY) {
        if (!enable) return;
        // Min and max on each axis: a drag from (200, 50) to (80, 160) stores left-top (80, 50)
        // and bottom-right (200, 160).
        leftTop.set(Math.min(startX, endX), Math.min(startY, endY));
        bottomRight.set(Math.max(startX, endX), Math.max(startY, endY));
        showing = true;
        invalidate();
    }

    public void hideTrackChoose() {
        showing = false;
        invalidate();
    }

    public PointF getTrackViewLeftTop() {
        // A new point each time, so a caller that changes it does not move the drawn box.
        return new PointF(leftTop.x, leftTop.y);
    }

    public PointF getTrackViewBottomRight() {
        return new PointF(bottomRight.x, bottomRight.y);
    }

    public void setEnAble(boolean enable) {
        this.enable = enable;
        // Disabling also clears any box on screen.
        if (!enable) hideTrackChoose();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showing) canvas.drawRect(leftTop.x, leftTop.y, bottomRight.x, bottomRight.y, paint);
    }
}
