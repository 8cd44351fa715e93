/*
 * Keeps state across one touch sequence and turns its MotionEvents into listener calls. A
 * touch-down records the start and clears the flags, and a second finger switches to pinch mode.
 * Moves then either step the zoom or report a drag, and touch-up picks click or double click
 * before onRelease. Without a listener, every event is ignored.
 */
package org.britevel.android.fragments.video.x30.control;

import android.view.MotionEvent;

/**
 * Turns the touches on a video view into camera gestures: click, double click, drag (with a
 * gimbal speed from the drag length), release and two-finger pinch zoom.
 */
public class GestureUtil {
    /** Drags shorter than this (px) count as a click. */
    private static final float SLOP = 20f;
    /** Drag length (px) for one unit of gimbal speed; speeds stay within -99..99. */
    private static final float PX_PER_SPEED = 5f;
    private static final long DOUBLE_CLICK_MS = 300;

    private GestureListener gestureListener;
    private Point start;
    private boolean sliding;
    /**
     * Stays set after a finger lifts, until ACTION_UP or the next ACTION_DOWN, so the finger left
     * after a pinch never drags.
     */
    private boolean scaling;
    private float lastDistance;
    private long lastClickTime;

    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public void receiveGesture(MotionEvent event) {
        if (gestureListener == null) return;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                start = new Point(event.getX(), event.getY());
                sliding = false;
                scaling = false;
                // Fires on every touch-down, before it is known whether the touch becomes a click,
                // drag or pinch.
                gestureListener.onTap(start);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    scaling = true;
                    lastDistance = distance(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scaling && event.getPointerCount() >= 2) {
                    float d = distance(event);
                    // Each change of more than 20 px gives one step and moves the baseline: from
                    // 100 px, spreading to 125 gives scaleIn with baseline 125, and 110 after that
                    // gives nothing.
                    if (d - lastDistance > SLOP) {
                        gestureListener.scaleIn();
                        lastDistance = d;
                    } else if (lastDistance - d > SLOP) {
                        gestureListener.scaleOut();
                        lastDistance = d;
                    }
                } else if (!scaling && start != null) {
                    Point cur = new Point(event.getX(), event.getY());
                    // Past SLOP the touch stays a drag, even back near the start; the speeds come
                    // from the offset to the start point, not from the last move.
                    if (sliding || Math.hypot(cur.x - start.x, cur.y - start.y) > SLOP) {
                        sliding = true;
                        gestureListener.onSlide(start, cur);
                        gestureListener.goMoveing(speed(cur.x - start.x), speed(cur.y - start.y));
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (scaling) gestureListener.scaleStop();
                break;
            case MotionEvent.ACTION_UP:
                if (!sliding && !scaling && start != null) {
                    long now = event.getEventTime();
                    // The first click reports onClick at once, so a double click gives onClick and
                    // then onDoubleClick; zeroing lastClickTime keeps a third quick tap from
                    // pairing again.
                    if (now - lastClickTime <= DOUBLE_CLICK_MS) {
                        lastClickTime = 0;
                        gestureListener.onDoubleClick(start);
                    } else {
                        lastClickTime = now;
                        gestureListener.onClick(start);
                    }
                }
                gestureListener.onRelease();
                start = null;
                sliding = false;
                scaling = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                gestureListener.onRelease();
                start = null;
                break;
        }
    }

    /**
     * Divides the offset by 5 px, clamps it and cuts toward zero: 250 px gives 50, 600 gives 99
     * and -12 gives -2.
     */
    private static int speed(float px) {
        return (int) Math.max(-99, Math.min(99, px / PX_PER_SPEED));
    }

    /**
     * Only the first two pointers count.
     */
    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    public static class Point {
        public float x;
        public float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public interface GestureListener {
        void onClick(Point point);

        void onDoubleClick(Point point);

        void onTap(Point point);

        void onSlide(Point start, Point cur);

        void onRelease();

        void scaleIn();

        void scaleOut();

        void scaleStop();

        void goMoveing(int xspeed, int yspeed);
    }
}
