/*
 * Mutable holder of three altitude readings that is passed between processes as a Parcelable.
 * writeToParcel writes the three doubles in a fixed order and the private Parcel constructor,
 * reached through CREATOR, reads them back in that order. It does not override equals or hashCode,
 * so two instances compare by identity.
 */
package com.raltatix.services.android.lib.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Altitudes in meters: relative to home, GPS (above mean sea level) and the HUD value.
 */
public class Altitude implements DroneAttribute {

    /**
     * All three start at 0 until set.
     */
    private double relativeAlt;
    private double altitudeGps;
    private double altitudeHud;

    public Altitude() {
    }

    public double getRelativeAlt() {
        return relativeAlt;
    }

    public void setRelativeAlt(double relativeAlt) {
        this.relativeAlt = relativeAlt;
    }

    public double getAltitudeGps() {
        return altitudeGps;
    }

    public void setAltitudeGps(double altitudeGps) {
        this.altitudeGps = altitudeGps;
    }

    public double getAltitudeHud() {
        return altitudeHud;
    }

    public void setAltitudeHud(double altitudeHud) {
        this.altitudeHud = altitudeHud;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is relative, GPS, HUD; the Parcel constructor must read the same order or the
        // values swap.
        dest.writeDouble(this.relativeAlt);
        dest.writeDouble(this.altitudeGps);
        dest.writeDouble(this.altitudeHud);
    }

    /**
     * Private so that the usual way to rebuild from a Parcel is CREATOR.
     */
    private Altitude(Parcel in) {
        this.relativeAlt = in.readDouble();
        this.altitudeGps = in.readDouble();
        this.altitudeHud = in.readDouble();
    }

    public static final Parcelable.Creator<Altitude> CREATOR = new Parcelable.Creator<Altitude>() {
        @Override
        public Altitude createFromParcel(Parcel source) {
            return new Altitude(source);
        }

        @Override
        public Altitude[] newArray(int size) {
            return new Altitude[size];
        }
    };
}
