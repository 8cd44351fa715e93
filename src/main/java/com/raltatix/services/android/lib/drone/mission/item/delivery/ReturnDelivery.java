package com.raltatix.services.android.lib.drone.mission.item.delivery;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;
import com.raltatix.services.android.lib.drone.mission.item.spatial.BaseSpatialItem;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;
import org.britevel.services.android.impl.core.mission.delivery.ReturnDeliveryImpl;

/**
 * Spatial item that carries a takeoff pitch along with its coordinate.
 */
public class ReturnDelivery extends BaseSpatialItem implements Parcelable {

    private double takeoffPitch;

    public ReturnDelivery() {
        this(MissionItemType.RETURN_DELIVERY);
    }

    /**
     * Lets subclasses such as TempLandDelivery supply their own item type while sharing the pitch
     * handling.
     */
    protected ReturnDelivery(MissionItemType type) {
        super(type);
    }

    public ReturnDelivery(ReturnDelivery other) {
        super(other);
        this.takeoffPitch = other.takeoffPitch;
    }

    @Override
    public MissionItemImpl toMissionItemImpl(MissionImpl parent) {
        return new ReturnDeliveryImpl(parent, getCoordinate(), getTakeoffPitch());
    }

    public double getTakeoffPitch() {
        return takeoffPitch;
    }

    public void setTakeoffPitch(double takeoffPitch) {
        this.takeoffPitch = takeoffPitch;
    }

    @Override
    public String toString() {
        return "ReturnDelivery{" +
                ", takeoffPitch=" + takeoffPitch + ", " +
                super.toString() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReturnDelivery)) return false;
        if (!super.equals(o)) return false;

        ReturnDelivery returnDelivery = (ReturnDelivery) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which == does
        // not.
        if (Double.compare(returnDelivery.takeoffPitch, takeoffPitch) != 0) return false;

        return super.equals(o);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;
        // Hashes the bit pattern, so values that are equal under Double.compare also hash alike.
        temp = Double.doubleToLongBits(takeoffPitch);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass fields. The Parcel constructor reads in the same order.
        dest.writeDouble(this.takeoffPitch);
    }

    /**
     * Protected so TempLandDelivery can reuse it for its own parcel.
     */
    protected ReturnDelivery(Parcel in) {
        super(in);
        this.takeoffPitch = in.readDouble();
    }

    @Override
    public MissionItem clone() {
        return new ReturnDelivery(this);
    }

    public static final Parcelable.Creator<ReturnDelivery> CREATOR = new Parcelable.Creator<ReturnDelivery>() {
        public ReturnDelivery createFromParcel(Parcel source) {
            return new ReturnDelivery(source);
        }

        public ReturnDelivery[] newArray(int size) {
            return new ReturnDelivery[size];
        }
    };
}
