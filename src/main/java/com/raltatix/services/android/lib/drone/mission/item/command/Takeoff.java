/*
 * Holds the climb altitude and pitch of a takeoff mission item and hands both to TakeoffImpl. New
 * items start at 10 and 0. Copy, equality and hashing cover both values along with the type. The
 * Parcel layout is the type ordinal, then takeoffAltitude, then takeoffPitch, and the private
 * Parcel constructor reads them back in that order.
 */
package com.raltatix.services.android.lib.drone.mission.item.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;
import org.britevel.services.android.impl.core.mission.command.TakeoffImpl;

/**
 * Take off, climbing to takeoffAltitude (meters) with the nose pitched takeoffPitch degrees.
 */
public class Takeoff extends MissionItem implements Parcelable {

    /**
     * The inherited getAltitude is not overridden and returns 0 for this item; the climb height is
     * read through getTakeoffAltitude.
     */
    private double takeoffAltitude = 10;
    private double takeoffPitch;

    public Takeoff() {
        super(MissionItemType.TAKEOFF);
    }

    public Takeoff(Takeoff copy) {
        this();
        this.takeoffAltitude = copy.takeoffAltitude;
        this.takeoffPitch = copy.takeoffPitch;
    }

    public double getTakeoffAltitude() {
        return takeoffAltitude;
    }

    public void setTakeoffAltitude(double takeoffAltitude) {
        this.takeoffAltitude = takeoffAltitude;
    }

    public double getTakeoffPitch() {
        return takeoffPitch;
    }

    public void setTakeoffPitch(double takeoffPitch) {
        this.takeoffPitch = takeoffPitch;
    }

    @Override
    public MissionItemImpl toMissionItemImpl(MissionImpl parent) {
        return new TakeoffImpl(parent, takeoffAltitude, takeoffPitch);
    }

    @Override
    public String toString() {
        return "Takeoff{takeoffAltitude=" + takeoffAltitude + ", takeoffPitch=" + takeoffPitch + ", " + super.toString() + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Takeoff)) return false;
        if (!super.equals(o)) return false;
        Takeoff that = (Takeoff) o;
        // Both doubles are compared with Double.compare, so NaN equals NaN and 0.0 differs from
        // -0.0, consistent with the doubleToLongBits hash.
        return Double.compare(that.takeoffAltitude, takeoffAltitude) == 0
                && Double.compare(that.takeoffPitch, takeoffPitch) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;
        // Each double is folded to 32 bits by XOR of its upper and lower halves before the
        // multiply-by-31 step. Altitude is mixed in before pitch, so swapping the two values
        // usually changes the hash.
        temp = Double.doubleToLongBits(takeoffAltitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(takeoffPitch);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.takeoffAltitude);
        dest.writeDouble(this.takeoffPitch);
    }

    private Takeoff(Parcel in) {
        super(in);
        // Altitude is read before pitch, matching writeToParcel. Both are doubles, so a swapped
        // order would not fail but would exchange the values.
        this.takeoffAltitude = in.readDouble();
        this.takeoffPitch = in.readDouble();
    }

    @Override
    public MissionItem clone() {
        return new Takeoff(this);
    }

    public static final Parcelable.Creator<Takeoff> CREATOR = new Parcelable.Creator<Takeoff>() {
        @Override
        public Takeoff createFromParcel(Parcel source) {
            return new Takeoff(source);
        }

        @Override
        public Takeoff[] newArray(int size) {
            return new Takeoff[size];
        }
    };
}
