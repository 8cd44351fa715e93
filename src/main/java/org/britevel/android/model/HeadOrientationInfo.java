/*
 * A mutable holder for three ints: a value, a display name and a display icon id. It also declares
 * two string constants that name the GPS_FIX_ANGLE and AHRS_ORIENTATION parameters. The
 * constructor sets all three fields. Each field has a plain getter and setter, and no field is
 * checked or derived from another.
 */
package org.britevel.android.model;

public class HeadOrientationInfo {
    public static final String Parameter_Name_GPS_FIX_ANGLE = "GPS_FIX_ANGLE";
    public static final String Parameter_Name_AHRS_ORIENTATION = "AHRS_ORIENTATION";

    private int value;
    private int displayName;
    private int displayIconId;

    public HeadOrientationInfo(int value, int displayName, int displayIconId) {
        this.value = value;
        this.displayName = displayName;
        this.displayIconId = displayIconId;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getDisplayName() {
        return displayName;
    }

    public void setDisplayName(int displayName) {
        this.displayName = displayName;
    }

    public int getDisplayIconId() {
        return displayIconId;
    }

    public void setDisplayIconId(int displayIconId) {
        this.displayIconId = displayIconId;
    }
}
