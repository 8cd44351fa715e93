/*
 * Holds an auxiliary servo choice and a PWM value for a mission item. The editor keeps channelPlus
 * as a small index, getChannel adds 8 to it, and toMissionItemImpl passes that output number to
 * SetServoImpl in place of channelPlus. checkForData pulls both values back into the ranges the
 * editor wheels show. Copy, equality, hashing and the Parcel format all work on channelPlus and
 * pwm, parceled as type ordinal, then channelPlus, then pwm.
 */
package com.raltatix.services.android.lib.drone.mission.item.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;
import org.britevel.services.android.impl.core.mission.command.SetServoImpl;

/**
 * Set an auxiliary servo output to pwm. channelPlus 1..4 picks servo outputs 9..12.
 */
public class SetServo extends MissionItem implements Parcelable {

    private int channelPlus = 1;
    /**
     * Starts at 1500, the middle of the 1000..2000 range that checkForData enforces.
     */
    private int pwm = 1500;

    public SetServo() {
        super(MissionItemType.SET_SERVO);
    }

    public SetServo(SetServo copy) {
        this();
        this.channelPlus = copy.channelPlus;
        this.pwm = copy.pwm;
    }

    public int getChannelPlus() {
        return channelPlus;
    }

    public void setChannelPlus(int channelPlus) {
        this.channelPlus = channelPlus;
    }

    public int getPwm() {
        return pwm;
    }

    public void setPwm(int pwm) {
        this.pwm = pwm;
    }

    /**
     * The servo output number: channelPlus + 8.
     */
    public int getChannel() {
        // For channelPlus 3 this gives 11. No range is applied, so an unchecked 7 gives 15.
        return channelPlus + 8;
    }

    /**
     * Brings channelPlus into 1..4 and pwm into 1000..2000, so the editor wheels can show them.
     */
    public void checkForData() {
        // An out-of-range channel is reset to 1 rather than clamped, so 0 and 7 both become 1.
        if (channelPlus < 1 || channelPlus > 4) {
            channelPlus = 1;
        }
        // Clamps pwm: 2500 becomes 2000, 900 becomes 1000, and 1500 is left as is.
        pwm = Math.max(1000, Math.min(2000, pwm));
    }

    @Override
    public MissionItemImpl toMissionItemImpl(MissionImpl parent) {
        // Does not call checkForData, so the values go out as currently set; callers that want the
        // ranges enforced run checkForData first.
        return new SetServoImpl(parent, getChannel(), pwm);
    }

    @Override
    public String toString() {
        return "SetServo{channelPlus=" + channelPlus + ", pwm=" + pwm + ", " + super.toString() + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SetServo)) return false;
        if (!super.equals(o)) return false;
        SetServo that = (SetServo) o;
        return channelPlus == that.channelPlus
                && pwm == that.pwm;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + channelPlus;
        result = 31 * result + pwm;
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.channelPlus);
        dest.writeInt(this.pwm);
    }

    private SetServo(Parcel in) {
        super(in);
        this.channelPlus = in.readInt();
        this.pwm = in.readInt();
    }

    @Override
    public MissionItem clone() {
        return new SetServo(this);
    }

    public static final Parcelable.Creator<SetServo> CREATOR = new Parcelable.Creator<SetServo>() {
        @Override
        public SetServo createFromParcel(Parcel source) {
            return new SetServo(source);
        }

        @Override
        public SetServo[] newArray(int size) {
            return new SetServo[size];
        }
    };
}
