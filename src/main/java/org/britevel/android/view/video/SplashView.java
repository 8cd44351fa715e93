package org.britevel.android.view.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * White overlay that flashes over the video when a photo is taken.
 */
public class SplashView extends View {

    public SplashView(Context context) {
        this(context, null);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        setAlpha(0f);
    }

    public void splash() {
        animate().cancel();
        setAlpha(0.8f);
        animate().alpha(0f).setDuration(300).start();
    }
}
