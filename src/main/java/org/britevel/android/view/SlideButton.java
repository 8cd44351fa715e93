package org.britevel.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The slide bar of the slide-to-confirm dialog: a seek bar from 0 to 100.
 */
public class SlideButton extends AppCompatSeekBar {

    public SlideButton(Context context) {
        this(context, null);
    }

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }
}
