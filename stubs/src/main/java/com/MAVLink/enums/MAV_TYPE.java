// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.enums;

/** MAV_TYPE: vehicle type in HEARTBEAT.type (subset). */
public final class MAV_TYPE {
    private MAV_TYPE() {
    }

    public static final int MAV_TYPE_GENERIC = 0;
    public static final int MAV_TYPE_FIXED_WING = 1;
    public static final int MAV_TYPE_QUADROTOR = 2;
    public static final int MAV_TYPE_COAXIAL = 3;
    public static final int MAV_TYPE_HELICOPTER = 4;
    public static final int MAV_TYPE_ANTENNA_TRACKER = 5;
    public static final int MAV_TYPE_GCS = 6;
    public static final int MAV_TYPE_GROUND_ROVER = 10;
    public static final int MAV_TYPE_SURFACE_BOAT = 11;
    public static final int MAV_TYPE_SUBMARINE = 12;
    public static final int MAV_TYPE_HEXAROTOR = 13;
    public static final int MAV_TYPE_OCTOROTOR = 14;
    public static final int MAV_TYPE_TRICOPTER = 15;
}
