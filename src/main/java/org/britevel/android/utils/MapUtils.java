/*
 * Converts points between the app's LatLong type and osmdroid's GeoPoint in both directions, and
 * converts dp sizes to pixels. Altitude is not carried across by these conversions.
 */
package org.britevel.android.utils;

import android.content.res.Resources;

import com.raltatix.services.android.lib.coordinate.LatLong;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions between the app's coordinates and osmdroid's, and screen sizes for map drawing.
 */
public class MapUtils {

    public static GeoPoint coordToOsmdroidPoint(LatLong coord) {
        return new GeoPoint(coord.getLatitude(), coord.getLongitude());
    }

    public static List<GeoPoint> coordToOsmdroidPoint(List<? extends LatLong> coords) {
        // Preallocated to the input size. Output order matches input order.
        final List<GeoPoint> points = new ArrayList<>(coords.size());
        for (LatLong coord : coords) {
            points.add(coordToOsmdroidPoint(coord));
        }
        return points;
    }

    public static LatLong osmdroidLatLngToCoord(IGeoPoint point) {
        return new LatLong(point.getLatitude(), point.getLongitude());
    }

    public static float scaleDpToPixels(double dp, Resources res) {
        // Multiplies by the screen density: 8 dp at density 2.0 is 16.0 px.
        return (float) (dp * res.getDisplayMetrics().density);
    }
}
