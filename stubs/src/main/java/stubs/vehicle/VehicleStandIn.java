// Stand-in (stubs/): the vehicle (an ArduPilot quadcopter autopilot) speaking MAVLink over loopback UDP.
package stubs.vehicle;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Parser;
import com.MAVLink.ardupilotmega.msg_ekf_status_report;
import com.MAVLink.common.msg_autopilot_version;
import com.MAVLink.common.msg_command_ack;
import com.MAVLink.common.msg_command_long;
import com.MAVLink.common.msg_global_position_int;
import com.MAVLink.common.msg_gps_raw_int;
import com.MAVLink.common.msg_gps_rtcm_data;
import com.MAVLink.common.msg_home_position;
import com.MAVLink.common.msg_log_data;
import com.MAVLink.common.msg_log_entry;
import com.MAVLink.common.msg_log_erase;
import com.MAVLink.common.msg_log_request_data;
import com.MAVLink.common.msg_log_request_list;
import com.MAVLink.common.msg_param_request_list;
import com.MAVLink.common.msg_param_request_read;
import com.MAVLink.common.msg_param_set;
import com.MAVLink.common.msg_param_value;
import com.MAVLink.common.msg_radio_status;
import com.MAVLink.common.msg_set_mode;
import com.MAVLink.common.msg_statustext;
import com.MAVLink.common.msg_sys_status;
import com.MAVLink.common.msg_vfr_hud;
import com.MAVLink.enums.MAV_AUTOPILOT;
import com.MAVLink.enums.MAV_CMD;
import com.MAVLink.enums.MAV_MODE_FLAG;
import com.MAVLink.enums.MAV_RESULT;
import com.MAVLink.enums.MAV_TYPE;
import com.MAVLink.minimal.msg_heartbeat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain MAVLink vehicle for the ground station to talk to. It sends its telemetry to host:port
 * (loopback only) from an ephemeral loopback port, and answers what the ground station sends:
 * SET_MODE and COMMAND_LONG (with COMMAND_ACK), GPS_RTCM_DATA (reassembled and kept), the
 * parameter protocol (a small real store), the log protocol (two logs with stored bytes) and
 * AUTOPILOT_VERSION.
 *
 * Run: java -cp <classes> stubs.vehicle.VehicleStandIn [host=127.0.0.1] [port=14550]
 */
public class VehicleStandIn {

    private static final int SYSID = 1;
    private static final int COMPID = 1;
    private static final int MAV_STATE_STANDBY = 3;
    private static final int MAV_STATE_ACTIVE = 4;
    private static final int TICK_MS = 250;
    private static final int LOG_CHUNK = 90;

    private final InetAddress targetAddress;
    private final int targetPort;
    private DatagramSocket socket;
    private Thread readThread;
    private Thread sendThread;
    private volatile boolean running;
    private int sequence;

    // What the vehicle reports.
    private double batteryVoltage = 12.6;
    private double batteryCurrent = 5.2;
    private int batteryRemaining = 87;
    private int fixType = 3;
    private int satellites = 12;
    private int eph = 120;
    private double latitude = 22.5431;
    private double longitude = 113.9345;
    private double altitudeMsl = 48.0;
    private double relativeAltitude = 0;
    private double groundSpeed;
    private double airSpeed;
    private double climbRate;
    private int rssi = 200;
    private int remrssi = 190;
    private int noise = 40;
    private int remnoise = 45;
    private double homeLatitude = 22.5431;
    private double homeLongitude = 113.9345;
    private double homeAltitude = 48.0;
    private int mode;
    private boolean armed;
    private long flightSwVersion = (4L << 24) | (3L << 16); // 4.3.0, release type 0 = dev
    private long uid = (20240101L << 32) + 42;
    private final short[] uid2 = new short[18];

    // The parameter store: name → {value, MAV_PARAM_TYPE}.
    private final LinkedHashMap<String, float[]> parameters = new LinkedHashMap<>();
    // The logs: id → bytes (ids from 1).
    private final LinkedHashMap<Integer, byte[]> logs = new LinkedHashMap<>();
    private int lastLogId;

    // What the vehicle received.
    private final ByteArrayOutputStream rtcmBytes = new ByteArrayOutputStream();
    private final Map<Integer, byte[]> rtcmFragments = new LinkedHashMap<>();
    private int rtcmSequence = -1;
    private int rtcmMessages;
    private int paramSetCount;
    private int gcsHeartbeats;
    private final List<Integer> commands = new ArrayList<>();

    public VehicleStandIn(String host, int port) throws IOException {
        this.targetAddress = InetAddress.getByName(host);
        if (!targetAddress.isLoopbackAddress()) {
            throw new IllegalArgumentException("The vehicle stand-in talks to loopback only, not " + host);
        }
        this.targetPort = port;
        parameters.put("SYSID_THISMAV", new float[] {1, 2});
        parameters.put("FRAME_CLASS", new float[] {1, 2});
        parameters.put("FRAME_TYPE", new float[] {1, 2});
        parameters.put("BATT_CAPACITY", new float[] {5200, 6});
        parameters.put("BATT_LOW_VOLT", new float[] {10.5f, 9});
        parameters.put("RTL_ALT", new float[] {1500, 6});
        parameters.put("WPNAV_SPEED", new float[] {500, 9});
        parameters.put("FENCE_ENABLE", new float[] {0, 2});
        parameters.put("SYSID_ACT", new float[] {0, 4});
        parameters.put("SYSID_CK", new float[] {0, 6});
        // What the vehicle-setup pages show and change.
        parameters.put("BATT_MONITOR", new float[] {4, 2});
        parameters.put("BATT_CRT_VOLT", new float[] {10.0f, 9});
        parameters.put("BATT_LOW_MAH", new float[] {1000, 6});
        parameters.put("BATT_CRT_MAH", new float[] {500, 6});
        parameters.put("FENCE_ALT_MAX", new float[] {100, 9});
        parameters.put("FENCE_RADIUS", new float[] {300, 9});
        for (int n = 9; n <= 12; n++) parameters.put("SERVO" + n + "_FUNCTION", new float[] {0, 4});
        parameters.put("ATC_RAT_RLL_P", new float[] {0.135f, 9});
        parameters.put("ATC_RAT_RLL_I", new float[] {0.135f, 9});
        parameters.put("ANGLE_MAX", new float[] {3000, 4});
        parameters.put("INS_GYRO_FILTER", new float[] {20, 4});
        parameters.put("INS_ACCEL_FILTER", new float[] {20, 4});
        parameters.put("RNGFND1_TYPE", new float[] {0, 2});
        parameters.put("RNGFND1_MAX_CM", new float[] {700, 4});
        parameters.put("ESC_CALIBRATION", new float[] {0, 2});
        logs.put(1, makeLog(1, 1000));
        logs.put(2, makeLog(2, 2500));
        lastLogId = 2;
    }

    private static byte[] makeLog(int id, int size) {
        final byte[] data = new byte[size];
        for (int i = 0; i < size; i++) data[i] = (byte) (i * 7 + id);
        return data;
    }

    public static void main(String[] args) throws Exception {
        final String host = args.length > 0 ? args[0] : "127.0.0.1";
        final int port = args.length > 1 ? Integer.parseInt(args[1]) : 14550;
        final VehicleStandIn vehicle = new VehicleStandIn(host, port);
        vehicle.start();
        Runtime.getRuntime().addShutdownHook(new Thread(vehicle::stop));
        System.out.println("Vehicle stand-in: MAVLink from 127.0.0.1:" + vehicle.getLocalPort()
                + " to " + host + ":" + port);
        while (true) Thread.sleep(60_000);
    }

    public synchronized void start() throws SocketException {
        if (running) return;
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        running = true;
        readThread = new Thread(this::readLoop, "vehicle-read");
        readThread.setDaemon(true);
        readThread.start();
        sendThread = new Thread(this::sendLoop, "vehicle-send");
        sendThread.setDaemon(true);
        sendThread.start();
    }

    public synchronized void stop() {
        running = false;
        if (socket != null) socket.close();
        if (readThread != null) readThread.interrupt();
        if (sendThread != null) sendThread.interrupt();
    }

    public int getLocalPort() {
        return socket == null ? -1 : socket.getLocalPort();
    }

    // ------------------------------------------------------------------ setters (what it reports)

    public synchronized void setBattery(double voltage, int remainingPercent) {
        batteryVoltage = voltage;
        batteryRemaining = remainingPercent;
    }

    public synchronized void setBatteryCurrent(double amps) {
        batteryCurrent = amps;
    }

    public synchronized void setGps(int fixType, int satellites) {
        this.fixType = fixType;
        this.satellites = satellites;
    }

    public synchronized void setPosition(double latitude, double longitude, double altitudeMsl, double relativeAltitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitudeMsl = altitudeMsl;
        this.relativeAltitude = relativeAltitude;
    }

    public synchronized void setSpeed(double groundSpeed, double airSpeed, double climbRate) {
        this.groundSpeed = groundSpeed;
        this.airSpeed = airSpeed;
        this.climbRate = climbRate;
    }

    public synchronized void setRssi(int rssi, int remrssi) {
        this.rssi = rssi;
        this.remrssi = remrssi;
    }

    public synchronized void setHome(double latitude, double longitude, double altitude) {
        homeLatitude = latitude;
        homeLongitude = longitude;
        homeAltitude = altitude;
    }

    public synchronized void setMode(int mode) {
        this.mode = mode;
    }

    public synchronized void setArmed(boolean armed) {
        this.armed = armed;
    }

    /** Sends one STATUSTEXT (severity 0 emergency .. 7 debug), as an autopilot reports a warning. */
    public void sendStatusText(int severity, String text) {
        msg_statustext m = new msg_statustext();
        m.severity = (short) severity;
        m.text = text;
        send(m);
    }

    /** uid and the 18 bytes of uid2 that AUTOPILOT_VERSION reports. */
    public synchronized void setUid(long uid, short[] uid2) {
        this.uid = uid;
        System.arraycopy(uid2, 0, this.uid2, 0, Math.min(uid2.length, this.uid2.length));
    }

    // ------------------------------------------------------------------ getters (what it received)

    public synchronized int getMode() {
        return mode;
    }

    public synchronized boolean isArmed() {
        return armed;
    }

    /** All RTCM bytes reassembled so far, in order. */
    public synchronized byte[] getRtcmBytes() {
        return rtcmBytes.toByteArray();
    }

    public synchronized int getRtcmSize() {
        return rtcmBytes.size();
    }

    /** Number of whole RTCM messages reassembled. */
    public synchronized int getRtcmMessageCount() {
        return rtcmMessages;
    }

    public synchronized int getParamSetCount() {
        return paramSetCount;
    }

    /** The stored value of a parameter, or null. */
    public synchronized Float getParameter(String name) {
        final float[] entry = parameters.get(name);
        return entry == null ? null : entry[0];
    }

    public synchronized int getGcsHeartbeatCount() {
        return gcsHeartbeats;
    }

    /** The COMMAND_LONG command ids received, in order. */
    public synchronized List<Integer> getCommands() {
        return new ArrayList<>(commands);
    }

    public synchronized int getLogCount() {
        return logs.size();
    }

    /** A new flight's log of the given size (ids go on from the highest there was). */
    public synchronized void addLog(int size) {
        int id = ++lastLogId;
        logs.put(id, makeLog(id, size));
    }

    /** The stored bytes of a log, or null once erased. */
    public synchronized byte[] getLog(int id) {
        return logs.get(id);
    }

    // ------------------------------------------------------------------ sending

    private void send(MAVLinkMessage message) {
        message.sysid = SYSID;
        message.compid = COMPID;
        final MAVLinkPacket packet = message.pack();
        final byte[] bytes;
        synchronized (this) {
            packet.seq = sequence;
            sequence = (sequence + 1) & 0xFF;
            bytes = packet.encodePacket();
        }
        try {
            socket.send(new DatagramPacket(bytes, bytes.length, targetAddress, targetPort));
        } catch (IOException e) {
            // Nobody listening yet, or stopped: a radio would drop the frame as well.
        }
    }

    private void sendLoop() {
        long tick = 0;
        while (running) {
            if (tick % 4 == 0) {
                send(heartbeat());
                send(homePosition());
                send(ekfStatus());
            }
            send(sysStatus());
            send(gpsRaw());
            send(globalPosition());
            send(vfrHud());
            send(radioStatus());
            tick++;
            try {
                Thread.sleep(TICK_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private synchronized msg_heartbeat heartbeat() {
        msg_heartbeat m = new msg_heartbeat();
        m.type = MAV_TYPE.MAV_TYPE_QUADROTOR;
        m.autopilot = MAV_AUTOPILOT.MAV_AUTOPILOT_ARDUPILOTMEGA;
        m.base_mode = (short) (MAV_MODE_FLAG.MAV_MODE_FLAG_CUSTOM_MODE_ENABLED
                | MAV_MODE_FLAG.MAV_MODE_FLAG_STABILIZE_ENABLED
                | (armed ? MAV_MODE_FLAG.MAV_MODE_FLAG_SAFETY_ARMED : 0));
        m.custom_mode = mode;
        m.system_status = (short) (armed ? MAV_STATE_ACTIVE : MAV_STATE_STANDBY);
        m.mavlink_version = 3;
        return m;
    }

    /**
     * Only voltage, current and remaining charge are filled. The sensor present, enabled and
     * health bitmasks stay zero, whereas ArduPilot fills them from its sensors.
     */
    private synchronized msg_sys_status sysStatus() {
        msg_sys_status m = new msg_sys_status();
        m.voltage_battery = (int) Math.round(batteryVoltage * 1000);
        m.current_battery = (short) Math.round(batteryCurrent * 100);
        m.battery_remaining = (byte) batteryRemaining;
        return m;
    }

    private synchronized msg_gps_raw_int gpsRaw() {
        msg_gps_raw_int m = new msg_gps_raw_int();
        m.time_usec = System.currentTimeMillis() * 1000;
        m.fix_type = (short) fixType;
        m.lat = (int) Math.round(latitude * 1e7);
        m.lon = (int) Math.round(longitude * 1e7);
        m.alt = (int) Math.round(altitudeMsl * 1000);
        // eph and epv stay at one fixed value whatever fix type or satellite count is set, whereas
        // ArduPilot passes on the receiver's own figures.
        m.eph = eph;
        m.epv = eph;
        m.vel = (int) Math.round(groundSpeed * 100);
        m.satellites_visible = (short) satellites;
        return m;
    }

    private synchronized msg_global_position_int globalPosition() {
        msg_global_position_int m = new msg_global_position_int();
        // time_boot_ms carries the wall clock cut to 32 bits rather than time since start, and vx,
        // vy and hdg stay zero, whereas ArduPilot sends time since boot, its velocity and its
        // heading.
        m.time_boot_ms = System.currentTimeMillis() & 0xFFFFFFFFL;
        m.lat = (int) Math.round(latitude * 1e7);
        m.lon = (int) Math.round(longitude * 1e7);
        m.alt = (int) Math.round(altitudeMsl * 1000);
        m.relative_alt = (int) Math.round(relativeAltitude * 1000);
        m.vz = (short) Math.round(-climbRate * 100);
        return m;
    }

    private synchronized msg_vfr_hud vfrHud() {
        msg_vfr_hud m = new msg_vfr_hud();
        m.airspeed = (float) airSpeed;
        m.groundspeed = (float) groundSpeed;
        m.alt = (float) altitudeMsl;
        m.climb = (float) climbRate;
        return m;
    }

    private synchronized msg_radio_status radioStatus() {
        msg_radio_status m = new msg_radio_status();
        m.rssi = (short) rssi;
        m.remrssi = (short) remrssi;
        m.noise = (short) noise;
        m.remnoise = (short) remnoise;
        m.txbuf = 100;
        return m;
    }

    private synchronized msg_home_position homePosition() {
        msg_home_position m = new msg_home_position();
        m.latitude = (int) Math.round(homeLatitude * 1e7);
        m.longitude = (int) Math.round(homeLongitude * 1e7);
        m.altitude = (int) Math.round(homeAltitude * 1000);
        m.q[0] = 1;
        return m;
    }

    /**
     * The same flags and variances are reported on every call, whatever fix, satellites or
     * position the setters gave, whereas ArduPilot reports the live health of its estimator.
     */
    private msg_ekf_status_report ekfStatus() {
        msg_ekf_status_report m = new msg_ekf_status_report();
        m.flags = 0x37F; // attitude, velocities, positions and predicted positions good
        m.velocity_variance = 0.1f;
        m.pos_horiz_variance = 0.1f;
        m.pos_vert_variance = 0.1f;
        m.compass_variance = 0.05f;
        return m;
    }

    private synchronized msg_autopilot_version autopilotVersion() {
        msg_autopilot_version m = new msg_autopilot_version();
        m.capabilities = 0xFFEF; // MISSION_FLOAT .. COMMAND_INT, SET_ACTUATOR_TARGET, MAVLINK2 ...
        m.flight_sw_version = flightSwVersion;
        m.vendor_id = 0x4252; // "BR"
        m.product_id = 12;
        m.uid = uid;
        System.arraycopy(uid2, 0, m.uid2, 0, uid2.length);
        return m;
    }

    private msg_command_ack ack(int command, int result) {
        msg_command_ack m = new msg_command_ack();
        m.command = command;
        m.result = (short) result;
        return m;
    }

    // ------------------------------------------------------------------ receiving

    private void readLoop() {
        final Parser parser = new Parser();
        final byte[] buffer = new byte[2048];
        while (running) {
            final DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(datagram);
            } catch (IOException e) {
                return;
            }
            for (int i = 0; i < datagram.getLength(); i++) {
                final MAVLinkPacket packet = parser.mavlink_parse_char(buffer[i] & 0xFF);
                if (packet == null) continue;
                final MAVLinkMessage message = packet.unpack();
                if (message != null) handle(message);
            }
        }
    }

    private void handle(MAVLinkMessage message) {
        if (message instanceof msg_heartbeat) {
            if (((msg_heartbeat) message).type == MAV_TYPE.MAV_TYPE_GCS) {
                synchronized (this) {
                    gcsHeartbeats++;
                }
            }
        } else if (message instanceof msg_set_mode) {
            final msg_set_mode m = (msg_set_mode) message;
            if ((m.base_mode & MAV_MODE_FLAG.MAV_MODE_FLAG_CUSTOM_MODE_ENABLED) != 0) {
                setMode((int) m.custom_mode);
                send(ack(msg_set_mode.MAVLINK_MSG_ID_SET_MODE, MAV_RESULT.MAV_RESULT_ACCEPTED));
                send(heartbeat());
            } else {
                send(ack(msg_set_mode.MAVLINK_MSG_ID_SET_MODE, MAV_RESULT.MAV_RESULT_UNSUPPORTED));
            }
        } else if (message instanceof msg_command_long) {
            onCommand((msg_command_long) message);
        } else if (message instanceof msg_gps_rtcm_data) {
            onRtcm((msg_gps_rtcm_data) message);
        } else if (message instanceof msg_param_request_list) {
            final List<msg_param_value> values = new ArrayList<>();
            synchronized (this) {
                int index = 0;
                for (String name : parameters.keySet()) values.add(paramValue(name, index++));
            }
            // Every value is sent at once in one burst, whereas ArduPilot spreads its parameter
            // stream over time.
            for (msg_param_value value : values) send(value);
        } else if (message instanceof msg_param_request_read) {
            onParamRead((msg_param_request_read) message);
        } else if (message instanceof msg_param_set) {
            onParamSet((msg_param_set) message);
        } else if (message instanceof msg_log_request_list) {
            onLogList();
        } else if (message instanceof msg_log_request_data) {
            onLogData((msg_log_request_data) message);
        } else if (message instanceof msg_log_erase) {
            synchronized (this) {
                logs.clear();
            }
        }
    }

    private void onCommand(msg_command_long m) {
        synchronized (this) {
            commands.add(m.command);
        }
        switch (m.command) {
            // Any mode number is stored and acknowledged as accepted, here and for SET_MODE,
            // whereas ArduPilot refuses a mode it does not know or one whose needs are not met.
            case MAV_CMD.MAV_CMD_DO_SET_MODE: // param2 is the custom mode
                setMode((int) m.param2);
                send(ack(m.command, MAV_RESULT.MAV_RESULT_ACCEPTED));
                send(heartbeat());
                break;
            // Arming and disarming are always accepted, with no pre-arm checks, whereas ArduPilot
            // can refuse to arm and answer with a failed result.
            case MAV_CMD.MAV_CMD_COMPONENT_ARM_DISARM:
                setArmed(m.param1 == 1);
                send(ack(m.command, MAV_RESULT.MAV_RESULT_ACCEPTED));
                send(heartbeat());
                break;
            case MAV_CMD.MAV_CMD_REQUEST_AUTOPILOT_CAPABILITIES:
                send(ack(m.command, MAV_RESULT.MAV_RESULT_ACCEPTED));
                send(autopilotVersion());
                break;
            case 512: // MAV_CMD_REQUEST_MESSAGE
                send(ack(m.command, MAV_RESULT.MAV_RESULT_ACCEPTED));
                if ((int) m.param1 == msg_autopilot_version.MAVLINK_MSG_ID_AUTOPILOT_VERSION) send(autopilotVersion());
                if ((int) m.param1 == msg_home_position.MAVLINK_MSG_ID_HOME_POSITION) send(homePosition());
                break;
            case 410: // MAV_CMD_GET_HOME_POSITION
                send(ack(m.command, MAV_RESULT.MAV_RESULT_ACCEPTED));
                send(homePosition());
                break;
            // These four are only acknowledged. No servo moves, no motor spins, no calibration
            // runs and no reboot happens, so telemetry keeps flowing. ArduPilot carries each one
            // out and goes silent while it reboots.
            case MAV_CMD.MAV_CMD_DO_SET_SERVO:
            case MAV_CMD.MAV_CMD_DO_MOTOR_TEST:
            case MAV_CMD.MAV_CMD_PREFLIGHT_CALIBRATION:
            case MAV_CMD.MAV_CMD_PREFLIGHT_REBOOT_SHUTDOWN:
                send(ack(m.command, MAV_RESULT.MAV_RESULT_ACCEPTED));
                break;
            default:
                send(ack(m.command, MAV_RESULT.MAV_RESULT_UNSUPPORTED));
        }
    }

    /**
     * GPS_RTCM_DATA: a message that is not fragmented is whole; fragments of one sequence id are
     * joined when a short (or the fourth) fragment arrives, or when the next sequence starts.
     */
    private synchronized void onRtcm(msg_gps_rtcm_data m) {
        final boolean fragmented = (m.flags & 1) != 0;
        final int fragment = (m.flags >> 1) & 0x3;
        final int seq = (m.flags >> 3) & 0x1F;
        final byte[] data = new byte[m.len];
        for (int i = 0; i < m.len; i++) data[i] = (byte) m.data[i];
        if (seq != rtcmSequence) flushRtcm();
        rtcmSequence = seq;
        if (!fragmented) {
            rtcmBytes.write(data, 0, data.length);
            rtcmMessages++;
            rtcmSequence = -1;
            return;
        }
        rtcmFragments.put(fragment, data);
        if (m.len < 180 || fragment == 3) flushRtcm();
    }

    private void flushRtcm() {
        if (rtcmFragments.isEmpty()) return;
        for (int i = 0; i < 4; i++) {
            final byte[] part = rtcmFragments.get(i);
            if (part == null) break;
            rtcmBytes.write(part, 0, part.length);
        }
        rtcmFragments.clear();
        rtcmMessages++;
        rtcmSequence = -1;
    }

    private synchronized msg_param_value paramValue(String name, int index) {
        final float[] entry = parameters.get(name);
        msg_param_value m = new msg_param_value();
        m.param_id = name;
        m.param_value = entry[0];
        m.param_type = (short) entry[1];
        m.param_count = parameters.size();
        m.param_index = index;
        return m;
    }

    private synchronized int indexOf(String name) {
        int index = 0;
        for (String key : parameters.keySet()) {
            if (key.equals(name)) return index;
            index++;
        }
        return -1;
    }

    private void onParamRead(msg_param_request_read m) {
        final msg_param_value value;
        synchronized (this) {
            int index = m.param_index;
            String name = null;
            if (index >= 0) {
                int i = 0;
                for (String key : parameters.keySet()) {
                    if (i++ == index) name = key;
                }
            } else {
                name = m.param_id;
                index = indexOf(name);
            }
            if (name == null || index < 0) return;
            value = paramValue(name, index);
        }
        send(value);
    }

    private void onParamSet(msg_param_set m) {
        final msg_param_value echo;
        synchronized (this) {
            final float[] entry = parameters.get(m.param_id);
            if (entry == null) return; // ArduPilot ignores unknown names
            entry[0] = m.param_value;
            paramSetCount++;
            echo = paramValue(m.param_id, indexOf(m.param_id));
        }
        send(echo);
    }

    /**
     * The start and end ids of the request are ignored and every stored log is listed, whereas
     * ArduPilot lists only the ids in the asked range.
     */
    private void onLogList() {
        final List<msg_log_entry> entries = new ArrayList<>();
        synchronized (this) {
            int last = 0;
            for (int id : logs.keySet()) last = Math.max(last, id);
            for (Map.Entry<Integer, byte[]> log : logs.entrySet()) {
                msg_log_entry m = new msg_log_entry();
                m.id = log.getKey();
                m.num_logs = logs.size();
                m.last_log_num = last;
                m.time_utc = 1_704_067_200L + log.getKey() * 3600L; // 2024-01-01 plus an hour per log
                m.size = log.getValue().length;
                entries.add(m);
            }
            if (entries.isEmpty()) entries.add(new msg_log_entry()); // id 0, num_logs 0: no logs
        }
        for (msg_log_entry entry : entries) send(entry);
    }

    private void onLogData(msg_log_request_data m) {
        final byte[] log;
        synchronized (this) {
            log = logs.get(m.id);
        }
        if (log == null) return;
        final long end = Math.min(log.length, m.ofs + m.count);
        long ofs = m.ofs;
        do {
            final int count = (int) Math.max(0, Math.min(LOG_CHUNK, end - ofs));
            msg_log_data data = new msg_log_data();
            data.id = m.id;
            data.ofs = ofs;
            data.count = (short) count;
            for (int i = 0; i < count; i++) data.data[i] = (short) (log[(int) ofs + i] & 0xFF);
            send(data);
            ofs += count;
            if (count == 0) break;
        } while (ofs < end);
    }
}
