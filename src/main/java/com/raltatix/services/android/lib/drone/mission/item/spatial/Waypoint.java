/*
 * Plain waypoint item with no fields beyond the spatial base, whose equals, hashCode and Parcel
 * layout it uses unchanged. toMissionItemImpl builds a WaypointImpl at the stored coordinate, and
 * clone goes through the copy constructor.
 */
package com.raltatix.services.android.lib.drone.mission.item.spatial;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;
import org.britevel.services.android.impl.core.mission.spatial.WaypointImpl;

/**
 * Fly to the coordinate.
 */
public class Waypoint extends BaseSpatialItem implements Parcelable {

    public Waypoint() {
        super(MissionItemType.WAYPOINT);
    }

    public Waypoint(Waypoint copy) {
        super(copy);
    }

    @Override
    public MissionItemImpl toMissionItemImpl(MissionImpl parent) {
        // The coordinate is passed as stored, null included.
        return new WaypointImpl(parent, getCoordinate());
    }

    @Override
    public String toString() {
        return "Waypoint{" + super.toString() + '}';
    }

    /**
     * Reads only the base fields, matching the inherited writeToParcel.
     */
    private Waypoint(Parcel in) {
        super(in);
    }

    @Override
    public MissionItem clone() {
        // Copy constructor rather than Object.clone, so the clone holds its own coordinate copy.
        return new Waypoint(this);
    }

    public static final Parcelable.Creator<Waypoint> CREATOR = new Parcelable.Creator<Waypoint>() {
        @Override
        public Waypoint createFromParcel(Parcel source) {
            return new Waypoint(source);
        }

        @Override
        public Waypoint[] newArray(int size) {
            return new Waypoint[size];
        }
    };
}
