package com.raltatix.android.client.apis;

import com.MAVLink.enums.MAV_CMD;
import com.raltatix.android.client.Drone;
import com.raltatix.services.android.lib.drone.property.LogEntry;
import com.raltatix.services.android.lib.drone.property.Parameters;
import com.raltatix.services.android.lib.drone.property.VehicleMode;
import com.raltatix.services.android.lib.model.AbstractCommandListener;
import com.raltatix.services.android.lib.model.SimpleCommandListener;

import org.britevel.services.android.impl.core.drone.MavLinkDrone;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Commands to the vehicle: flight mode, parameters, logs, motor and servo tests, calibration,
 * RTCM corrections and the serial number. One instance per Drone.
 */
public class VehicleApi {

    /** MAV_CMD_PREFLIGHT_CALIBRATION param5 value for the board level (accelerometer trim). */
    private static final int CALIBRATION_BOARD_LEVEL = 2;
    /** MAV_CMD_PREFLIGHT_CALIBRATION param5 value for the simple accelerometer calibration. */
    private static final int CALIBRATION_ACCEL_SIMPLE = 4;

    private static final Map<Drone, VehicleApi> apis = new WeakHashMap<>();

    private final MavLinkDrone drone;

    private VehicleApi(Drone drone) {
        this.drone = drone.getMavLinkDrone();
    }

    public static VehicleApi getApi(Drone drone) {
        synchronized (apis) {
            VehicleApi api = apis.get(drone);
            if (api == null) {
                api = new VehicleApi(drone);
                apis.put(drone, api);
            }
            return api;
        }
    }

    public void setVehicleMode(VehicleMode vehicleMode) {
        drone.setVehicleMode(vehicleMode);
    }

    /**
     * Sends RTCM correction bytes to the vehicle's GPS; onSuccess once queued, onError when the
     * vehicle is not connected.
     */
    public void sendRTCM(byte[] data, AbstractCommandListener listener) {
        drone.sendRtcm(data, listener);
    }

    public void writeParameters(Parameters parameters) {
        drone.writeParameters(parameters);
    }

    /**
     * Fetches all parameters; progress comes as PARAMETERS_REFRESH_STARTED, PARAMETERS_RECEIVED
     * and PARAMETERS_REFRESH_ENDED.
     */
    public void refreshParameters() {
        drone.refreshParameters();
    }

    /** Fetches the log list; progress comes as SendLogEntryEvent. */
    public void refreshLogEntries() {
        drone.refreshLogEntries();
    }

    /** Downloads one log to its save file; progress comes as SendLogEntryEvent. */
    public void downloadLogData(LogEntry logEntry) {
        drone.downloadLogData(logEntry);
    }

    /** Removes the vehicle's logs; progress comes as SendFtpEvent. */
    public void kCmdRemoveDirectory() {
        drone.removeLogs();
    }

    /**
     * MAV_CMD_DO_MOTOR_TEST: motor number (from 1), throttle in percent, timeout in seconds and
     * the motor count (0 tests the one motor).
     */
    public void motorTest(int motor, int throttle, int timeout, int motorCount) {
        drone.sendCommand(MAV_CMD.MAV_CMD_DO_MOTOR_TEST, motor, 0, throttle, timeout, motorCount, 0, 0, null);
    }

    public void startIMUCalibrationLevel(SimpleCommandListener listener) {
        drone.sendCommand(MAV_CMD.MAV_CMD_PREFLIGHT_CALIBRATION, 0, 0, 0, 0, CALIBRATION_BOARD_LEVEL, 0, 0, listener);
    }

    public void startIMUCalibrationAccel(SimpleCommandListener listener) {
        drone.sendCommand(MAV_CMD.MAV_CMD_PREFLIGHT_CALIBRATION, 0, 0, 0, 0, CALIBRATION_ACCEL_SIMPLE, 0, 0, listener);
    }

    /** MAV_CMD_PREFLIGHT_CALIBRATION with param2 = 1: the magnetometer. */
    public void startCompassCalibration(SimpleCommandListener listener) {
        drone.sendCommand(MAV_CMD.MAV_CMD_PREFLIGHT_CALIBRATION, 0, 1, 0, 0, 0, 0, 0, listener);
    }

    public void setServo(int channel, int pwm, AbstractCommandListener listener) {
        drone.sendCommand(MAV_CMD.MAV_CMD_DO_SET_SERVO, channel, pwm, 0, 0, 0, 0, 0, listener);
    }

    /**
     * Asks for AUTOPILOT_VERSION; its uid and uid2 are posted as NotificationUpdateUid2Event and
     * the listener (may be null) hears onSuccess.
     */
    public void readSN(AbstractCommandListener listener) {
        drone.readSerialNumber(listener);
    }
}
