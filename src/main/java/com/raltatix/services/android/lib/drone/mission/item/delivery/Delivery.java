/*
 * Adds a takeoff pitch to a spatial mission item and carries it through copying, equality, hashing
 * and parceling, handling the parent's state first in each. Subclasses choose the mission item
 * type through the protected constructor. The parcel constructor must read fields in the same
 * order that writeToParcel writes them.
 */
package com.raltatix.services.android.lib.drone.mission.item.delivery;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.spatial.BaseSpatialItem;

/**
 * Abstract base class for delivery mission items.
 */
public abstract class Delivery extends BaseSpatialItem implements Parcelable {

    private double takeoffPitch;

    /**
     * Leaves takeoffPitch at 0.0 until setTakeoffPitch is called.
     */
    protected Delivery(MissionItemType type) {
        super(type);
    }

    public Delivery(Delivery copy) {
        super(copy);
        this.takeoffPitch = copy.takeoffPitch;
    }

    public double getTakeoffPitch() {
        return takeoffPitch;
    }

    public void setTakeoffPitch(double takeoffPitch) {
        this.takeoffPitch = takeoffPitch;
    }


    @Override
    public String toString() {
        return "Delivery{" +
                ", takeoffPitch=" + takeoffPitch +
                ", " + super.toString() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Delivery)) return false;
        if (!super.equals(o)) return false;

        Delivery delivery = (Delivery) o;

        // Double.compare treats two NaN pitches as equal and treats 0.0 and -0.0 as different,
        // which keeps equals consistent with the bit-based hashCode below.
        if (Double.compare(delivery.takeoffPitch, takeoffPitch) != 0) return false;

        return super.equals(o);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(takeoffPitch);
        // Folds the 64-bit pattern of the pitch into 32 bits the same way Double.hashCode does,
        // then mixes it into the parent's hash.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.takeoffPitch);
    }

    protected Delivery(Parcel in) {
        super(in);
        // Read after the parent's fields because writeToParcel writes the pitch last; swapping
        // either order would shift every value read.
        this.takeoffPitch = in.readDouble();
    }
}
