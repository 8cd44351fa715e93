/*
 * Holds the latest GPS readings as mutable fields that are set one at a time through setters, and
 * turns the numeric fix type into a short label. isValid tells whether a position has been set
 * yet, while gpsEph and satCount start at -1 until they are set. writeToParcel and the private
 * Parcel constructor move all seven fields in one fixed order, so the two must change together.
 */
package com.raltatix.services.android.lib.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.coordinate.LatLong;

/**
 * The vehicle's GPS state: position, altitude, fix type, satellites and hdop.
 */
public class Gps implements DroneAttribute {

    /**
     * These are the labels getFixStatus returns; any fix type without its own label maps to
     * LOCK_NONE.
     */
    private static final String LOCK_NONE = "NoFix";
    private static final String LOCK_2D = "2D";
    private static final String LOCK_3D = "3D";
    private static final String LOCK_3D_DGPS = "3D+DGPS";
    private static final String LOCK_3D_RTK_FLOAT = "RTKFLOAT";
    private static final String LOCK_3D_RTK_FIXED = "RTKFIXED";

    private LatLong position;
    private double altitude;
    /**
     * Stays at -1 until setGpsEph is called; satCount uses the same starting value until
     * setSatCount.
     */
    private double gpsEph = -1;
    private int satCount = -1;
    /**
     * Stays 0 until it is set, and getFixStatus reports 0 as "NoFix".
     */
    private int fixType;
    private EkfStatus ekfStatus;
    private boolean vehicleArmed;

    public Gps() {
    }

    /**
     * A position has been received.
     */
    public boolean isValid() {
        return position != null;
    }

    public LatLong getPosition() {
        return position;
    }

    public void setPosition(LatLong position) {
        this.position = position;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getGpsEph() {
        return gpsEph;
    }

    public void setGpsEph(double gpsEph) {
        this.gpsEph = gpsEph;
    }

    public int getSatellitesCount() {
        return satCount;
    }

    public void setSatCount(int satCount) {
        this.satCount = satCount;
    }

    public int getFixType() {
        return fixType;
    }

    public void setFixType(int fixType) {
        this.fixType = fixType;
    }

    /**
     * The fix type (GPS_FIX_TYPE of GPS_RAW_INT) as a label.
     */
    public String getFixStatus() {
        // Values 0 and 1, negatives and anything above 6 fall to default. For example, fixType 3
        // gives "3D" and 7 gives "NoFix".
        switch (fixType) {
            case 2:
                return LOCK_2D;
            case 3:
                return LOCK_3D;
            case 4:
                return LOCK_3D_DGPS;
            case 5:
                return LOCK_3D_RTK_FLOAT;
            case 6:
                return LOCK_3D_RTK_FIXED;
            default:
                return LOCK_NONE;
        }
    }

    public EkfStatus getEkfStatus() {
        return ekfStatus;
    }

    public void setEkfStatus(EkfStatus ekfStatus) {
        this.ekfStatus = ekfStatus;
    }

    public boolean isVehicleArmed() {
        return vehicleArmed;
    }

    public void setVehicleArmed(boolean vehicleArmed) {
        this.vehicleArmed = vehicleArmed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // position and ekfStatus may be null; writeParcelable records the null and readParcelable
        // returns null, so an unset Gps round-trips with isValid false.
        dest.writeParcelable(this.position, flags);
        dest.writeDouble(this.altitude);
        dest.writeDouble(this.gpsEph);
        dest.writeInt(this.satCount);
        dest.writeInt(this.fixType);
        dest.writeParcelable(this.ekfStatus, flags);
        // The boolean is written as one byte, 1 for true; the reader treats any nonzero byte as
        // true.
        dest.writeByte(this.vehicleArmed ? (byte) 1 : (byte) 0);
    }

    private Gps(Parcel in) {
        // Reads must follow writeToParcel exactly: position, altitude, eph, satellites, fix type,
        // EKF status, armed.
        this.position = in.readParcelable(LatLong.class.getClassLoader());
        this.altitude = in.readDouble();
        this.gpsEph = in.readDouble();
        this.satCount = in.readInt();
        this.fixType = in.readInt();
        this.ekfStatus = in.readParcelable(EkfStatus.class.getClassLoader());
        this.vehicleArmed = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Gps> CREATOR = new Parcelable.Creator<Gps>() {
        @Override
        public Gps createFromParcel(Parcel source) {
            return new Gps(source);
        }

        @Override
        public Gps[] newArray(int size) {
            return new Gps[size];
        }
    };
}
