// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.enums;

/** MAV_RESULT: outcome carried in COMMAND_ACK.result. */
public final class MAV_RESULT {
    private MAV_RESULT() {
    }

    public static final int MAV_RESULT_ACCEPTED = 0;
    public static final int MAV_RESULT_TEMPORARILY_REJECTED = 1;
    public static final int MAV_RESULT_DENIED = 2;
    public static final int MAV_RESULT_UNSUPPORTED = 3;
    public static final int MAV_RESULT_FAILED = 4;
    public static final int MAV_RESULT_IN_PROGRESS = 5;
    public static final int MAV_RESULT_CANCELLED = 6;
}
