package org.britevel.services.android.impl.core.drone.variables;

import com.raltatix.services.android.lib.drone.property.Type;

/**
 * ArduPilot flight modes per vehicle family: the custom_mode number the heartbeat carries, a name
 * and the family (Type.TYPE_PLANE, TYPE_COPTER or TYPE_ROVER).
 */
public enum ApmModes {

    FIXED_WING_MANUAL(0, "Manual", Type.TYPE_PLANE),
    FIXED_WING_CIRCLE(1, "Circle", Type.TYPE_PLANE),
    FIXED_WING_STABILIZE(2, "Stabilize", Type.TYPE_PLANE),
    FIXED_WING_TRAINING(3, "Training", Type.TYPE_PLANE),
    FIXED_WING_ACRO(4, "Acro", Type.TYPE_PLANE),
    FIXED_WING_FLY_BY_WIRE_A(5, "FBW A", Type.TYPE_PLANE),
    FIXED_WING_FLY_BY_WIRE_B(6, "FBW B", Type.TYPE_PLANE),
    FIXED_WING_CRUISE(7, "Cruise", Type.TYPE_PLANE),
    FIXED_WING_AUTOTUNE(8, "Autotune", Type.TYPE_PLANE),
    FIXED_WING_AUTO(10, "Auto", Type.TYPE_PLANE),
    FIXED_WING_RTL(11, "RTL", Type.TYPE_PLANE),
    FIXED_WING_LOITER(12, "Loiter", Type.TYPE_PLANE),
    FIXED_WING_TAKEOFF(13, "Takeoff", Type.TYPE_PLANE),
    FIXED_WING_AVOID_ADSB(14, "Avoid ADSB", Type.TYPE_PLANE),
    FIXED_WING_GUIDED(15, "Guided", Type.TYPE_PLANE),
    FIXED_WING_QSTABILIZE(17, "QStabilize", Type.TYPE_PLANE),
    FIXED_WING_QHOVER(18, "QHover", Type.TYPE_PLANE),
    FIXED_WING_QLOITER(19, "QLoiter", Type.TYPE_PLANE),
    FIXED_WING_QLAND(20, "QLand", Type.TYPE_PLANE),
    FIXED_WING_QRTL(21, "QRTL", Type.TYPE_PLANE),
    FIXED_WING_QAUTOTUNE(22, "QAutotune", Type.TYPE_PLANE),
    FIXED_WING_QACRO(23, "QAcro", Type.TYPE_PLANE),
    FIXED_WING_THERMAL(24, "Thermal", Type.TYPE_PLANE),

    ROTOR_STABILIZE(0, "Stabilize", Type.TYPE_COPTER),
    ROTOR_ACRO(1, "Acro", Type.TYPE_COPTER),
    ROTOR_ALT_HOLD(2, "Alt Hold", Type.TYPE_COPTER),
    ROTOR_AUTO(3, "Auto", Type.TYPE_COPTER),
    ROTOR_GUIDED(4, "Guided", Type.TYPE_COPTER),
    ROTOR_LOITER(5, "Loiter", Type.TYPE_COPTER),
    ROTOR_RTL(6, "RTL", Type.TYPE_COPTER),
    ROTOR_CIRCLE(7, "Circle", Type.TYPE_COPTER),
    ROTOR_LAND(9, "Land", Type.TYPE_COPTER),
    ROTOR_DRIFT(11, "Drift", Type.TYPE_COPTER),
    ROTOR_SPORT(13, "Sport", Type.TYPE_COPTER),
    ROTOR_FLIP(14, "Flip", Type.TYPE_COPTER),
    ROTOR_AUTOTUNE(15, "Autotune", Type.TYPE_COPTER),
    ROTOR_POSHOLD(16, "PosHold", Type.TYPE_COPTER),
    ROTOR_BRAKE(17, "Brake", Type.TYPE_COPTER),
    ROTOR_THROW(18, "Throw", Type.TYPE_COPTER),
    ROTOR_AVOID_ADSB(19, "Avoid ADSB", Type.TYPE_COPTER),
    ROTOR_GUIDED_NOGPS(20, "Guided NoGPS", Type.TYPE_COPTER),
    ROTOR_SMART_RTL(21, "Smart RTL", Type.TYPE_COPTER),
    ROTOR_FLOWHOLD(22, "FlowHold", Type.TYPE_COPTER),
    ROTOR_FOLLOW(23, "Follow", Type.TYPE_COPTER),
    ROTOR_ZIGZAG(24, "ZigZag", Type.TYPE_COPTER),

    ROVER_MANUAL(0, "Manual", Type.TYPE_ROVER),
    ROVER_ACRO(1, "Acro", Type.TYPE_ROVER),
    ROVER_LEARNING(2, "Learning", Type.TYPE_ROVER),
    ROVER_STEERING(3, "Steering", Type.TYPE_ROVER),
    ROVER_HOLD(4, "Hold", Type.TYPE_ROVER),
    ROVER_LOITER(5, "Loiter", Type.TYPE_ROVER),
    ROVER_FOLLOW(6, "Follow", Type.TYPE_ROVER),
    ROVER_SIMPLE(7, "Simple", Type.TYPE_ROVER),
    ROVER_AUTO(10, "Auto", Type.TYPE_ROVER),
    ROVER_RTL(11, "RTL", Type.TYPE_ROVER),
    ROVER_SMART_RTL(12, "Smart RTL", Type.TYPE_ROVER),
    ROVER_GUIDED(15, "Guided", Type.TYPE_ROVER),
    ROVER_INITIALIZING(16, "Initializing", Type.TYPE_ROVER),

    UNKNOWN(-1, "Unknown", Type.TYPE_UNKNOWN);

    private final long number;
    private final String name;
    private final int type;

    ApmModes(long number, String name, int type) {
        this.number = number;
        this.name = name;
        this.type = type;
    }

    public long getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /**
     * The mode a heartbeat reports: its custom_mode read in the family of its MAV_TYPE; UNKNOWN
     * when either is null or the pair names no mode.
     */
    public static ApmModes getMode(Long customMode, Short mavType) {
        if (customMode == null || mavType == null) return UNKNOWN;
        final int family = getFamily(mavType);
        for (ApmModes mode : values()) {
            if (mode.type == family && mode.number == customMode) return mode;
        }
        return UNKNOWN;
    }

    /** MAV_TYPE to Type.TYPE_PLANE, TYPE_COPTER or TYPE_ROVER (TYPE_UNKNOWN otherwise). */
    public static int getFamily(int mavType) {
        switch (mavType) {
            case 1: // fixed wing
            case 19: case 20: case 21: case 22: case 23: case 24: case 25: // VTOL types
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
