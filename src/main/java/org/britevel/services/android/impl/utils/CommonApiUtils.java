package org.britevel.services.android.impl.utils;

import com.MAVLink.ardupilotmega.msg_ekf_status_report;
import com.raltatix.services.android.lib.drone.property.EkfStatus;
import com.raltatix.services.android.lib.drone.property.VehicleMode;

import org.britevel.services.android.impl.core.drone.variables.ApmModes;

/**
 * Turns autopilot-side values into the attribute types the app reads.
 */
public class CommonApiUtils {

    private CommonApiUtils() {
    }

    public static EkfStatus generateEkfStatus(msg_ekf_status_report ekf) {
        if (ekf == null) return null;
        return new EkfStatus(ekf.flags, ekf.velocity_variance, ekf.pos_horiz_variance,
                ekf.pos_vert_variance, ekf.compass_variance, ekf.terrain_alt_variance);
    }

    /**
     * The VehicleMode of a heartbeat's mode, or null for UNKNOWN.
     */
    public static VehicleMode getVehicleMode(ApmModes mode) {
        return mode == null ? null : mode.getVehicleMode();
    }
}
