/*
 * Decodes an icon resource, copies it into a mutable ARGB_8888 bitmap and draws white text on it
 * with a Paint scaled by screen density. Each call returns a new bitmap.
 */
package org.britevel.android.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A marker icon with a text (an order number) drawn in its middle and an optional detail line
 * under it.
 */
public class MarkerWithText {

    public static Bitmap getMarkerWithTextAndDetail(int iconRes, String text, int detailNumber,
                                                    Resources res) {
        // Detail numbers of 1 or less draw no detail line: 3 gives "3", and 1 gives "".
        return getMarkerWithTextAndDetail(iconRes, text, detailNumber > 1 ? Integer.toString(detailNumber) : "", res);
    }

    public static Bitmap getMarkerWithTextAndDetail(int iconRes, String text, String detail,
                                                    Resources res) {
        final Bitmap icon = BitmapFactory.decodeResource(res, iconRes);
        // Canvas needs a mutable bitmap, which a decoded resource may not be.
        final Bitmap bitmap = icon.copy(Bitmap.Config.ARGB_8888, true);
        final Canvas canvas = new Canvas(bitmap);
        final float scale = res.getDisplayMetrics().density;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(12 * scale);
        final Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Centres the text on the bitmap: in a 60x80 icon, text bounds of 20x16 give x = 20 and a
        // baseline at y = 48.
        canvas.drawText(text, (bitmap.getWidth() - bounds.width()) / 2f,
                (bitmap.getHeight() + bounds.height()) / 2f, paint);
        if (detail != null && !detail.isEmpty()) {
            paint.setTextSize(9 * scale);
            paint.getTextBounds(detail, 0, detail.length(), bounds);
            // The baseline sits 2 dp above the bottom edge.
            canvas.drawText(detail, (bitmap.getWidth() - bounds.width()) / 2f,
                    bitmap.getHeight() - 2 * scale, paint);
        }
        return bitmap;
    }
}
