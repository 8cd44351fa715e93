/*
 * Region-of-interest item that adds no fields to the spatial base, so equality, hashing and the
 * Parcel layout come from BaseSpatialItem. toMissionItemImpl turns it into a RegionOfInterestImpl
 * at the stored coordinate, and clone goes through the copy constructor.
 */
package com.raltatix.services.android.lib.drone.mission.item.spatial;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;
import org.britevel.services.android.impl.core.mission.spatial.RegionOfInterestImpl;

/**
 * Point the vehicle and camera at the coordinate from here on.
 */
public class RegionOfInterest extends BaseSpatialItem implements Parcelable {

    public RegionOfInterest() {
        super(MissionItemType.REGION_OF_INTEREST);
    }

    public RegionOfInterest(RegionOfInterest copy) {
        super(copy);
    }

    @Override
    public MissionItemImpl toMissionItemImpl(MissionImpl parent) {
        // The coordinate is passed as stored, null included.
        return new RegionOfInterestImpl(parent, getCoordinate());
    }

    @Override
    public String toString() {
        return "RegionOfInterest{" + super.toString() + '}';
    }

    /**
     * Reads only the base fields, since writeToParcel is inherited unchanged.
     */
    private RegionOfInterest(Parcel in) {
        super(in);
    }

    @Override
    public MissionItem clone() {
        // Copy constructor rather than Object.clone, so the clone holds its own coordinate copy.
        return new RegionOfInterest(this);
    }

    public static final Parcelable.Creator<RegionOfInterest> CREATOR = new Parcelable.Creator<RegionOfInterest>() {
        @Override
        public RegionOfInterest createFromParcel(Parcel source) {
            return new RegionOfInterest(source);
        }

        @Override
        public RegionOfInterest[] newArray(int size) {
            return new RegionOfInterest[size];
        }
    };
}
