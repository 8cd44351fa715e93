/*
 * Keeps the ground corner points of one picture as a list of LatLong, copied in at construction,
 * and passes them between processes as a Parcel. writeTypedList and readTypedList with
 * LatLong.CREATOR keep the points in the same order on both sides.
 */
package com.raltatix.services.android.lib.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.coordinate.LatLong;

import java.util.ArrayList;
import java.util.List;

/**
 * The ground area a camera picture covers, as its corner points.
 */
public class FootPrint implements Parcelable {

    private final List<LatLong> vertexInGlobalFrame = new ArrayList<>();

    public FootPrint(List<LatLong> vertexInGlobalFrame) {
        // Copies the caller's points into this list, so later adds or removes on the caller's list
        // do not reach this footprint.
        this.vertexInGlobalFrame.addAll(vertexInGlobalFrame);
    }

    public List<LatLong> getVertexInGlobalFrame() {
        return vertexInGlobalFrame;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.vertexInGlobalFrame);
    }

    private FootPrint(Parcel in) {
        in.readTypedList(this.vertexInGlobalFrame, LatLong.CREATOR);
    }

    public static final Parcelable.Creator<FootPrint> CREATOR = new Parcelable.Creator<FootPrint>() {
        @Override
        public FootPrint createFromParcel(Parcel source) {
            return new FootPrint(source);
        }

        @Override
        public FootPrint[] newArray(int size) {
            return new FootPrint[size];
        }
    };
}
