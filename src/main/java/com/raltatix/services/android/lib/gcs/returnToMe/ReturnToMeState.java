/*
 * Holds one integer state of the return-to-me function as a drone attribute and carries it across
 * a Parcel: writeToParcel writes the int, and the private Parcel constructor, reached through
 * CREATOR, reads it back in the same order.
 */
package com.raltatix.services.android.lib.gcs.returnToMe;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.drone.property.DroneAttribute;

/**
 * State of the return-to-me function (home follows the phone).
 */
public class ReturnToMeState implements DroneAttribute {

    private int state;

    /**
     * The no-argument constructor leaves state at 0.
     */
    public ReturnToMeState() {
    }

    public ReturnToMeState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.state);
    }

    /**
     * Reads exactly the one int that writeToParcel writes, so both sides must change together if a
     * field is added.
     */
    private ReturnToMeState(Parcel in) {
        this.state = in.readInt();
    }

    public static final Parcelable.Creator<ReturnToMeState> CREATOR = new Parcelable.Creator<ReturnToMeState>() {
        @Override
        public ReturnToMeState createFromParcel(Parcel source) {
            return new ReturnToMeState(source);
        }

        @Override
        public ReturnToMeState[] newArray(int size) {
            return new ReturnToMeState[size];
        }
    };
}
