/*
 * Holds a vehicle type number and a firmware version, both mutable, and parcels them int first,
 * then string. The constants are the family values that VehicleMode.getFamily returns.
 */
package com.raltatix.services.android.lib.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The vehicle's MAV_TYPE (from its heartbeat) and its firmware version.
 */
public class Type implements DroneAttribute {

    /**
     * The no-argument constructor leaves droneType at this value. The values 1, 2 and 10 equal a
     * MAV_TYPE that getFamily maps to that same family, such as fixed wing 1 to TYPE_PLANE.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_PLANE = 1;
    public static final int TYPE_COPTER = 2;
    public static final int TYPE_ROVER = 10;

    private int droneType = TYPE_UNKNOWN;
    /**
     * Null until set; writeString and readString carry a null value through.
     */
    private String firmwareVersion;

    public Type() {
    }

    public Type(int droneType, String firmwareVersion) {
        this.droneType = droneType;
        this.firmwareVersion = firmwareVersion;
    }

    public int getDroneType() {
        return droneType;
    }

    public void setDroneType(int droneType) {
        this.droneType = droneType;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.droneType);
        dest.writeString(this.firmwareVersion);
    }

    private Type(Parcel in) {
        this.droneType = in.readInt();
        this.firmwareVersion = in.readString();
    }

    public static final Parcelable.Creator<Type> CREATOR = new Parcelable.Creator<Type>() {
        @Override
        public Type createFromParcel(Parcel source) {
            return new Type(source);
        }

        @Override
        public Type[] newArray(int size) {
            return new Type[size];
        }
    };
}
