/*
 * Adds an altitude in meters to LatLong. Equality, hash and the Parcel form extend the inherited
 * ones with this third value, and set overwrites all three in place from another point.
 */
package com.raltatix.services.android.lib.coordinate;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A geographic point with an altitude in meters.
 */
public class LatLongAlt extends LatLong {

    private double altitude;

    public LatLongAlt(double latitude, double longitude, double altitude) {
        super(latitude, longitude);
        this.altitude = altitude;
    }

    public LatLongAlt(LatLongAlt other) {
        this(other.getLatitude(), other.getLongitude(), other.altitude);
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    /**
     * Copies in place, so every holder of this reference sees the new position.
     */
    public void set(LatLongAlt source) {
        setLatitude(source.getLatitude());
        setLongitude(source.getLongitude());
        this.altitude = source.altitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatLongAlt)) return false;
        // Latitude and longitude are checked by LatLong first, then altitude with the same
        // Double.compare rule.
        if (!super.equals(o)) return false;
        return Double.compare(((LatLongAlt) o).altitude, altitude) == 0;
    }

    @Override
    public int hashCode() {
        // Starts from LatLong's hash and folds the altitude's bits in the same way, so points
        // whose three values are equal hash equal.
        int result = super.hashCode();
        long temp = Double.doubleToLongBits(altitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "LatLongAlt{" + super.toString() + ", altitude=" + altitude + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes latitude and longitude, then altitude follows, and the Parcel
        // constructor below reads them back in that order.
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.altitude);
    }

    protected LatLongAlt(Parcel in) {
        super(in);
        this.altitude = in.readDouble();
    }

    /**
     * Declared again here so that unparceling through this class's creator builds a LatLongAlt and
     * reads the third double.
     */
    public static final Parcelable.Creator<LatLongAlt> CREATOR = new Parcelable.Creator<LatLongAlt>() {
        @Override
        public LatLongAlt createFromParcel(Parcel source) {
            return new LatLongAlt(source);
        }

        @Override
        public LatLongAlt[] newArray(int size) {
            return new LatLongAlt[size];
        }
    };
}
