package org.britevel.android.utils.prefs;

/**
 * What the map follows: the user's position, the drone, or nothing.
 */
public enum AutoPanMode {
    USER,
    DRONE,
    DISABLED
}
