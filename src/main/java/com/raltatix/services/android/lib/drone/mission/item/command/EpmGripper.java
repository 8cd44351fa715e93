/*
 * Holds one flag that chooses release or grab for a gripper mission item and passes it to
 * EpmGripperImpl. The flag takes part in copy, equality and hashing. In a Parcel it follows the
 * type ordinal as a single byte.
 */
package com.raltatix.services.android.lib.drone.mission.item.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;
import org.britevel.services.android.impl.core.mission.command.EpmGripperImpl;

/**
 * Release (or grab with release false) the payload held by the electro-permanent magnet gripper.
 */
public class EpmGripper extends MissionItem implements Parcelable {

    /**
     * Starts true, so a new item releases unless the editor sets it to false.
     */
    private boolean release = true;

    public EpmGripper() {
        super(MissionItemType.EPM_GRIPPER);
    }

    public EpmGripper(EpmGripper copy) {
        this();
        this.release = copy.release;
    }

    public boolean isRelease() {
        return release;
    }

    public void setRelease(boolean release) {
        this.release = release;
    }

    @Override
    public MissionItemImpl toMissionItemImpl(MissionImpl parent) {
        return new EpmGripperImpl(parent, release);
    }

    @Override
    public String toString() {
        return "EpmGripper{release=" + release + ", " + super.toString() + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EpmGripper)) return false;
        if (!super.equals(o)) return false;
        EpmGripper that = (EpmGripper) o;
        return release == that.release;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // True adds 1 and false adds 0 after the multiply by 31, so the two settings of the same
        // type always hash differently.
        result = 31 * result + (release ? 1 : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The flag is written as a byte, 1 for true and 0 for false, rather than as a boolean.
        dest.writeByte(this.release ? (byte) 1 : (byte) 0);
    }

    private EpmGripper(Parcel in) {
        super(in);
        // Any non-zero byte reads back as true, so only 0 restores false.
        this.release = in.readByte() != 0;
    }

    @Override
    public MissionItem clone() {
        return new EpmGripper(this);
    }

    public static final Parcelable.Creator<EpmGripper> CREATOR = new Parcelable.Creator<EpmGripper>() {
        @Override
        public EpmGripper createFromParcel(Parcel source) {
            return new EpmGripper(source);
        }

        @Override
        public EpmGripper[] newArray(int size) {
            return new EpmGripper[size];
        }
    };
}
