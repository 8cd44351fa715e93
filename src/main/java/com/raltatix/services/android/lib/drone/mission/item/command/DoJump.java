/*
 * Holds the target item number and repeat count of a jump mission item and passes both to
 * DoJumpImpl. Both start at 1, and the copy constructor, equals, hashCode and the Parcel format
 * handle the pair together. The values are written as type ordinal, waypoint, repeatCount and read
 * back in exactly that order.
 */
package com.raltatix.services.android.lib.drone.mission.item.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;
import org.britevel.services.android.impl.core.mission.command.DoJumpImpl;

/**
 * Jump back to mission item number waypoint, repeatCount times; -1 repeats indefinitely.
 */
public class DoJump extends MissionItem implements Parcelable {

    /**
     * Neither field is range-checked here; whatever is set, including -1 for repeatCount, is
     * passed to DoJumpImpl unchanged.
     */
    private int waypoint = 1;
    private int repeatCount = 1;

    public DoJump() {
        super(MissionItemType.DO_JUMP);
    }

    public DoJump(DoJump copy) {
        this();
        this.waypoint = copy.waypoint;
        this.repeatCount = copy.repeatCount;
    }

    public int getWaypoint() {
        return waypoint;
    }

    public void setWaypoint(int waypoint) {
        this.waypoint = waypoint;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    @Override
    public MissionItemImpl toMissionItemImpl(MissionImpl parent) {
        return new DoJumpImpl(parent, waypoint, repeatCount);
    }

    @Override
    public String toString() {
        return "DoJump{waypoint=" + waypoint + ", repeatCount=" + repeatCount + ", " + super.toString() + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DoJump)) return false;
        if (!super.equals(o)) return false;
        DoJump that = (DoJump) o;
        return waypoint == that.waypoint
                && repeatCount == that.repeatCount;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The ints feed the hash directly: for waypoint 2 and repeatCount 3 the result is (31 *
        // typeHash + 2) * 31 + 3.
        result = 31 * result + waypoint;
        result = 31 * result + repeatCount;
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.waypoint);
        dest.writeInt(this.repeatCount);
    }

    private DoJump(Parcel in) {
        super(in);
        // Reads waypoint before repeatCount to mirror writeToParcel. Both are ints, so swapping
        // these two reads would silently exchange the values.
        this.waypoint = in.readInt();
        this.repeatCount = in.readInt();
    }

    @Override
    public MissionItem clone() {
        return new DoJump(this);
    }

    public static final Parcelable.Creator<DoJump> CREATOR = new Parcelable.Creator<DoJump>() {
        @Override
        public DoJump createFromParcel(Parcel source) {
            return new DoJump(source);
        }

        @Override
        public DoJump[] newArray(int size) {
            return new DoJump[size];
        }
    };
}
