/*
 * Land item that adds no fields to the spatial base, so equals, hashCode and the Parcel layout are
 * those of BaseSpatialItem. toMissionItemImpl turns it into a LandImpl at the stored coordinate,
 * and clone goes through the copy constructor.
 */
package com.raltatix.services.android.lib.drone.mission.item.spatial;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;
import org.britevel.services.android.impl.core.mission.spatial.LandImpl;

/**
 * Land at the coordinate.
 */
public class Land extends BaseSpatialItem implements Parcelable {

    public Land() {
        super(MissionItemType.LAND);
    }

    public Land(Land copy) {
        super(copy);
    }

    @Override
    public MissionItemImpl toMissionItemImpl(MissionImpl parent) {
        // The coordinate is passed as stored, so a null coordinate reaches LandImpl as null.
        return new LandImpl(parent, getCoordinate());
    }

    @Override
    public String toString() {
        return "Land{" + super.toString() + '}';
    }

    /**
     * Reads only the base fields, matching the inherited writeToParcel.
     */
    private Land(Parcel in) {
        super(in);
    }

    @Override
    public MissionItem clone() {
        // Copy constructor rather than Object.clone, so the clone gets its own coordinate copy.
        return new Land(this);
    }

    public static final Parcelable.Creator<Land> CREATOR = new Parcelable.Creator<Land>() {
        @Override
        public Land createFromParcel(Parcel source) {
            return new Land(source);
        }

        @Override
        public Land[] newArray(int size) {
            return new Land[size];
        }
    };
}
