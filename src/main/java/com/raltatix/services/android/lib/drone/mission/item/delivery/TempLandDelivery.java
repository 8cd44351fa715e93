/*
 * A delivery item of type TEMP_LAND_DELIVERY. It reuses all of ReturnDelivery's state and Parcel
 * handling. It differs only in the item type it passes up and in building a TempLandDeliveryImpl
 * from the coordinate and takeoff pitch. clone and CREATOR are overridden so copies and unparceled
 * items stay this subclass.
 */
package com.raltatix.services.android.lib.drone.mission.item.delivery;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;
import org.britevel.services.android.impl.core.mission.delivery.TempLandDeliveryImpl;

public class TempLandDelivery extends ReturnDelivery {

	public TempLandDelivery() {
        // It uses ReturnDelivery's protected type constructor so the item is not created as
        // RETURN_DELIVERY.
        super(MissionItemType.TEMP_LAND_DELIVERY);
    }

	public TempLandDelivery(TempLandDelivery other) {
        // This goes through ReturnDelivery's copy constructor down to Delivery, which copies the
        // state.
        super(other);
    }

	@Override
	public MissionItemImpl toMissionItemImpl(MissionImpl parent) {
		return new TempLandDeliveryImpl(parent, getCoordinate(), getTakeoffPitch());
	}

    @Override
    public String toString() {
        return "TempLandDelivery{" + super.toString() + "}";
    }

    @Override
    public MissionItem clone() {
        // This overrides ReturnDelivery's clone, which would otherwise return the parent type.
        return new TempLandDelivery(this);
    }

    private TempLandDelivery(Parcel in) {
        // It is private because only CREATOR below builds items from a Parcel.
        super(in);
    }

	public static final Parcelable.Creator<TempLandDelivery> CREATOR = new Parcelable.Creator<TempLandDelivery>() {
		public TempLandDelivery createFromParcel(Parcel source) {
			return new TempLandDelivery(source);
		}

		public TempLandDelivery[] newArray(int size) {
			return new TempLandDelivery[size];
		}
	};
}
