/*
 * String keys under one shared prefix for the attributes that Drone.getAttribute returns. Because
 * the keys are plain strings, a wrong key still compiles.
 */
package com.raltatix.services.android.lib.drone.attribute;

/**
 * Keys of the attributes that Drone.getAttribute returns.
 */
public class AttributeType {

    /**
     * AttributeEvent's actions use this prefix extended with ".event", so keys and actions never
     * collide.
     */
    private static final String PACKAGE_NAME = "com.raltatix.services.android.lib.attribute";

    public static final String ALTITUDE = PACKAGE_NAME + ".ALTITUDE";
    public static final String BATTERY = PACKAGE_NAME + ".BATTERY";
    public static final String CAMERA = PACKAGE_NAME + ".CAMERA";
    public static final String GPS = PACKAGE_NAME + ".GPS";
    public static final String HOME = PACKAGE_NAME + ".HOME";
    public static final String LOG_ENTRY = PACKAGE_NAME + ".LOG_ENTRY";
    public static final String PARAMETERS = PACKAGE_NAME + ".PARAMETERS";
    public static final String RETURN_TO_ME_STATE = PACKAGE_NAME + ".RETURN_TO_ME_STATE";
    public static final String SIGNAL = PACKAGE_NAME + ".SIGNAL";
    public static final String SPEED = PACKAGE_NAME + ".SPEED";
    public static final String STATE = PACKAGE_NAME + ".STATE";
    public static final String TYPE = PACKAGE_NAME + ".TYPE";

    /**
     * Holds constants only and is never instantiated.
     */
    private AttributeType() {
    }
}
