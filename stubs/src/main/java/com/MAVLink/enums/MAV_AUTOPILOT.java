// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.enums;

/** MAV_AUTOPILOT: autopilot in HEARTBEAT.autopilot (subset; a GCS heartbeat sends INVALID). */
public final class MAV_AUTOPILOT {
    private MAV_AUTOPILOT() {
    }

    public static final int MAV_AUTOPILOT_GENERIC = 0;
    public static final int MAV_AUTOPILOT_ARDUPILOTMEGA = 3;
    public static final int MAV_AUTOPILOT_INVALID = 8;
    public static final int MAV_AUTOPILOT_PX4 = 12;
}
