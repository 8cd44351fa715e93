/*
 * Keeps a list of camera names, copied in at construction, and passes it between processes as a
 * Parcel. Both constructors fill the same final list, and writeToParcel writes it as a string list
 * that the private constructor reads back in the same order.
 */
package com.raltatix.services.android.lib.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras a survey can be planned for, by name.
 */
public class CameraProxy implements DroneAttribute {

    private final List<String> availableCameraInfos = new ArrayList<>();

    public CameraProxy(List<String> availableCameraInfos) {
        // Copies the caller's entries instead of keeping the caller's list, and throws if the
        // argument is null.
        this.availableCameraInfos.addAll(availableCameraInfos);
    }

    public List<String> getAvailableCameraInfos() {
        // Returns the internal list itself, so changes a caller makes show up in this object and
        // in what is parcelled next.
        return availableCameraInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.availableCameraInfos);
    }

    private CameraProxy(Parcel in) {
        in.readStringList(this.availableCameraInfos);
    }

    public static final Parcelable.Creator<CameraProxy> CREATOR = new Parcelable.Creator<CameraProxy>() {
        @Override
        public CameraProxy createFromParcel(Parcel source) {
            return new CameraProxy(source);
        }

        @Override
        public CameraProxy[] newArray(int size) {
            return new CameraProxy[size];
        }
    };
}
