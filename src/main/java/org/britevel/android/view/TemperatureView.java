/*
 * Marks one point of the view with a red dot and a temperature label, placed by coordinates given
 * as percentages of the view's width and height. Callers enable drawing with setStatus and feed
 * points through updatePoint, which stores them and redraws. Nothing is drawn while drawing is
 * disabled or while the temperature text is empty.
 */
package org.britevel.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.galbedex.tower.basekit.utils.LogUtils;
import com.galbedex.tower.basekit.utils.common.ScreenUtils;

import java.util.Random;

public class TemperatureView extends View {
    private Paint paint;

    private Random random = new Random();

    private int x;
    private int y;
    private String temperature = "";
    private String midTemperature = "";

    private int textSize = 16;

    private boolean isDraw = false;

    public TemperatureView(Context context) {
        super(context);
        init();
    }

    public TemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TemperatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#FF0000"));
        // A 15 px stroke with round caps makes drawPoint render a round dot 15 px across.
        paint.setStrokeWidth(15);
        paint.setTextSize(ScreenUtils.sp2px(getContext(), textSize));
        paint.setStrokeCap(Paint.Cap.ROUND);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // setStatus does not redraw, so enabling drawing shows nothing until the next updatePoint
        // or another invalidation.
        if (!isDraw) return;
        float xScale = getWidth() / 320f;
        float yScale = getHeight() / 240f;
        if (!TextUtils.isEmpty(temperature)){
            // x and y are percentages; e.g. x = 25 in an 800 px wide view gives 200 px. The dot
            // sits 10 px left of where the text starts, and the text baseline is at the dot's
            // height.
            canvas.drawPoint((getWidth() / 100f) * x - 10, (getHeight() / 100f) * y, paint);
            canvas.drawText(temperature, getWidth() / 100f * x, getHeight() / 100f * y, paint);
        }

        // Logs the point rescaled to a 320 by 240 grid, alongside the view's scale factors for
        // that grid.
        LogUtils.INSTANCE.test("xScale:" + xScale + ",yScale:" + yScale + ",x:" + x * xScale + ",y:" + y * yScale);
    }

    public void updatePoint(int x, int y, String temperature, String midTemperature) {
        this.x = x;
        this.y = y;
        this.temperature = temperature;
        this.midTemperature = midTemperature;
        invalidate();
    }

    /**
     * Size in sp, converted to pixels for the paint, followed by a redraw.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        paint.setTextSize(ScreenUtils.sp2px(getContext(), textSize));
        invalidate();
    }

    public void setStatus(boolean isDraw) {
        this.isDraw = isDraw;
    }
}
