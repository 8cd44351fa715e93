package org.britevel.services.android.impl.core.drone.variables;

import com.raltatix.services.android.lib.drone.property.VehicleMode;

/**
 * An ArduPilot flight mode as a heartbeat reports it: the custom_mode number read in the family
 * of the vehicle's MAV_TYPE. The modes themselves are VehicleMode's table.
 */
public final class ApmModes {

    public static final ApmModes UNKNOWN = new ApmModes(null);

    private final VehicleMode mode;

    private ApmModes(VehicleMode mode) {
        this.mode = mode;
    }

    /**
     * The VehicleMode of this mode, or null for UNKNOWN.
     */
    public VehicleMode getVehicleMode() {
        return mode;
    }

    /**
     * The mode a heartbeat reports; UNKNOWN when either value is null or the pair names no mode.
     */
    public static ApmModes getMode(Long customMode, Short mavType) {
        if (customMode == null || mavType == null) return UNKNOWN;
        final int family = getFamily(mavType);
        for (VehicleMode vehicleMode : VehicleMode.values()) {
            if (vehicleMode.getDroneType() == family && vehicleMode.getMode() == customMode) {
                return new ApmModes(vehicleMode);
            }
        }
        return UNKNOWN;
    }

    /** MAV_TYPE to Type.TYPE_PLANE, TYPE_COPTER or TYPE_ROVER (TYPE_UNKNOWN otherwise). */
    public static int getFamily(int mavType) {
        return VehicleMode.getFamily(mavType);
    }
}
