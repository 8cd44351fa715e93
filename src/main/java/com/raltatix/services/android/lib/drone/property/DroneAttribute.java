package com.raltatix.services.android.lib.drone.property;

import android.os.Parcelable;

/**
 * A value the drone keeps and hands out through Drone.getAttribute.
 */
public interface DroneAttribute extends Parcelable {
}
