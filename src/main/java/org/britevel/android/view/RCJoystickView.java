package org.britevel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round joystick: while touched it reports the angle (degrees, counter-clockwise from the right,
 * 0..360) and the strength (0..100 of the radius) of the touch point from the centre; on release
 * it reports 0, 0.
 */
public class RCJoystickView extends View {

    public interface OnMoveListener {
        void onMove(float angle, float strength);
    }

    private OnMoveListener listener;

    public RCJoystickView(Context context) {
        super(context);
    }

    public RCJoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) return true;
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            listener.onMove(0, 0);
            return true;
        }
        float radius = Math.max(1f, Math.min(getWidth(), getHeight()) / 2f);
        float dx = event.getX() - getWidth() / 2f;
        float dy = getHeight() / 2f - event.getY();
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) angle += 360;
        double strength = Math.min(100, Math.hypot(dx, dy) * 100 / radius);
        listener.onMove((float) angle, (float) strength);
        return true;
    }
}
