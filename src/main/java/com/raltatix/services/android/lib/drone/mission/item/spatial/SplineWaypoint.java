/*
 * Spline waypoint item with no fields beyond the spatial base, whose equals, hashCode and Parcel
 * layout it uses unchanged. toMissionItemImpl builds a SplineWaypointImpl at the stored
 * coordinate, and clone goes through the copy constructor.
 */
package com.raltatix.services.android.lib.drone.mission.item.spatial;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;
import org.britevel.services.android.impl.core.mission.spatial.SplineWaypointImpl;

/**
 * Fly to the coordinate along a spline path.
 */
public class SplineWaypoint extends BaseSpatialItem implements Parcelable {

    public SplineWaypoint() {
        super(MissionItemType.SPLINE_WAYPOINT);
    }

    public SplineWaypoint(SplineWaypoint copy) {
        super(copy);
    }

    @Override
    public MissionItemImpl toMissionItemImpl(MissionImpl parent) {
        // The coordinate is passed as stored, null included.
        return new SplineWaypointImpl(parent, getCoordinate());
    }

    @Override
    public String toString() {
        return "SplineWaypoint{" + super.toString() + '}';
    }

    /**
     * Reads only the base fields, matching the inherited writeToParcel.
     */
    private SplineWaypoint(Parcel in) {
        super(in);
    }

    @Override
    public MissionItem clone() {
        // Copy constructor rather than Object.clone, so the clone has its own coordinate copy.
        return new SplineWaypoint(this);
    }

    public static final Parcelable.Creator<SplineWaypoint> CREATOR = new Parcelable.Creator<SplineWaypoint>() {
        @Override
        public SplineWaypoint createFromParcel(Parcel source) {
            return new SplineWaypoint(source);
        }

        @Override
        public SplineWaypoint[] newArray(int size) {
            return new SplineWaypoint[size];
        }
    };
}
