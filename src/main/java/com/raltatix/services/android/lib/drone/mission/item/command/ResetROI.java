/*
 * A mission item with no settings of its own that turns into a ResetROIImpl. It has no fields, so
 * it keeps the type-only equals and hashCode of MissionItem, and any two ResetROI items are equal.
 * Its Parcel holds just the type ordinal.
 */
package com.raltatix.services.android.lib.drone.mission.item.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;
import org.britevel.services.android.impl.core.mission.command.ResetROIImpl;

/**
 * Stop pointing at a region of interest.
 */
public class ResetROI extends MissionItem implements Parcelable {

    public ResetROI() {
        super(MissionItemType.RESET_ROI);
    }

    /**
     * The argument is not read: there is nothing beyond the type to copy, and this() sets that.
     */
    public ResetROI(ResetROI copy) {
        this();
    }

    @Override
    public MissionItemImpl toMissionItemImpl(MissionImpl parent) {
        return new ResetROIImpl(parent);
    }

    @Override
    public String toString() {
        return "ResetROI{" + super.toString() + '}';
    }

    private ResetROI(Parcel in) {
        super(in);
    }

    @Override
    public MissionItem clone() {
        return new ResetROI(this);
    }

    public static final Parcelable.Creator<ResetROI> CREATOR = new Parcelable.Creator<ResetROI>() {
        @Override
        public ResetROI createFromParcel(Parcel source) {
            return new ResetROI(source);
        }

        @Override
        public ResetROI[] newArray(int size) {
            return new ResetROI[size];
        }
    };
}
