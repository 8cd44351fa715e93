// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.enums;

/** MAV_MODE_FLAG: bits of HEARTBEAT.base_mode / SET_MODE.base_mode. */
public final class MAV_MODE_FLAG {
    private MAV_MODE_FLAG() {
    }

    public static final int MAV_MODE_FLAG_CUSTOM_MODE_ENABLED = 1;
    public static final int MAV_MODE_FLAG_TEST_ENABLED = 2;
    public static final int MAV_MODE_FLAG_AUTO_ENABLED = 4;
    public static final int MAV_MODE_FLAG_GUIDED_ENABLED = 8;
    public static final int MAV_MODE_FLAG_STABILIZE_ENABLED = 16;
    public static final int MAV_MODE_FLAG_HIL_ENABLED = 32;
    public static final int MAV_MODE_FLAG_MANUAL_INPUT_ENABLED = 64;
    public static final int MAV_MODE_FLAG_SAFETY_ARMED = 128;
}
