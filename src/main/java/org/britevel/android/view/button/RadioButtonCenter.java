/*
 * Draws a radio button whose indicator is a drawable read from the buttonCenterDrawable attribute,
 * centered horizontally and placed vertically by the view's gravity. The three-argument
 * constructor reads that drawable and hides the platform indicator. onDraw then positions and
 * draws the custom drawable on top of the normal content on every pass.
 */
package org.britevel.android.view.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

import org.britevel.android.R;

public class RadioButtonCenter extends RadioButton {
    private Drawable mButtonDrawable;

    /**
     * This constructor reads no attributes and does not replace the button drawable, so
     * mButtonDrawable stays null and the standard indicator is kept.
     */
    public RadioButtonCenter(Context context) {
        super(context);
    }

    public RadioButtonCenter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioButtonCenter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RadioButtonCenter, defStyleAttr, 0);
        try {
            // Null when the attribute is absent, and then nothing extra is drawn.
            mButtonDrawable = attributes.getDrawable(R.styleable.RadioButtonCenter_buttonCenterDrawable);
        } finally {
            // Recycling in finally hands the TypedArray back even if getDrawable throws.
            attributes.recycle();
        }
        // A transparent button drawable hides the default indicator, so only the centered drawable
        // is visible.
        setButtonDrawable(android.R.color.transparent);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mButtonDrawable != null) {
            // Copying the view's drawable state lets a state-list drawable show the image for
            // checked or pressed.
            mButtonDrawable.setState(getDrawableState());
            final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int height = mButtonDrawable.getIntrinsicHeight();
            // Stays 0 for TOP or any other vertical gravity.
            int y = 0;
            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    y = getHeight() - height;
                    break;
                case Gravity.CENTER_VERTICAL:
                    // For example, a view 48 px tall and a drawable 24 px tall give y = 12.
                    y = (getHeight() - height) / 2;
                    break;
            }
            int width = mButtonDrawable.getIntrinsicWidth();
            // Horizontal centering ignores gravity: a width of 100 and a drawable width of 24 give
            // x = 38.
            int x = (getWidth() - width) / 2;
            mButtonDrawable.setBounds(x, y, x + width, y + height);
            mButtonDrawable.draw(canvas);
        }
    }
}
