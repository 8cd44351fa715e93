/*
 * Lists flight modes per vehicle family, each with its numeric mode, its family constant from Type
 * and a display label. getFamily folds a MAV_TYPE into one of three families, and
 * getVehicleModePerDroneType uses that to pick the family's modes in declaration order. The same
 * number repeats across families: 0 is PLANE_MANUAL, COPTER_STABILIZE and ROVER_MANUAL. A mode
 * number alone therefore identifies a constant only together with its family.
 */
package com.raltatix.services.android.lib.drone.property;

import java.util.ArrayList;
import java.util.List;

/**
 * ArduPilot flight modes: the custom_mode number of the heartbeat, a label and the vehicle family
 * (Type.TYPE_PLANE, TYPE_COPTER or TYPE_ROVER) the number belongs to.
 */
public enum VehicleMode {

    /**
     * State parcels modes by constant name, so both sides of a Parcel need the same names. The
     * declaration order sets the order of getVehicleModePerDroneType's result.
     */
    PLANE_MANUAL(0, Type.TYPE_PLANE, "Manual"),
    PLANE_CIRCLE(1, Type.TYPE_PLANE, "Circle"),
    PLANE_STABILIZE(2, Type.TYPE_PLANE, "Stabilize"),
    PLANE_TRAINING(3, Type.TYPE_PLANE, "Training"),
    PLANE_ACRO(4, Type.TYPE_PLANE, "Acro"),
    PLANE_FLY_BY_WIRE_A(5, Type.TYPE_PLANE, "FBW A"),
    PLANE_FLY_BY_WIRE_B(6, Type.TYPE_PLANE, "FBW B"),
    PLANE_CRUISE(7, Type.TYPE_PLANE, "Cruise"),
    PLANE_AUTOTUNE(8, Type.TYPE_PLANE, "Autotune"),
    /**
     * Plane numbers skip 9 and 16, so a lookup by one of those numbers finds no constant here.
     */
    PLANE_AUTO(10, Type.TYPE_PLANE, "Auto"),
    PLANE_RTL(11, Type.TYPE_PLANE, "RTL"),
    PLANE_LOITER(12, Type.TYPE_PLANE, "Loiter"),
    PLANE_TAKEOFF(13, Type.TYPE_PLANE, "Takeoff"),
    PLANE_AVOID_ADSB(14, Type.TYPE_PLANE, "Avoid ADSB"),
    PLANE_GUIDED(15, Type.TYPE_PLANE, "Guided"),
    PLANE_QSTABILIZE(17, Type.TYPE_PLANE, "QuadPlane Stabilize"),
    PLANE_QHOVER(18, Type.TYPE_PLANE, "QuadPlane Hover"),
    PLANE_QLOITER(19, Type.TYPE_PLANE, "QuadPlane Loiter"),
    PLANE_QLAND(20, Type.TYPE_PLANE, "QuadPlane Land"),
    PLANE_QRTL(21, Type.TYPE_PLANE, "QuadPlane RTL"),
    PLANE_QAUTOTUNE(22, Type.TYPE_PLANE, "QuadPlane AutoTune"),
    PLANE_QACRO(23, Type.TYPE_PLANE, "QuadPlane Acro"),
    PLANE_THERMAL(24, Type.TYPE_PLANE, "Thermal"),

    COPTER_STABILIZE(0, Type.TYPE_COPTER, "Stabilize"),
    COPTER_ACRO(1, Type.TYPE_COPTER, "Acro"),
    COPTER_ALT_HOLD(2, Type.TYPE_COPTER, "Altitude Hold"),
    COPTER_AUTO(3, Type.TYPE_COPTER, "Auto"),
    COPTER_GUIDED(4, Type.TYPE_COPTER, "Guided"),
    COPTER_LOITER(5, Type.TYPE_COPTER, "Loiter"),
    COPTER_RTL(6, Type.TYPE_COPTER, "RTL"),
    COPTER_CIRCLE(7, Type.TYPE_COPTER, "Circle"),
    /**
     * Copter numbers skip 8, 10 and 12.
     */
    COPTER_LAND(9, Type.TYPE_COPTER, "Land"),
    COPTER_DRIFT(11, Type.TYPE_COPTER, "Drift"),
    COPTER_SPORT(13, Type.TYPE_COPTER, "Sport"),
    COPTER_FLIP(14, Type.TYPE_COPTER, "Flip"),
    COPTER_AUTOTUNE(15, Type.TYPE_COPTER, "Autotune"),
    COPTER_POSHOLD(16, Type.TYPE_COPTER, "Position Hold"),
    COPTER_BRAKE(17, Type.TYPE_COPTER, "Brake"),
    COPTER_THROW(18, Type.TYPE_COPTER, "Throw"),
    COPTER_AVOID_ADSB(19, Type.TYPE_COPTER, "Avoid ADSB"),
    COPTER_GUIDED_NOGPS(20, Type.TYPE_COPTER, "Guided No GPS"),
    COPTER_SMART_RTL(21, Type.TYPE_COPTER, "Smart RTL"),
    COPTER_FLOWHOLD(22, Type.TYPE_COPTER, "Flow Hold"),
    COPTER_FOLLOW(23, Type.TYPE_COPTER, "Follow"),
    COPTER_ZIGZAG(24, Type.TYPE_COPTER, "ZigZag"),

    ROVER_MANUAL(0, Type.TYPE_ROVER, "Manual"),
    ROVER_ACRO(1, Type.TYPE_ROVER, "Acro"),
    ROVER_LEARNING(2, Type.TYPE_ROVER, "Learning"),
    ROVER_STEERING(3, Type.TYPE_ROVER, "Steering"),
    ROVER_HOLD(4, Type.TYPE_ROVER, "Hold"),
    ROVER_LOITER(5, Type.TYPE_ROVER, "Loiter"),
    ROVER_FOLLOW(6, Type.TYPE_ROVER, "Follow"),
    ROVER_SIMPLE(7, Type.TYPE_ROVER, "Simple"),
    /**
     * Rover numbers skip 8, 9, 13 and 14.
     */
    ROVER_AUTO(10, Type.TYPE_ROVER, "Auto"),
    ROVER_RTL(11, Type.TYPE_ROVER, "RTL"),
    ROVER_SMART_RTL(12, Type.TYPE_ROVER, "Smart RTL"),
    ROVER_GUIDED(15, Type.TYPE_ROVER, "Guided"),
    ROVER_INITIALIZING(16, Type.TYPE_ROVER, "Initializing");

    private final int mode;
    private final int droneType;
    private final String label;

    VehicleMode(int mode, int droneType, String label) {
        this.mode = mode;
        this.droneType = droneType;
        this.label = label;
    }

    public int getMode() {
        return mode;
    }

    public int getDroneType() {
        return droneType;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The modes of the family that a MAV_TYPE belongs to; empty for an unknown type.
     */
    public static List<VehicleMode> getVehicleModePerDroneType(int droneType) {
        // An unknown MAV_TYPE gives TYPE_UNKNOWN (-1), which no constant carries, so the returned
        // list is empty rather than null.
        final int family = getFamily(droneType);
        final List<VehicleMode> modes = new ArrayList<>();
        // Scans every constant on each call. For example, MAV_TYPE 13 maps to TYPE_COPTER and
        // yields the 22 copter modes from COPTER_STABILIZE to COPTER_ZIGZAG.
        for (VehicleMode vehicleMode : values()) {
            if (vehicleMode.droneType == family) {
                modes.add(vehicleMode);
            }
        }
        return modes;
    }

    /**
     * Maps a MAV_TYPE to Type.TYPE_PLANE, TYPE_COPTER or TYPE_ROVER (TYPE_UNKNOWN otherwise).
     */
    public static int getFamily(int mavType) {
        // Only the listed numbers map to a family; any other value, including negatives, gives
        // TYPE_UNKNOWN. Case 11 shares the rover mode set.
        switch (mavType) {
            case 1: // fixed wing
            case 19: // VTOL types
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                return Type.TYPE_PLANE;
            case 2: // quadrotor
            case 3: // coaxial
            case 4: // helicopter
            case 13: // hexarotor
            case 14: // octorotor
            case 15: // tricopter
            case 29: // dodecarotor
                return Type.TYPE_COPTER;
            case 10: // ground rover
            case 11: // surface boat
                return Type.TYPE_ROVER;
            default:
                return Type.TYPE_UNKNOWN;
        }
    }
}
