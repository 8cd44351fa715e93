/*
 * Holds sixteen raw RC channel values in an int array, filled either from a MAVLink RC channels
 * message or from a caller-supplied array. It passes between processes as a Parcelable whose
 * parcel form is the array alone.
 */
package com.raltatix.services.android.lib.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

import com.MAVLink.common.msg_rc_channels;

public class RCChannels implements DroneAttribute {
    public int [] rcList;

    public RCChannels() {
        rcList = new int[16];
    }

    /**
     * Returns the live array, so changes the caller makes show up in this object.
     */
    public int[] getRcList() {
        return rcList;
    }

    public void setRcList(int[] rcList){
        this.rcList = rcList;
    }

    /**
     * Writes into the existing array rather than a new one, so rcList must already hold at least
     * 16 entries; chanN_raw lands at index N-1.
     */
    public void setRcList(msg_rc_channels rcChannels){
        rcList[0] = rcChannels.chan1_raw;
        rcList[1] = rcChannels.chan2_raw;
        rcList[2] = rcChannels.chan3_raw;
        rcList[3] = rcChannels.chan4_raw;
        rcList[4] = rcChannels.chan5_raw;
        rcList[5] = rcChannels.chan6_raw;
        rcList[6] = rcChannels.chan7_raw;
        rcList[7] = rcChannels.chan8_raw;
        rcList[8] = rcChannels.chan9_raw;
        rcList[9] = rcChannels.chan10_raw;
        rcList[10] = rcChannels.chan11_raw;
        rcList[11] = rcChannels.chan12_raw;
        rcList[12] = rcChannels.chan13_raw;
        rcList[13] = rcChannels.chan14_raw;
        rcList[14] = rcChannels.chan15_raw;
        rcList[15] = rcChannels.chan16_raw;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(this.rcList);
    }

    private RCChannels(Parcel in) {
        // A fresh 16-entry array is filled from the parcel, so the array written by writeToParcel
        // is expected to have 16 entries too.
        this.rcList = new int[16];
        in.readIntArray(this.rcList);
    }

    public static final Parcelable.Creator<RCChannels> CREATOR = new Parcelable.Creator<RCChannels>() {
        @Override
        public RCChannels createFromParcel(Parcel source) {
            return new RCChannels(source);
        }

        @Override
        public RCChannels[] newArray(int size) {
            return new RCChannels[size];
        }
    };
}
