/*
 * A delivery item of type RETURN_DELIVERY. It carries no fields of its own, so copying and
 * parceling go to Delivery. toMissionItemImpl passes the coordinate and takeoff pitch to
 * ReturnDeliveryImpl. The protected type constructor lets a subclass such as TempLandDelivery
 * reuse this class with a different item type.
 */
package com.raltatix.services.android.lib.drone.mission.item.delivery;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;
import org.britevel.services.android.impl.core.mission.delivery.ReturnDeliveryImpl;

public class ReturnDelivery extends Delivery implements Parcelable {

    public ReturnDelivery() {
        this(MissionItemType.RETURN_DELIVERY);
    }

    protected ReturnDelivery(MissionItemType type) {
        // Subclasses pass their own item type here instead of RETURN_DELIVERY.
        super(type);
    }

    public ReturnDelivery(ReturnDelivery other) {
        // All state is copied by Delivery's copy constructor.
        super(other);
    }

    @Override
    public MissionItemImpl toMissionItemImpl(MissionImpl parent) {
        return new ReturnDeliveryImpl(parent, getCoordinate(), getTakeoffPitch());
    }

    @Override
    public String toString() {
        return "ReturnDelivery{" +
                super.toString() +
                '}';
    }

    protected ReturnDelivery(Parcel in) {
        // It is protected so subclasses can reuse the Parcel reading that Delivery does.
        super(in);
    }

    @Override
    public MissionItem clone() {
        // Subclasses override clone, otherwise a copy would come back as a ReturnDelivery.
        return new ReturnDelivery(this);
    }

    /**
     * A subclass needs its own CREATOR, or unparceling would build this class instead of the
     * subclass.
     */
    public static final Parcelable.Creator<ReturnDelivery> CREATOR = new Parcelable.Creator<ReturnDelivery>() {
        public ReturnDelivery createFromParcel(Parcel source) {
            return new ReturnDelivery(source);
        }

        public ReturnDelivery[] newArray(int size) {
            return new ReturnDelivery[size];
        }
    };
}
