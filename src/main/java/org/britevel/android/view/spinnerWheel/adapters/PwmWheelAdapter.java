package org.britevel.android.view.spinnerWheel.adapters;

import android.content.Context;

/**
 * Servo PWM values in microseconds, from min to max.
 */
public class PwmWheelAdapter extends NumericWheelAdapter {

    public PwmWheelAdapter(Context context, int itemResource, int minValue, int maxValue) {
        super(context, itemResource, minValue, maxValue, "%d µs");
    }
}
