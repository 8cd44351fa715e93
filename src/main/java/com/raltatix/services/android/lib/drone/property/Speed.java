/*
 * Holds ground, vertical and air speed as three mutable doubles set through setters, and parcels
 * them in that order.
 */
package com.raltatix.services.android.lib.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Speeds in m/s; vertical speed is positive when climbing.
 */
public class Speed implements DroneAttribute {

    private double groundSpeed;
    /**
     * The sign carries the direction: -1.5 is a descent at 1.5 m/s.
     */
    private double verticalSpeed;
    private double airSpeed;

    /**
     * All speeds start at 0, which cannot be told apart from standing still.
     */
    public Speed() {
    }

    public double getGroundSpeed() {
        return groundSpeed;
    }

    public void setGroundSpeed(double groundSpeed) {
        this.groundSpeed = groundSpeed;
    }

    public double getVerticalSpeed() {
        return verticalSpeed;
    }

    public void setVerticalSpeed(double verticalSpeed) {
        this.verticalSpeed = verticalSpeed;
    }

    public double getAirSpeed() {
        return airSpeed;
    }

    public void setAirSpeed(double airSpeed) {
        this.airSpeed = airSpeed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order ground, vertical, air must match the reads in the private constructor.
        // Changing only one side would swap values without any error, since all three are doubles.
        dest.writeDouble(this.groundSpeed);
        dest.writeDouble(this.verticalSpeed);
        dest.writeDouble(this.airSpeed);
    }

    private Speed(Parcel in) {
        this.groundSpeed = in.readDouble();
        this.verticalSpeed = in.readDouble();
        this.airSpeed = in.readDouble();
    }

    public static final Parcelable.Creator<Speed> CREATOR = new Parcelable.Creator<Speed>() {
        @Override
        public Speed createFromParcel(Parcel source) {
            return new Speed(source);
        }

        @Override
        public Speed[] newArray(int size) {
            return new Speed[size];
        }
    };
}
