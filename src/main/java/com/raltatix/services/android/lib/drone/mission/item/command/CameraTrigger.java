/*
 * Holds the camera trigger distance for a mission item and converts it into a CameraTriggerImpl
 * for upload. It copies itself through the copy constructor and compares by type plus distance. It
 * writes itself to a Parcel as the type ordinal followed by the distance, which the private Parcel
 * constructor reads back in that order.
 */
package com.raltatix.services.android.lib.drone.mission.item.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;
import org.britevel.services.android.impl.core.mission.command.CameraTriggerImpl;

/**
 * Take a picture every triggerDistance meters; 0 stops triggering.
 */
public class CameraTrigger extends MissionItem implements Parcelable {

    /**
     * Defaults to 0, so a new item from the type spinner starts out with triggering stopped.
     */
    private double triggerDistance;

    public CameraTrigger() {
        super(MissionItemType.CAMERA_TRIGGER);
    }

    public CameraTrigger(CameraTrigger copy) {
        this();
        this.triggerDistance = copy.triggerDistance;
    }

    public double getTriggerDistance() {
        return triggerDistance;
    }

    public void setTriggerDistance(double triggerDistance) {
        this.triggerDistance = triggerDistance;
    }

    @Override
    public MissionItemImpl toMissionItemImpl(MissionImpl parent) {
        return new CameraTriggerImpl(parent, triggerDistance);
    }

    @Override
    public String toString() {
        return "CameraTrigger{triggerDistance=" + triggerDistance + ", " + super.toString() + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CameraTrigger)) return false;
        if (!super.equals(o)) return false;
        CameraTrigger that = (CameraTrigger) o;
        // Double.compare treats two NaN values as equal and 0.0 and -0.0 as different, which
        // matches the bit-based hash below.
        return Double.compare(that.triggerDistance, triggerDistance) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(triggerDistance);
        // Folds the 64 bits of the double into 32 by XOR of its two halves. A distance of 0.0 has
        // all bits clear, so it adds nothing and the result is 31 times the type's hash.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.triggerDistance);
    }

    private CameraTrigger(Parcel in) {
        super(in);
        this.triggerDistance = in.readDouble();
    }

    @Override
    public MissionItem clone() {
        return new CameraTrigger(this);
    }

    public static final Parcelable.Creator<CameraTrigger> CREATOR = new Parcelable.Creator<CameraTrigger>() {
        @Override
        public CameraTrigger createFromParcel(Parcel source) {
            return new CameraTrigger(source);
        }

        @Override
        public CameraTrigger[] newArray(int size) {
            return new CameraTrigger[size];
        }
    };
}
