package com.raltatix.services.android.lib.util;

import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.coordinate.LatLongAlt;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry and signal helpers for the drone library.
 */
public class MathUtils {

    /** Mean earth radius in meters, used by the haversine distance. */
    private static final double RADIUS_OF_EARTH = 6378137.0;

    private MathUtils() {
    }

    /**
     * Douglas-Peucker simplification in the latitude/longitude plane; tolerance is in degrees.
     * The first and last points are always kept. Returns a new list holding the kept points.
     */
    public static List<LatLongAlt> simplify(List<LatLongAlt> list, double tolerance) {
        final List<LatLongAlt> result = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return result;
        }
        if (list.size() < 3) {
            result.addAll(list);
            return result;
        }
        final boolean[] keep = new boolean[list.size()];
        keep[0] = true;
        keep[list.size() - 1] = true;
        simplifySection(list, 0, list.size() - 1, tolerance, keep);
        for (int i = 0; i < keep.length; i++) {
            if (keep[i]) {
                result.add(list.get(i));
            }
        }
        return result;
    }

    private static void simplifySection(List<LatLongAlt> list, int start, int end, double tolerance,
                                        boolean[] keep) {
        if (end - start < 2) {
            return;
        }
        double maxDistance = -1;
        int index = start;
        for (int i = start + 1; i < end; i++) {
            double distance = pointToLineDistance(list.get(start), list.get(end), list.get(i));
            if (distance > maxDistance) {
                maxDistance = distance;
                index = i;
            }
        }
        if (maxDistance > tolerance) {
            keep[index] = true;
            simplifySection(list, start, index, tolerance, keep);
            simplifySection(list, index, end, tolerance, keep);
        }
    }

    /**
     * Distance in degrees from point to the segment L1-L2, in the latitude/longitude plane.
     */
    private static double pointToLineDistance(LatLong L1, LatLong L2, LatLong point) {
        double A = point.getLatitude() - L1.getLatitude();
        double B = point.getLongitude() - L1.getLongitude();
        double C = L2.getLatitude() - L1.getLatitude();
        double D = L2.getLongitude() - L1.getLongitude();

        double lengthSquared = C * C + D * D;
        double param = lengthSquared == 0 ? -1 : (A * C + B * D) / lengthSquared;

        double xx, yy;
        if (param < 0) {
            xx = L1.getLatitude();
            yy = L1.getLongitude();
        } else if (param > 1) {
            xx = L2.getLatitude();
            yy = L2.getLongitude();
        } else {
            xx = L1.getLatitude() + param * C;
            yy = L1.getLongitude() + param * D;
        }
        return Math.hypot(point.getLatitude() - xx, point.getLongitude() - yy);
    }

    /**
     * Link quality in percent (0..100) from the local and remote fade margins in dB. The weaker
     * side counts, and a 40 dB margin or more gives 100.
     */
    public static double getSignalStrength(double fadeMargin, double remFadeMargin) {
        double margin = Math.min(fadeMargin, remFadeMargin);
        return Math.max(0, Math.min(100, margin * 2.5));
    }

    /**
     * Great-circle (haversine) distance in meters, ignoring altitude. Returns 0 if either point
     * is null.
     */
    public static double getDistance2D(LatLong from, LatLong to) {
        if (from == null || to == null) {
            return 0;
        }
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * RADIUS_OF_EARTH * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
