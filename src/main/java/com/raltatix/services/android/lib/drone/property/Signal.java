/*
 * Holds the latest radio-link readings as mutable fields filled one at a time through setters,
 * with isValid set separately to say whether they are current. The two fade-margin getters are
 * computed from the stored levels on each call rather than stored. All nine fields cross Parcel in
 * one fixed order, so writeToParcel and the private constructor must change together.
 */
package com.raltatix.services.android.lib.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Telemetry radio link quality (RADIO_STATUS): levels in dB, error counters and a strength in
 * percent.
 */
public class Signal implements DroneAttribute {

    /**
     * Stays false after construction until setValid(true); no other setter changes it.
     */
    private boolean isValid;
    private int rxerrors;
    private int fixed;
    private int txbuf;
    private double rssi;
    private double remrssi;
    private double noise;
    private double remnoise;
    /**
     * Stored as given; nothing here computes it from rssi or noise.
     */
    private double signalStrength;

    public Signal() {
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public int getRxerrors() {
        return rxerrors;
    }

    public void setRxerrors(int rxerrors) {
        this.rxerrors = rxerrors;
    }

    public int getFixed() {
        return fixed;
    }

    public void setFixed(int fixed) {
        this.fixed = fixed;
    }

    public int getTxbuf() {
        return txbuf;
    }

    public void setTxbuf(int txbuf) {
        this.txbuf = txbuf;
    }

    public double getRssi() {
        return rssi;
    }

    public void setRssi(double rssi) {
        this.rssi = rssi;
    }

    public double getRemrssi() {
        return remrssi;
    }

    public void setRemrssi(double remrssi) {
        this.remrssi = remrssi;
    }

    public double getNoise() {
        return noise;
    }

    public void setNoise(double noise) {
        this.noise = noise;
    }

    public double getRemnoise() {
        return remnoise;
    }

    public void setRemnoise(double remnoise) {
        this.remnoise = remnoise;
    }

    public double getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(double signalStrength) {
        this.signalStrength = signalStrength;
    }

    /** Local fade margin: rssi above noise, in dB. */
    public double getFadeMargin() {
        // For example, rssi -70 and noise -95 give a margin of 25. A negative result means the
        // noise is above the signal.
        return rssi - noise;
    }

    /** Remote fade margin: remrssi above remnoise, in dB. */
    public double getRemFadeMargin() {
        // The same subtraction for the far end. If neither remote value has been set, both are 0
        // and the margin reads 0 rather than unknown.
        return remrssi - remnoise;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is the valid byte, then three ints, then five doubles; the private constructor
        // reads them in this order.
        dest.writeByte(this.isValid ? (byte) 1 : (byte) 0);
        dest.writeInt(this.rxerrors);
        dest.writeInt(this.fixed);
        dest.writeInt(this.txbuf);
        dest.writeDouble(this.rssi);
        dest.writeDouble(this.remrssi);
        dest.writeDouble(this.noise);
        dest.writeDouble(this.remnoise);
        dest.writeDouble(this.signalStrength);
    }

    private Signal(Parcel in) {
        // Any nonzero byte reads as true.
        this.isValid = in.readByte() != 0;
        this.rxerrors = in.readInt();
        this.fixed = in.readInt();
        this.txbuf = in.readInt();
        this.rssi = in.readDouble();
        this.remrssi = in.readDouble();
        this.noise = in.readDouble();
        this.remnoise = in.readDouble();
        this.signalStrength = in.readDouble();
    }

    public static final Parcelable.Creator<Signal> CREATOR = new Parcelable.Creator<Signal>() {
        @Override
        public Signal createFromParcel(Parcel source) {
            return new Signal(source);
        }

        @Override
        public Signal[] newArray(int size) {
            return new Signal[size];
        }
    };
}
