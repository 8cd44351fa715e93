/*
 * Mutable holder of battery readings that is passed between processes as a Parcelable. Voltage,
 * remaining and current are primitives written as doubles; discharge is a boxed Double that may be
 * null and is written with writeValue so null survives the trip. The private Parcel constructor,
 * reached through CREATOR, reads the four values in the order writeToParcel writes them.
 */
package com.raltatix.services.android.lib.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Battery readings: voltage in V, remaining in percent, current in A and discharge in mAh (null
 * when unknown).
 */
public class Battery implements DroneAttribute {

    private double batteryVoltage;
    private double batteryRemain;
    private double batteryCurrent;
    /**
     * Boxed so that null can stand for an unknown discharge, which a primitive double could not
     * hold.
     */
    private Double batteryDischarge;

    public Battery() {
    }

    /**
     * Sets all four readings at once; batteryDischarge may be null.
     */
    public Battery(double batteryVoltage, double batteryRemain, double batteryCurrent,
                   Double batteryDischarge) {
        this.batteryVoltage = batteryVoltage;
        this.batteryRemain = batteryRemain;
        this.batteryCurrent = batteryCurrent;
        this.batteryDischarge = batteryDischarge;
    }

    public double getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(double batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public double getBatteryRemain() {
        return batteryRemain;
    }

    public void setBatteryRemain(double batteryRemain) {
        this.batteryRemain = batteryRemain;
    }

    public double getBatteryCurrent() {
        return batteryCurrent;
    }

    public void setBatteryCurrent(double batteryCurrent) {
        this.batteryCurrent = batteryCurrent;
    }

    public Double getBatteryDischarge() {
        return batteryDischarge;
    }

    public void setBatteryDischarge(Double batteryDischarge) {
        this.batteryDischarge = batteryDischarge;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three primitives come first as plain doubles, then the discharge; the Parcel
        // constructor reads them in this order.
        dest.writeDouble(this.batteryVoltage);
        dest.writeDouble(this.batteryRemain);
        dest.writeDouble(this.batteryCurrent);
        // writeValue stores a type tag with the value, so a null discharge round-trips as null,
        // where writeDouble would need unboxing and throw on null.
        dest.writeValue(this.batteryDischarge);
    }

    private Battery(Parcel in) {
        this.batteryVoltage = in.readDouble();
        this.batteryRemain = in.readDouble();
        this.batteryCurrent = in.readDouble();
        // readValue returns Object, so it is cast back; a null written by writeValue reads back as
        // null.
        this.batteryDischarge = (Double) in.readValue(Double.class.getClassLoader());
    }

    public static final Parcelable.Creator<Battery> CREATOR = new Parcelable.Creator<Battery>() {
        @Override
        public Battery createFromParcel(Parcel source) {
            return new Battery(source);
        }

        @Override
        public Battery[] newArray(int size) {
            return new Battery[size];
        }
    };
}
