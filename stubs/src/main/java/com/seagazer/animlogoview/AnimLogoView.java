// Stand-in (stubs/): AnimLogoView (com.seagazer.animlogoview), the splash logo. Draws a word,
// slides it in (offset animation), then fades its colour (gradient animation), calling the
// listeners of each.
package com.seagazer.animlogoview;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AnimLogoView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator offsetAnim = ValueAnimator.ofFloat(1f, 0f).setDuration(800);
    private final ValueAnimator gradientAnim = ValueAnimator.ofFloat(0f, 1f).setDuration(600);
    private float offset = 1f;
    private float gradient;

    public AnimLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(64f);
        paint.setTextAlign(Paint.Align.CENTER);
        offsetAnim.addUpdateListener(a -> {
            offset = (float) a.getAnimatedValue();
            invalidate();
        });
        gradientAnim.addUpdateListener(a -> {
            gradient = (float) a.getAnimatedValue();
            invalidate();
        });
    }

    public void addOffsetAnimListener(AnimatorListenerAdapter listener) {
        offsetAnim.addListener(listener);
    }

    public void addGradientAnimListener(AnimatorListenerAdapter listener) {
        gradientAnim.addListener(listener);
    }

    public void startAnimation() {
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(offsetAnim, gradientAnim);
        set.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(480, widthMeasureSpec), resolveSize(160, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int grey = (int) (128 * (1 - gradient));
        paint.setColor(Color.rgb(grey, grey, (int) (128 + 127 * gradient)));
        canvas.drawText("BriteVel", getWidth() / 2f + offset * getWidth(), getHeight() / 2f, paint);
    }
}
