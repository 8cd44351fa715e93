/*
 * Holds a heading angle and an absolute-or-relative flag for a yaw mission item and passes both to
 * YawConditionImpl. Both start at their Java defaults, 0.0 and false, so a new item is absolute.
 * Copy, equality and hashing include the type, the angle and the flag. The Parcel carries the type
 * ordinal, then the angle as a double, then the flag as a byte.
 */
package com.raltatix.services.android.lib.drone.mission.item.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;
import org.britevel.services.android.impl.core.mission.command.YawConditionImpl;

/**
 * Turn to angle degrees, absolute (from north) or relative to the current heading.
 */
public class YawCondition extends MissionItem implements Parcelable {

    /**
     * No normalisation is done here; a value such as 370 or -90 is stored and sent as given.
     */
    private double angle;
    private boolean relative;

    public YawCondition() {
        super(MissionItemType.YAW_CONDITION);
    }

    public YawCondition(YawCondition copy) {
        this();
        this.angle = copy.angle;
        this.relative = copy.relative;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public boolean isRelative() {
        return relative;
    }

    public void setRelative(boolean relative) {
        this.relative = relative;
    }

    @Override
    public MissionItemImpl toMissionItemImpl(MissionImpl parent) {
        return new YawConditionImpl(parent, angle, relative);
    }

    @Override
    public String toString() {
        return "YawCondition{angle=" + angle + ", relative=" + relative + ", " + super.toString() + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof YawCondition)) return false;
        if (!super.equals(o)) return false;
        YawCondition that = (YawCondition) o;
        return Double.compare(that.angle, angle) == 0
                && relative == that.relative;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(angle);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // The flag adds 1 or 0 after the angle's folded bits, so items that differ only in
        // relative always hash apart.
        result = 31 * result + (relative ? 1 : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.angle);
        // Written as one byte, 1 or 0; the Parcel constructor treats any non-zero byte as true.
        dest.writeByte(this.relative ? (byte) 1 : (byte) 0);
    }

    private YawCondition(Parcel in) {
        super(in);
        // The angle is read before the flag byte, in the order writeToParcel wrote them.
        this.angle = in.readDouble();
        this.relative = in.readByte() != 0;
    }

    @Override
    public MissionItem clone() {
        return new YawCondition(this);
    }

    public static final Parcelable.Creator<YawCondition> CREATOR = new Parcelable.Creator<YawCondition>() {
        @Override
        public YawCondition createFromParcel(Parcel source) {
            return new YawCondition(source);
        }

        @Override
        public YawCondition[] newArray(int size) {
            return new YawCondition[size];
        }
    };
}
