/*
 * Wraps the home point as one LatLongAlt that may be null until set, and parcels it with
 * writeParcelable so a null value survives the round trip.
 */
package com.raltatix.services.android.lib.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.coordinate.LatLongAlt;

/**
 * The vehicle's home location.
 */
public class Home implements DroneAttribute {

    private LatLongAlt coordinate;

    public Home() {
    }

    public Home(LatLongAlt coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * False until a coordinate comes from the constructor or setCoordinate; setting null makes it
     * false again.
     */
    public boolean isValid() {
        return coordinate != null;
    }

    public LatLongAlt getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(LatLongAlt coordinate) {
        this.coordinate = coordinate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.coordinate, flags);
    }

    private Home(Parcel in) {
        // Uses LatLongAlt's class loader so the nested parcelable class can be resolved when
        // reading.
        this.coordinate = in.readParcelable(LatLongAlt.class.getClassLoader());
    }

    public static final Parcelable.Creator<Home> CREATOR = new Parcelable.Creator<Home>() {
        @Override
        public Home createFromParcel(Parcel source) {
            return new Home(source);
        }

        @Override
        public Home[] newArray(int size) {
            return new Home[size];
        }
    };
}
