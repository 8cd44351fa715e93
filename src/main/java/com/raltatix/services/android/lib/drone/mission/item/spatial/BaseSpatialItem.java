/*
 * Base for mission items that sit at one point, stored as a LatLongAlt that may be null. It
 * supplies the first point and altitude from that coordinate, and adds the coordinate to equals,
 * hashCode, toString and the Parcel after the base item's fields. Subclasses build from a type,
 * from another item through the copy constructor, or from a Parcel.
 */
package com.raltatix.services.android.lib.drone.mission.item.spatial;

import android.os.Parcel;

import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.coordinate.LatLongAlt;
import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;

/**
 * Mission item at a point; the altitude of its coordinate is relative to home, in meters.
 */
public abstract class BaseSpatialItem extends MissionItem {

    private LatLongAlt coordinate;

    protected BaseSpatialItem(MissionItemType type) {
        super(type);
    }

    /**
     * Takes the type from the source and gives this item its own LatLongAlt copy, so the two items
     * never share one; a null coordinate stays null.
     */
    protected BaseSpatialItem(BaseSpatialItem copy) {
        this(copy.getType());
        coordinate = copy.coordinate == null ? null : new LatLongAlt(copy.coordinate);
    }

    /**
     * Reads the coordinate after the base fields, mirroring writeToParcel.
     */
    protected BaseSpatialItem(Parcel in) {
        super(in);
        this.coordinate = in.readParcelable(LatLongAlt.class.getClassLoader());
    }

    public LatLongAlt getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(LatLongAlt coordinate) {
        this.coordinate = coordinate;
    }

    @Override
    public LatLong getFirstPoint() {
        // The coordinate is returned as a LatLong; null when none is set.
        return coordinate;
    }

    @Override
    public double getAltitude() {
        // Falls back to 0 when no coordinate is set.
        return coordinate == null ? 0 : coordinate.getAltitude();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseSpatialItem)) return false;
        if (!super.equals(o)) return false;
        BaseSpatialItem that = (BaseSpatialItem) o;
        // Null-safe comparison: two items without coordinates are equal here, and one null against
        // one set is not.
        return coordinate != null ? coordinate.equals(that.coordinate) : that.coordinate == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (coordinate != null ? coordinate.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BaseSpatialItem{coordinate=" + coordinate + ", " + super.toString() + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.coordinate, flags);
    }
}
