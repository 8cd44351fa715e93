/*
 * Holds a target speed for a change-speed mission item and hands it to ChangeSpeedImpl when the
 * mission is built. New items start at 5 and copies are made field by field. Equality and hashing
 * cover the type and the speed. Parcels carry the type ordinal first, then the speed as a double.
 */
package com.raltatix.services.android.lib.drone.mission.item.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;
import org.britevel.services.android.impl.core.mission.command.ChangeSpeedImpl;

/**
 * Change the ground speed to speed (m/s).
 */
public class ChangeSpeed extends MissionItem implements Parcelable {

    /**
     * Default used by newInstance and the no-argument constructor. The copy and Parcel
     * constructors run this same initializer and then overwrite it.
     */
    private double speed = 5;

    public ChangeSpeed() {
        super(MissionItemType.CHANGE_SPEED);
    }

    public ChangeSpeed(ChangeSpeed copy) {
        this();
        // Only speed needs copying, because this() already set the type.
        this.speed = copy.speed;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    @Override
    public MissionItemImpl toMissionItemImpl(MissionImpl parent) {
        return new ChangeSpeedImpl(parent, speed);
    }

    @Override
    public String toString() {
        return "ChangeSpeed{speed=" + speed + ", " + super.toString() + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChangeSpeed)) return false;
        if (!super.equals(o)) return false;
        ChangeSpeed that = (ChangeSpeed) o;
        return Double.compare(that.speed, speed) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(speed);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.speed);
    }

    private ChangeSpeed(Parcel in) {
        super(in);
        // Must read exactly what writeToParcel wrote after the type, in the same order; a missing
        // or extra read shifts every later value in the parcel.
        this.speed = in.readDouble();
    }

    @Override
    public MissionItem clone() {
        return new ChangeSpeed(this);
    }

    public static final Parcelable.Creator<ChangeSpeed> CREATOR = new Parcelable.Creator<ChangeSpeed>() {
        @Override
        public ChangeSpeed createFromParcel(Parcel source) {
            return new ChangeSpeed(source);
        }

        @Override
        public ChangeSpeed[] newArray(int size) {
            return new ChangeSpeed[size];
        }
    };
}
