package com.raltatix.services.android.lib.drone.mission.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.drone.mission.MissionItemType;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;

/**
 * Base of all mission items. Each item knows its type, copies itself (clone) and turns into the
 * MissionItemImpl that packs it into MAVLink mission items.
 */
public abstract class MissionItem implements Cloneable, Parcelable {

    /**
     * An item whose points are built from its settings (survey, fly track); copy takes the
     * built result back.
     */
    public interface ComplexItem<T> {
        void copy(T source);
    }

    private final MissionItemType type;

    protected MissionItem(MissionItemType type) {
        this.type = type;
    }

    /**
     * Reads the type written first by writeToParcel.
     */
    protected MissionItem(Parcel in) {
        this.type = MissionItemType.values()[in.readInt()];
    }

    public MissionItemType getType() {
        return type;
    }

    /**
     * The item's first point on the map, or null for items without one.
     */
    public LatLong getFirstPoint() {
        return null;
    }

    /**
     * The item's altitude in meters; 0 for items without one.
     */
    public double getAltitude() {
        return 0;
    }

    public abstract MissionItemImpl toMissionItemImpl(MissionImpl parent);

    @Override
    public abstract MissionItem clone();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MissionItem)) return false;
        return type == ((MissionItem) o).type;
    }

    @Override
    public int hashCode() {
        return type != null ? type.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "MissionItem{type=" + type + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type.ordinal());
    }
}
