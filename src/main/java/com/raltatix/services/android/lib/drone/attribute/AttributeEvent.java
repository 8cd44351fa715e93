/*
 * String constants that name the broadcast actions sent when the drone's attributes change, plus
 * two int extras carried by PARAMETERS_RECEIVED. Each action is a shared prefix followed by its
 * own suffix. The private constructor leaves the class as a holder of constants only.
 */
package com.raltatix.services.android.lib.drone.attribute;

/**
 * Actions of the attribute events the drone sends as local broadcasts, and their extras.
 */
public class AttributeEvent {

    /**
     * The prefix extends AttributeType's with ".event", so no action string equals an attribute
     * key.
     */
    private static final String PACKAGE_NAME = "com.raltatix.services.android.lib.attribute.event";

    /**
     * Actions are matched as whole strings, so a receiver's IntentFilter needs the exact constant,
     * for example the prefix plus ".ALTITUDE_UPDATED".
     */
    public static final String ALTITUDE_UPDATED = PACKAGE_NAME + ".ALTITUDE_UPDATED";
    public static final String BATTERY_UPDATED = PACKAGE_NAME + ".BATTERY_UPDATED";
    public static final String GPS_COUNT = PACKAGE_NAME + ".GPS_COUNT";
    public static final String GPS_FIX = PACKAGE_NAME + ".GPS_FIX";
    public static final String GPS_POSITION = PACKAGE_NAME + ".GPS_POSITION";
    public static final String HOME_UPDATED = PACKAGE_NAME + ".HOME_UPDATED";
    public static final String PARAMETERS_RECEIVED = PACKAGE_NAME + ".PARAMETERS_RECEIVED";
    public static final String PARAMETERS_REFRESH_STARTED = PACKAGE_NAME + ".PARAMETERS_REFRESH_STARTED";
    public static final String PARAMETERS_REFRESH_ENDED = PACKAGE_NAME + ".PARAMETERS_REFRESH_ENDED";
    public static final String RETURN_TO_ME_STATE_UPDATE = PACKAGE_NAME + ".RETURN_TO_ME_STATE_UPDATE";
    public static final String SIGNAL_UPDATED = PACKAGE_NAME + ".SIGNAL_UPDATED";
    public static final String SPEED_UPDATED = PACKAGE_NAME + ".SPEED_UPDATED";
    public static final String STATE_ARMING = PACKAGE_NAME + ".STATE_ARMING";
    /**
     * Connection changes come as two separate actions, and a receiver that tracks the link has to
     * register both.
     */
    public static final String STATE_CONNECTED = PACKAGE_NAME + ".STATE_CONNECTED";
    public static final String STATE_DISCONNECTED = PACKAGE_NAME + ".STATE_DISCONNECTED";
    public static final String STATE_UPDATED = PACKAGE_NAME + ".STATE_UPDATED";
    public static final String STATE_VEHICLE_MODE = PACKAGE_NAME + ".STATE_VEHICLE_MODE";
    public static final String TYPE_UPDATED = PACKAGE_NAME + ".TYPE_UPDATED";

    /** Int extra of PARAMETERS_RECEIVED: index of the parameter just received. */
    public static final String EXTRA_PARAMETER_INDEX = PACKAGE_NAME + ".extra.PARAMETER_INDEX";
    /** Int extra of PARAMETERS_RECEIVED: total number of parameters on the vehicle. */
    public static final String EXTRA_PARAMETERS_COUNT = PACKAGE_NAME + ".extra.PARAMETERS_COUNT";

    private AttributeEvent() {
    }
}
