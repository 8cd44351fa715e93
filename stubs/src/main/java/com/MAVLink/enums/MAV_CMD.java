// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.enums;

/** MAV_CMD: the command ids used by the ground-station link (subset). */
public final class MAV_CMD {
    private MAV_CMD() {
    }

    public static final int MAV_CMD_NAV_WAYPOINT = 16;
    public static final int MAV_CMD_NAV_RETURN_TO_LAUNCH = 20;
    public static final int MAV_CMD_NAV_LAND = 21;
    public static final int MAV_CMD_NAV_TAKEOFF = 22;
    public static final int MAV_CMD_CONDITION_YAW = 115;
    public static final int MAV_CMD_DO_SET_MODE = 176;
    public static final int MAV_CMD_DO_JUMP = 177;
    public static final int MAV_CMD_DO_CHANGE_SPEED = 178;
    public static final int MAV_CMD_DO_SET_SERVO = 183;
    public static final int MAV_CMD_DO_SET_CAM_TRIGG_DIST = 206;
    public static final int MAV_CMD_DO_MOTOR_TEST = 209;
    public static final int MAV_CMD_PREFLIGHT_CALIBRATION = 241;
    public static final int MAV_CMD_PREFLIGHT_REBOOT_SHUTDOWN = 246;
    public static final int MAV_CMD_COMPONENT_ARM_DISARM = 400;
    public static final int MAV_CMD_REQUEST_AUTOPILOT_CAPABILITIES = 520;
}
