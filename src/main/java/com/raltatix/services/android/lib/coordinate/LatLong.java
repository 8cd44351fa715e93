/*
 * A mutable latitude and longitude pair in degrees that can be copied, compared by value and
 * passed in a Parcel. LatLongAlt builds on its equality, hash and parcel layout and appends
 * altitude.
 */
package com.raltatix.services.android.lib.coordinate;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A geographic point in degrees.
 */
public class LatLong implements Parcelable {

    private double latitude;
    private double longitude;

    public LatLong(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLong(LatLong other) {
        this(other.latitude, other.longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Setters change equals and hashCode, so a point stored as a HashMap key or in a HashSet must
     * not be changed while it is there.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatLong)) return false;
        LatLong latLong = (LatLong) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // hashCode's use of raw bit patterns.
        return Double.compare(latLong.latitude, latitude) == 0
                && Double.compare(latLong.longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Each 64-bit double is folded to 32 bits by xoring its halves, and the two results are
        // combined with the multiplier 31.
        long temp = Double.doubleToLongBits(latitude);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "LatLong{latitude=" + latitude + ", longitude=" + longitude + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Latitude then longitude: the Parcel constructor reads in this order, and LatLongAlt
        // writes its altitude after these two.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    protected LatLong(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Parcelable.Creator<LatLong> CREATOR = new Parcelable.Creator<LatLong>() {
        @Override
        public LatLong createFromParcel(Parcel source) {
            return new LatLong(source);
        }

        @Override
        public LatLong[] newArray(int size) {
            return new LatLong[size];
        }
    };
}
