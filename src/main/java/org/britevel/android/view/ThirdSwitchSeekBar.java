/*
 * Limits a seek bar to the three positions 0, 1 and 2. Only when the user lets go is the final
 * position mapped to one of three listener calls. A change made through setValue never reaches the
 * listener, because the progress callback does nothing.
 */
package org.britevel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A three-position switch: the bar has the positions 0 (top), 1 (middle) and 2 (end), and the
 * position the user lets go at is reported to the SeekTouchListener.
 */
public class ThirdSwitchSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface SeekTouchListener {
        void touchTop(SeekBar view);

        void touchMiddle(SeekBar view);

        void touchEnd(SeekBar view);
    }

    private SeekTouchListener seekTouchListener;

    public ThirdSwitchSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A maximum of 2 leaves exactly three steps, so dragging snaps to 0, 1 or 2.
        setMax(2);
        setOnSeekBarChangeListener(this);
    }

    public void setValue(int value) {
        setProgress(value);
    }

    public void setSeekTouchListener(SeekTouchListener seekTouchListener) {
        this.seekTouchListener = seekTouchListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekTouchListener == null) return;
        // Any progress other than 0 or 1 goes to touchEnd, and with a maximum of 2 that can only
        // be 2.
        if (getProgress() == 0) seekTouchListener.touchTop(this);
        else if (getProgress() == 1) seekTouchListener.touchMiddle(this);
        else seekTouchListener.touchEnd(this);
    }
}
