/*
 * Holds the connection, arm and flight flags, the current mode and a fixed 16-slot PWM array, all
 * mutable. The mode may be null and is parcelled by enum name. The array is parcelled with
 * writeIntArray and read back into the existing array.
 */
package com.raltatix.services.android.lib.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Connection, arming, flying and flight mode of the vehicle, and the PWM of its 16 servo outputs
 * (index 0 is servo 1).
 */
public class State implements DroneAttribute {

    private boolean isConnected;
    private boolean armed;
    private boolean isFlying;
    private VehicleMode vehicleMode;
    /**
     * Has 16 entries, all 0 until written. There is no setter, so callers fill the array returned
     * by getServoPwm in place.
     */
    private int[] servoPwm = new int[16];

    public State() {
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public boolean isArmed() {
        return armed;
    }

    public void setArmed(boolean armed) {
        this.armed = armed;
    }

    public boolean isFlying() {
        return isFlying;
    }

    public void setFlying(boolean flying) {
        isFlying = flying;
    }

    public VehicleMode getVehicleMode() {
        return vehicleMode;
    }

    public void setVehicleMode(VehicleMode vehicleMode) {
        this.vehicleMode = vehicleMode;
    }

    public int[] getServoPwm() {
        return servoPwm;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isConnected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.armed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFlying ? (byte) 1 : (byte) 0);
        // A null mode is written as a null string so an unset mode survives the round trip;
        // otherwise the constant's name is written.
        dest.writeString(this.vehicleMode == null ? null : this.vehicleMode.name());
        dest.writeIntArray(this.servoPwm);
    }

    private State(Parcel in) {
        this.isConnected = in.readByte() != 0;
        this.armed = in.readByte() != 0;
        this.isFlying = in.readByte() != 0;
        final String mode = in.readString();
        // valueOf throws for a name that is not in VehicleMode, so both sides need the same enum
        // constants.
        this.vehicleMode = mode == null ? null : VehicleMode.valueOf(mode);
        // readIntArray fills the existing 16-slot array and throws if the written array has a
        // different length.
        in.readIntArray(this.servoPwm);
    }

    public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
        @Override
        public State createFromParcel(Parcel source) {
            return new State(source);
        }

        @Override
        public State[] newArray(int size) {
            return new State[size];
        }
    };
}
