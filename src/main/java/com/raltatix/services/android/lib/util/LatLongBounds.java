package com.raltatix.services.android.lib.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.coordinate.LatLong;

import java.util.List;

/**
 * Rectangular geographic bounds described by a northeast and a southwest corner.
 */
public final class LatLongBounds implements Parcelable {

    /**
     * Parcelable reads objects back through this public static CREATOR field.
     */
    public static final Creator<LatLongBounds> CREATOR = new LatLongBoundsCreator();

    // geographic coordinates of corner points
    final public LatLong northeast;// Upper right corner
    final public LatLong southwest;// Lower left corner

    /**
     * Calculate the minimum bounding rectangle of the trajectory
     * 计算轨迹最小外接矩形
     * @param points list of track points LatLon or LatLng
     * @return LatBounds LatBounds
     */
    public static LatLongBounds getBounds(List<? extends LatLong> points, boolean isAddPadding) {
        // Null entries after the first are skipped. With isAddPadding, all four sides move out by
        // 10% of the larger of the latitude and longitude spans, in degrees: spans of 2 and 1 give
        // padding 0.2, so both ranges grow by 0.4.
        double southwestLat, southwestLng, northeastLat, northeastLng;
        // A null or empty list falls back to the fixed corner values below.
        if(points != null && points.size() > 0){
            southwestLat = points.get(0).getLatitude();
            southwestLng = points.get(0).getLongitude();
            northeastLat = southwestLat;
            northeastLng = southwestLng;
            // Starts at 1 because the first point already seeds both corners.
            for (int i = 1; i < points.size(); i++) {
                if(null != points.get(i)) {
                    double tmpLat = points.get(i).getLatitude();
                    double tmpLon = points.get(i).getLongitude();
                    if (tmpLat > northeastLat) {// 纬度最大值
                        northeastLat = tmpLat;
                    }
                    if (tmpLat < southwestLat) {// 纬度最小值
                        southwestLat = tmpLat;
                    }
                    if (tmpLon < southwestLng) {// 经度最小值
                        southwestLng = tmpLon;
                    }
                    if (tmpLon > northeastLng) {// 经度最大值
                        northeastLng = tmpLon;
                    }
                }
            }
        } else {
            northeastLat = 37;
            northeastLng = -8;
            southwestLat = 0;
            southwestLng = 0;
        }

        double padding = 0;
        if(isAddPadding){// Is there a padding line to be added
            if((northeastLat - southwestLat) > (northeastLng - southwestLng)){
                // Take it for the latitude difference
                padding = (northeastLat - southwestLat) * 0.1;
            } else {
                // Take it for the difference in longitude
                padding = (northeastLng - southwestLng) * 0.1;
            }
        }
        // southwest  Represents the vertices of the lower left corner of the rectangle
        LatLong southwest = new LatLong(southwestLat - padding, southwestLng - padding);
        // northeast  Represents the vertices of the upper right corner of the rectangle
        LatLong northeast = new LatLong(northeastLat + padding, northeastLng + padding);

        return new LatLongBounds(northeast, southwest);
    }

    /**
     * The list must not be null. The builder skips null entries, and the result goes through the
     * 180 meridian handling in build().
     */
    public static LatLongBounds getBounds(List<LatLong> points) {
        Builder boundsBuilder = new Builder();

        for (LatLong point : points) {
            boundsBuilder.include(point);
        }

        return boundsBuilder.build();
    }

    /**
     * Builds bounds.
     * <p/>
     * This builder is not for merging bounds.
     */
    public final static class Builder {
        // Cumbersome rules for looking for maximum and minimum values because of the plus or minus 180 limitation
        // Minimum or maximum latitude
        private double minLat = 0, maxLat = 0;
        // Minimum value of longitude greater than 0
        private double minPosLng = 0;
        // Maximum value of longitude greater than 0
        private double maxPosLng = 0;
        // Minimum value of longitude less than 0
        private double minNegLng = 0;
        // Maximum value of longitude less than 0
        private double maxNegLng = 0;
        // Whether it is the first one
        private boolean first = true;

        /**
         * Create bounds from the builder.
         *
         * @return the newly created bounds
         */
        public LatLongBounds build() {
            // handle with min longitude > max longitude (cross 180 meridian)
            if (minNegLng !=0 || maxNegLng !=0) {
                // Only negative longitudes were seen, so the positive fields still hold zero.
                if (maxPosLng == 0 && minPosLng == 0){
                    maxPosLng = maxNegLng;
                    minPosLng = minNegLng;
                } else {
                    // Both signs were seen. The largest negative longitude moves into the 0..360
                    // range, e.g. -170 becomes 190.
                    minPosLng = 360 + maxNegLng;
                    // The swap keeps minPosLng at or below maxPosLng.
                    if(minPosLng > maxPosLng){
                        double oldMaxPosLng = maxPosLng;
                        maxPosLng = minPosLng;
                        minPosLng = oldMaxPosLng;
                    }
                }
            }

            // Adjust the minPosLng and maxPosLng position
            if(maxPosLng > 180){
                // Brings the value back into -180..180, e.g. 190 becomes -170. The swap below
                // again keeps the minimum at or below the maximum.
                maxPosLng = maxPosLng - 360;
                if(maxPosLng < minPosLng){
                    double shiftedMaxPosLng = maxPosLng;
                    maxPosLng = minPosLng;
                    minPosLng = shiftedMaxPosLng;
                }
            }

            LatLong southwest = new LatLong(minLat, minPosLng);
            LatLong northeast = new LatLong(maxLat, maxPosLng);

            return new LatLongBounds(northeast, southwest);
        }

        /**
         * Include a point to expand the bounds.
         *
         * @param point to include
         * @return this builder
         */
        public Builder include(final LatLong point) {
            if (null == point) {// If you add a null value, return it directly
                return this;
            }
            // If it is the first time to add, initialize the data to store
            if(first){
                // Seeding from the first point keeps the zero defaults out of the result. Without
                // it, latitudes 10 to 20 would give minLat 0. Zero is the unset value for the four
                // longitude fields, and a longitude of exactly 0 goes to the positive side.
                first = false;
                if(point.getLongitude() >= 0){
                    minPosLng = point.getLongitude();
                    maxPosLng = point.getLongitude();
                } else {
                    minNegLng = point.getLongitude();
                    maxNegLng = point.getLongitude();
                }
                minLat = point.getLatitude();
                maxLat = point.getLatitude();
            }
            extend(point);// Expand the current bounds data
            return this;
        }

        /**
         * Include a list of points to expand the bounds.
         *
         * @param points to include
         * @return this builder
         */
        public Builder include(List<LatLong> points) {
            if(points == null || points.size() == 0){// If the collection is empty
                return this;
            }
            // Only the first element can seed the bounds. The loop below passes every element, the
            // first included, through extend, which skips nulls.
            if(points.get(0) != null && first){
                first = false;
                if(points.get(0).getLongitude() >= 0){
                    minPosLng = points.get(0).getLongitude();
                    maxPosLng = points.get(0).getLongitude();
                } else {
                    minNegLng = points.get(0).getLongitude();
                    maxNegLng = points.get(0).getLongitude();
                }
                minLat = points.get(0).getLatitude();
                maxLat = points.get(0).getLatitude();
            }
            for(LatLong point : points){
                extend(point);
            }
            return this;
        }

        // Expand the current bounds data
        private void extend(LatLong point){
            if(point != null){
                double lat = point.getLatitude();
                double lng = point.getLongitude();
                // Find the maximum and minimum latitude
                if(lat < minLat){
                    minLat = lat;
                }
                if(lat > maxLat){
                    maxLat = lat;
                }
                if(lng >= 0){// Longitude greater than 0
                    // Find the maximum and minimum longitude greater than 0
                    if(lng < minPosLng){
                        minPosLng = lng;
                    }
                    if(lng > maxPosLng){
                        maxPosLng = lng;
                        // A minPosLng of zero counts as unset, so the first positive longitude
                        // after a negative seed also becomes the minimum.
                        if(minPosLng == 0){
                            minPosLng = lng;
                        }
                    }
                } else {// Longitude is less than 0
                    // Find the maximum and minimum value of longitude less than 0
                    if(lng < minNegLng){
                        minNegLng = lng;
                        // A maxNegLng of zero counts as unset, so the first negative longitude
                        // after a positive seed also becomes the maximum.
                        if(maxNegLng == 0){
                            maxNegLng = lng;
                        }
                    }
                    if(lng > maxNegLng){
                        maxNegLng = lng;
                    }
                }
            }
        }
    }

    /**
     * Stores the given corners as they are, with no check of their order.
     */
    LatLongBounds(LatLong northeast, LatLong southwest){
        this.northeast = northeast;
        this.southwest = southwest;
    }

    /**
     * Reads in the same order writeToParcel writes: northeast, then southwest.
     */
    protected LatLongBounds(Parcel in) {
        this.northeast = in.readParcelable(LatLong.class.getClassLoader());
        this.southwest = in.readParcelable(LatLong.class.getClassLoader());
    }

    /**
    * Determine whether a geographical coordinate point is inside rectangle
    * */
    public boolean contains(final LatLong point) {
        if (point == null) {
            return false;
        }
        final double minLat = southwest.getLatitude();
        final double maxLat = northeast.getLatitude();
        final double minLng = southwest.getLongitude();
        final double maxLng = northeast.getLongitude();
        // Encapsulate points by southwest, northeast
        final double lat = point.getLatitude();
        final double lng = point.getLongitude();
        // Edges count as inside. Longitude is a plain range check with no wrap at 180.
        return lat >= minLat && lat <= maxLat && lng >= minLng && lng <= maxLng;
    }

    /**
     * Get the center coordinates of a rectangle
     * @return LatLongBounds's center coordinates
     */
    public LatLong getCenter(){
        // Midpoint of each range, e.g. latitudes 10 and 20 give 15. There is no wrap at 180.
        double centerLat = (northeast.getLatitude() - southwest.getLatitude()) / 2 + southwest.getLatitude();
        double centerLng = (northeast.getLongitude() - southwest.getLongitude()) / 2 + southwest.getLongitude();
        return new LatLong(centerLat, centerLng);
    }

    /**
     * Clamp a coordinate to the range [-180, 180]
     * @param doubleNumber number
     * @return the clamped coordinate
     */
    public static double getCoordinate(double doubleNumber){
        // NaN fails both comparisons and is returned unchanged.
        if(doubleNumber >= 180){
            return 180;
        }
        if(doubleNumber <= -180){
            return -180;
        }
        return doubleNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor.
        dest.writeParcelable(this.northeast, flags);
        dest.writeParcelable(this.southwest, flags);
    }

    @Override
    public String toString() {
        return "southwest: " + this.southwest.getLatitude() + ", " + this.southwest.getLongitude() + "\n" +
                "northeast: " + this.northeast.getLatitude() + ", " + this.northeast.getLongitude();
    }
}
