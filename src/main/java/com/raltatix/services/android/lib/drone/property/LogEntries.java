/*
 * Holds the vehicle's log list together with two pieces of request state: whether the list has
 * been asked for yet, and which log operation is running. All three cross Parcel in one order: the
 * list as typed LogEntry values, the flag as a byte and the operation as its enum constant name.
 */
package com.raltatix.services.android.lib.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

import org.britevel.services.android.impl.core.enums.ProfilesTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * The vehicle's list of dataflash logs and the log operation running now (execType).
 */
public class LogEntries implements DroneAttribute {

    /**
     * setLogEntries stores the caller's list itself in place of this one, so later changes to that
     * list show here.
     */
    private List<LogEntry> logEntries = new ArrayList<>();
    /**
     * True until the list has been requested from the vehicle once.
     */
    private boolean firstRequest = true;
    /**
     * Starts at NONE. writeToParcel calls name() on this field, so it must not be null when the
     * object is parcelled.
     */
    private ProfilesTypeEnum execType = ProfilesTypeEnum.NONE;

    public LogEntries() {
    }

    public List<LogEntry> getLogEntries() {
        return logEntries;
    }

    public void setLogEntries(List<LogEntry> logEntries) {
        this.logEntries = logEntries;
    }

    public boolean isFirstRequest() {
        return firstRequest;
    }

    public void setFirstRequest(boolean firstRequest) {
        this.firstRequest = firstRequest;
    }

    public ProfilesTypeEnum getExecType() {
        return execType;
    }

    public void setExecType(ProfilesTypeEnum execType) {
        this.execType = execType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.logEntries);
        dest.writeByte(this.firstRequest ? (byte) 1 : (byte) 0);
        dest.writeString(this.execType.name());
    }

    private LogEntries(Parcel in) {
        in.readTypedList(this.logEntries, LogEntry.CREATOR);
        this.firstRequest = in.readByte() != 0;
        // valueOf throws for a name the enum does not hold, so the writing and reading sides need
        // the same ProfilesTypeEnum constants.
        this.execType = ProfilesTypeEnum.valueOf(in.readString());
    }

    public static final Parcelable.Creator<LogEntries> CREATOR = new Parcelable.Creator<LogEntries>() {
        @Override
        public LogEntries createFromParcel(Parcel source) {
            return new LogEntries(source);
        }

        @Override
        public LogEntries[] newArray(int size) {
            return new LogEntries[size];
        }
    };
}
