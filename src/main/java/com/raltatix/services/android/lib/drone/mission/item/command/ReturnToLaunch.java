/*
 * A mission item with no settings that becomes a ReturnToLaunchImpl when the mission is built.
 * With no fields it relies on MissionItem for equality and hashing, which compare only the type.
 * Every ReturnToLaunch therefore equals every other, and clone returns a new, equal item. Only the
 * type ordinal is parceled.
 */
package com.raltatix.services.android.lib.drone.mission.item.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;
import org.britevel.services.android.impl.core.mission.command.ReturnToLaunchImpl;

/**
 * Return to the launch point.
 */
public class ReturnToLaunch extends MissionItem implements Parcelable {

    public ReturnToLaunch() {
        super(MissionItemType.RETURN_TO_LAUNCH);
    }

    /**
     * The argument goes unused, since this() already sets the only state.
     */
    public ReturnToLaunch(ReturnToLaunch copy) {
        this();
    }

    @Override
    public MissionItemImpl toMissionItemImpl(MissionImpl parent) {
        return new ReturnToLaunchImpl(parent);
    }

    @Override
    public String toString() {
        return "ReturnToLaunch{" + super.toString() + '}';
    }

    /**
     * Reads nothing after the type, matching the inherited writeToParcel, which writes only the
     * ordinal.
     */
    private ReturnToLaunch(Parcel in) {
        super(in);
    }

    @Override
    public MissionItem clone() {
        return new ReturnToLaunch(this);
    }

    public static final Parcelable.Creator<ReturnToLaunch> CREATOR = new Parcelable.Creator<ReturnToLaunch>() {
        @Override
        public ReturnToLaunch createFromParcel(Parcel source) {
            return new ReturnToLaunch(source);
        }

        @Override
        public ReturnToLaunch[] newArray(int size) {
            return new ReturnToLaunch[size];
        }
    };
}
