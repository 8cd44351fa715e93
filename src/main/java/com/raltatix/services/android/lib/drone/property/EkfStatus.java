/*
 * Carries six EKF health values as a fixed snapshot and sends them between processes through
 * Parcel. The public constructor sets every field. The private Parcel constructor reads the values
 * back in the order writeToParcel writes them, the int flags first and then the five float
 * variances, and passes them to the public constructor.
 */
package com.raltatix.services.android.lib.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The autopilot's EKF health: the flags bit mask and the variances of EKF_STATUS_REPORT.
 */
public class EkfStatus implements Parcelable {

    /**
     * The bit mask is kept as received; no bit of it is interpreted here.
     */
    private int flags;
    private float velocityVariance;
    private float horizontalPositionVariance;
    private float verticalPositionVariance;
    private float compassVariance;
    private float terrainAltitudeVariance;

    public EkfStatus(int flags, float velocityVariance, float horizontalPositionVariance,
                     float verticalPositionVariance, float compassVariance, float terrainAltitudeVariance) {
        this.flags = flags;
        this.velocityVariance = velocityVariance;
        this.horizontalPositionVariance = horizontalPositionVariance;
        this.verticalPositionVariance = verticalPositionVariance;
        this.compassVariance = compassVariance;
        this.terrainAltitudeVariance = terrainAltitudeVariance;
    }

    public int getFlags() {
        return flags;
    }

    public float getVelocityVariance() {
        return velocityVariance;
    }

    public float getHorizontalPositionVariance() {
        return horizontalPositionVariance;
    }

    public float getVerticalPositionVariance() {
        return verticalPositionVariance;
    }

    public float getCompassVariance() {
        return compassVariance;
    }

    public float getTerrainAltitudeVariance() {
        return terrainAltitudeVariance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reads in the private constructor: the int first,
        // then the variances in constructor-argument order. A mismatch would silently put values
        // in the wrong fields, since five of them are floats.
        dest.writeInt(this.flags);
        dest.writeFloat(this.velocityVariance);
        dest.writeFloat(this.horizontalPositionVariance);
        dest.writeFloat(this.verticalPositionVariance);
        dest.writeFloat(this.compassVariance);
        dest.writeFloat(this.terrainAltitudeVariance);
    }

    private EkfStatus(Parcel in) {
        // Java evaluates arguments left to right, so the five readFloat calls fill velocity,
        // horizontal, vertical, compass and terrain variance in that order, matching
        // writeToParcel.
        this(in.readInt(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
    }

    public static final Parcelable.Creator<EkfStatus> CREATOR = new Parcelable.Creator<EkfStatus>() {
        @Override
        public EkfStatus createFromParcel(Parcel source) {
            return new EkfStatus(source);
        }

        @Override
        public EkfStatus[] newArray(int size) {
            return new EkfStatus[size];
        }
    };
}
