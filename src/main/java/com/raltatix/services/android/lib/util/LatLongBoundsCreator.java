package com.raltatix.services.android.lib.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads LatLongBounds back from a parcel through its protected Parcel constructor.
 */
public class LatLongBoundsCreator implements Parcelable.Creator<LatLongBounds> {

    @Override
    public LatLongBounds createFromParcel(Parcel source) {
        return new LatLongBounds(source);
    }

    @Override
    public LatLongBounds[] newArray(int size) {
        return new LatLongBounds[size];
    }
}
