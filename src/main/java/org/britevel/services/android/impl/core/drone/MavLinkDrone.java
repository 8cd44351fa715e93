/*
 * Keeps the state of one vehicle over a MAVLink UDP or TCP link. Link threads write each packet to
 * the tlog, then post it to the main thread, where handleMessage updates the attribute objects
 * made in the constructor and broadcasts each change. A one-second timer thread sends the
 * ground-station heartbeat and posts the checks for heartbeat loss, command timeouts, parameter
 * and log retries and the GGA relay. Public requests pass through runOnMain, so pending commands,
 * parameters and logs change only on the main thread. A heartbeat from a non-GCS sender marks the
 * vehicle connected, and silence or a closed link ends every exchange.
 */
package org.britevel.services.android.impl.core.drone;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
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
import com.MAVLink.common.msg_mission_item;
import com.MAVLink.common.msg_param_request_list;
import com.MAVLink.common.msg_param_request_read;
import com.MAVLink.common.msg_param_set;
import com.MAVLink.common.msg_param_value;
import com.MAVLink.common.msg_radio_status;
import com.MAVLink.common.msg_rc_channels;
import com.MAVLink.common.msg_request_data_stream;
import com.MAVLink.common.msg_set_mode;
import com.MAVLink.common.msg_sys_status;
import com.MAVLink.common.msg_vfr_hud;
import com.MAVLink.enums.MAV_CMD;
import com.MAVLink.enums.MAV_RESULT;
import com.MAVLink.minimal.msg_heartbeat;
import com.galbedex.tower.basekit.model.NotificationUpdateUid2Event;
import com.galbedex.tower.basekit.utils.BaseDirectoryPath;
import com.galbedex.tower.basekit.utils.file.DirectoryPath;
import com.raltatix.android.client.utils.GPS2NMEAUtils;
import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.coordinate.LatLongAlt;
import com.raltatix.services.android.lib.drone.attribute.AttributeEvent;
import com.raltatix.services.android.lib.drone.attribute.AttributeType;
import com.raltatix.services.android.lib.drone.connection.ConnectionParameter;
import com.raltatix.services.android.lib.drone.connection.ConnectionType;
import com.raltatix.services.android.lib.drone.property.Altitude;
import com.raltatix.services.android.lib.drone.property.Battery;
import com.raltatix.services.android.lib.drone.property.CameraProxy;
import com.raltatix.services.android.lib.drone.property.Gps;
import com.raltatix.services.android.lib.drone.property.Home;
import com.raltatix.services.android.lib.drone.property.LogEntries;
import com.raltatix.services.android.lib.drone.property.LogEntry;
import com.raltatix.services.android.lib.drone.property.Parameter;
import com.raltatix.services.android.lib.drone.property.Parameters;
import com.raltatix.services.android.lib.drone.property.RCChannels;
import com.raltatix.services.android.lib.drone.property.Signal;
import com.raltatix.services.android.lib.drone.property.Speed;
import com.raltatix.services.android.lib.drone.property.State;
import com.raltatix.services.android.lib.drone.property.Type;
import com.raltatix.services.android.lib.drone.property.VehicleMode;
import com.raltatix.services.android.lib.gcs.returnToMe.ReturnToMeState;
import com.raltatix.services.android.lib.model.AbstractCommandListener;
import com.raltatix.services.android.lib.model.SendGPSGPGGAEvent;
import com.raltatix.services.android.lib.util.MathUtils;

import org.britevel.services.android.impl.core.drone.variables.ApmModes;
import org.britevel.services.android.impl.core.enums.ProfilesStateEnum;
import org.britevel.services.android.impl.core.enums.ProfilesTypeEnum;
import org.britevel.services.android.impl.core.link.MavLinkConnection;
import org.britevel.services.android.impl.core.link.TcpConnection;
import org.britevel.services.android.impl.core.link.UdpConnection;
import org.britevel.services.android.impl.core.model.SendFtpEvent;
import org.britevel.services.android.impl.core.model.SendLogEntryEvent;
import org.britevel.services.android.impl.utils.CommonApiUtils;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The ground-station side of one vehicle: keeps the MAVLink link, turns what the vehicle sends into
 * the attributes, sends the attribute events as local broadcasts, and runs the parameter, log and
 * command exchanges. Attributes change on the main thread only; the link has its own threads.
 */
public class MavLinkDrone implements MavLinkConnection.Listener {

    private static final String TAG = "MavLinkDrone";

    /** Key of the RC channel values (no AttributeType constant names it). */
    public static final String RC_CHANNELS = "com.raltatix.services.android.lib.attribute.RC_CHANNELS";

    /**
     * Longest gap between vehicle heartbeats before the vehicle counts as lost; with the check
     * running once a second, loss is noticed 5 to 6 s after the last heartbeat.
     */
    private static final long LINK_TIMEOUT_MS = 5000;
    /**
     * A command with a listener gets this long for its COMMAND_ACK, so onTimeout comes 5 to 6 s
     * after sending.
     */
    private static final long COMMAND_TIMEOUT_MS = 5000;
    /**
     * Silence in a parameter refresh after which the missing indices are requested again, or the
     * refresh ends.
     */
    private static final long PARAM_TIMEOUT_MS = 3000;
    /**
     * Silence in a log exchange after which the last request is repeated.
     */
    private static final long LOG_TIMEOUT_MS = 2000;
    /**
     * Repeats allowed for parameter refreshes and for log exchanges; after that the exchange ends
     * with what has arrived.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * These hold the values of the MAVLink enum entries of the same names and are used in
     * heartbeats and in mode messages.
     */
    private static final int MAV_TYPE_GCS = 6;
    private static final int MAV_AUTOPILOT_INVALID = 8;
    private static final int MAV_STATE_ACTIVE = 4;
    private static final int MAV_MODE_FLAG_CUSTOM_MODE_ENABLED = 1;
    private static final int MAV_MODE_FLAG_SAFETY_ARMED = 128;
    /**
     * The vehicle answers this command with HOME_POSITION, which handleMessage turns into home.
     */
    private static final int MAV_CMD_GET_HOME_POSITION = 410;
    /**
     * Once the vehicle is found, every data stream is requested at 4 Hz.
     */
    private static final int MAV_DATA_STREAM_ALL = 0;
    private static final int STREAM_RATE_HZ = 4;
    /**
     * One GPS_RTCM_DATA message holds at most 180 data bytes, and its fragment id has two bits, so
     * a block holds at most 4 × 180 = 720 bytes.
     */
    private static final int RTCM_FRAGMENT_LEN = 180;
    private static final int RTCM_MAX_FRAGMENTS = 4;

    private final Context context;
    /**
     * Main-thread handler that runs unpacked packets, timer checks and public requests from other
     * threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Concurrent so getAttribute can be called from other threads; the values are the live
     * attribute objects, and only the PARAMETERS entry is ever replaced.
     */
    private final Map<String, Object> attributes = new ConcurrentHashMap<>();

    private final State state = new State();
    private final Gps gps = new Gps();
    private final Battery battery = new Battery();
    private final Type type = new Type();
    private final Altitude altitude = new Altitude();
    private final Speed speed = new Speed();
    private final Signal signal = new Signal();
    private final Home home = new Home();
    private final RCChannels rcChannels = new RCChannels();
    /**
     * Its exec type says which log exchange runs; NONE means none, and new exchanges start only
     * from NONE.
     */
    private LogEntries logEntries = new LogEntries();

    /**
     * Null when there is no link. It is written under the monitor in connect, disconnect and
     * onConnectionFailed, and read without it by the main thread, the timer and sendMessage.
     */
    private volatile MavLinkConnection connection;
    /**
     * Guarded by the monitor together with connection; shut down whenever the link is cleared.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Written only on the main thread; volatile because isConnected and sendRtcm read it from
     * other threads.
     */
    private volatile boolean vehicleConnected;
    /**
     * Taken from the last heartbeat of a non-GCS sender; system 1 and component 1 until the first
     * one arrives.
     */
    private int targetSystem = 1;
    private int targetComponent = 1;
    private long lastHeartbeatTime;
    /**
     * Metres above mean sea level from the last GLOBAL_POSITION_INT; it also goes into the GGA
     * sentence.
     */
    private double altitudeMsl;
    /**
     * Its low five bits become the sequence id of each RTCM block.
     */
    private int rtcmSequence;

    /**
     * Keyed by command id, so only one listener per command can wait at a time.
     */
    private final Map<Integer, PendingCommand> pendingCommands = new HashMap<>();
    /**
     * Set by readSerialNumber and cleared by the next AUTOPILOT_VERSION; command timeouts do not
     * apply to it.
     */
    private AbstractCommandListener serialNumberListener;

    private boolean refreshingParameters;
    /**
     * Sorted by index, so the finished list follows the vehicle's order; an index that arrives
     * twice replaces the earlier value.
     */
    private final TreeMap<Integer, Parameter> receivedParameters = new TreeMap<>();
    /**
     * -1 until the first PARAM_VALUE of a refresh brings the vehicle's total.
     */
    private int parameterCount;
    private long lastParameterTime;
    private int parameterRetries;

    /**
     * Sorted by log id; a repeated LOG_ENTRY replaces the earlier one.
     */
    private final TreeMap<Integer, LogEntry> receivedLogs = new TreeMap<>();
    private long lastLogTime;
    private int logRetries;
    private LogEntry downloadEntry;
    /**
     * Sized to the listed log size; downloadOffset counts the bytes filled from the start.
     */
    private byte[] downloadData;
    private int downloadOffset;
    /**
     * Last percentage posted; the download starts it at -1, so the first progress always goes out.
     */
    private int downloadPercent;

    /** The flight log (.tlog) the received packets of this link go to; null while closed. */
    private FileOutputStream tlogStream;

    /**
     * A waiting command listener and the wall-clock time in ms after which it gets onTimeout.
     */
    private static class PendingCommand {
        final AbstractCommandListener listener;
        final long deadline;

        PendingCommand(AbstractCommandListener listener, long deadline) {
            this.listener = listener;
            this.deadline = deadline;
        }
    }

    /**
     * Each attribute object is created once here and updated in place, so objects handed out by
     * getAttribute stay current; only PARAMETERS is replaced, on each finished refresh.
     */
    public MavLinkDrone(Context context) {
        this.context = context;
        attributes.put(AttributeType.STATE, state);
        attributes.put(AttributeType.GPS, gps);
        attributes.put(AttributeType.BATTERY, battery);
        attributes.put(AttributeType.TYPE, type);
        attributes.put(AttributeType.ALTITUDE, altitude);
        attributes.put(AttributeType.SPEED, speed);
        attributes.put(AttributeType.SIGNAL, signal);
        attributes.put(AttributeType.HOME, home);
        attributes.put(AttributeType.PARAMETERS, new Parameters());
        attributes.put(AttributeType.LOG_ENTRY, logEntries);
        attributes.put(AttributeType.RETURN_TO_ME_STATE, new ReturnToMeState());
        // The camera attribute starts with an empty list, and nothing in this class changes it.
        attributes.put(AttributeType.CAMERA, new CameraProxy(Collections.<String>emptyList()));
        attributes.put(RC_CHANNELS, rcChannels);
    }

    // ---------------------------------------------------------------- connection

    /**
     * Opens the link the parameter names. Only UDP and TCP reach a vehicle from here; the other
     * types need a device this build does not drive, so they end disconnected.
     */
    public void connect(ConnectionParameter parameter) {
        // The previous link, timer and tlog are closed first; if a link was open, the app hears
        // STATE_DISCONNECTED before the new one opens.
        disconnect();
        final MavLinkConnection link;
        switch (parameter.getConnectionType()) {
            case ConnectionType.TYPE_UDP:
                link = new UdpConnection(parameter.getHost(), parameter.getPort());
                break;
            case ConnectionType.TYPE_TCP:
                link = new TcpConnection(parameter.getHost(), parameter.getPort());
                break;
            default:
                Log.w(TAG, "No device for connection type " + parameter.getConnectionType());
                // Goes through onLinkClosed, so the app hears STATE_DISCONNECTED for an
                // unsupported type just as it does for a closed link.
                runOnMain(this::onLinkClosed);
                return;
        }
        // One daemon timer thread per link, shut down by disconnect or onConnectionFailed.
        final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "MavLink-timer");
            thread.setDaemon(true);
            return thread;
        });
        // Both fields are set together under the monitor, so disconnect and onConnectionFailed
        // always see a matching pair.
        synchronized (this) {
            connection = link;
            scheduler = timer;
        }
        // connection is already set, so packets that arrive at once get past the null checks in
        // recordTLog and handleMessage.
        link.connect(this);
        // The first tick runs at once and then every second; each sends a heartbeat and posts
        // onMainTimer.
        timer.scheduleAtFixedRate(this::onTimer, 0, 1, TimeUnit.SECONDS);
    }

    public void disconnect() {
        final MavLinkConnection link;
        final ScheduledExecutorService timer;
        // Taken and cleared in one step, so each timer is handed to only one caller to shut down.
        synchronized (this) {
            link = connection;
            timer = scheduler;
            connection = null;
            scheduler = null;
        }
        // Stops heartbeats and checks before the link closes.
        if (timer != null) timer.shutdownNow();
        // connection is already null, so a packet that arrives later cannot open a new file in
        // recordTLog.
        closeTLog();
        if (link != null) {
            link.disconnect();
            // Only when a link existed, so disconnecting twice broadcasts STATE_DISCONNECTED once.
            runOnMain(this::onLinkClosed);
        }
    }

    public boolean isConnected() {
        // True from the first vehicle heartbeat until the vehicle is lost; an open link alone does
        // not count.
        return vehicleConnected;
    }

    @SuppressWarnings("unchecked")
    public <T> T getAttribute(String type) {
        // The caller's T must match the stored type, or the assignment throws ClassCastException;
        // an unknown key gives null.
        return (T) attributes.get(type);
    }

    @Override
    public void onConnectionOpened() {
        Log.i(TAG, "link open");
    }

    @Override
    public void onReceivePacket(MAVLinkPacket packet) {
        // Written on the link thread before unpacking, so packets that do not unpack still reach
        // the tlog.
        recordTLog(packet);
        final MAVLinkMessage message = packet.unpack();
        // Handled on the main thread; a null result from unpack is dropped.
        if (message != null) handler.post(() -> handleMessage(message));
    }

    @Override
    public void onConnectionFailed(String reason) {
        Log.w(TAG, "link failed: " + reason);
        final ScheduledExecutorService timer;
        synchronized (this) {
            timer = scheduler;
            connection = null;
            scheduler = null;
        }
        if (timer != null) timer.shutdownNow();
        closeTLog();
        // Always goes through onLinkClosed, so the app hears STATE_DISCONNECTED even when no
        // vehicle was ever found.
        runOnMain(this::onLinkClosed);
    }

    /**
     * Appends the packet to the link's flight log (opened with the first packet): an 8-byte
     * big-endian receive time in microseconds, then the frame.
     */
    private synchronized void recordTLog(MAVLinkPacket packet) {
        // Packets that arrive after the link was cleared are not written.
        if (connection == null) return;
        try {
            // Opened with the first packet of a link and named after the local time, to the
            // second, in the pattern below.
            if (tlogStream == null) {
                File dir = new File(DirectoryPath.getTLogsPath());
                // The mkdirs result is not checked; if the directory is missing, FileOutputStream
                // throws and the catch below handles it.
                dir.mkdirs();
                String name = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
                tlogStream = new FileOutputStream(new File(dir, name + ".tlog"));
            }
            byte[] frame = packet.encodePacket();
            // currentTimeMillis × 1000 gives microseconds at millisecond resolution.
            long micros = System.currentTimeMillis() * 1000;
            byte[] record = new byte[8 + frame.length];
            // Big-endian: i = 0 takes bits 56 to 63 and i = 7 takes bits 0 to 7.
            for (int i = 0; i < 8; i++) record[i] = (byte) (micros >> (56 - 8 * i));
            System.arraycopy(frame, 0, record, 8, frame.length);
            tlogStream.write(record);
        } catch (IOException | IllegalStateException e) {
            // If the file could not be created, tlogStream stays null and the next packet tries
            // again.
            Log.w(TAG, "tlog not written: " + e.getMessage());
        }
    }

    private synchronized void closeTLog() {
        if (tlogStream == null) return;
        try {
            tlogStream.close();
        } catch (IOException ignored) {
        }
        // Cleared even when close fails, so the next link starts a new file.
        tlogStream = null;
    }

    private void sendMessage(MAVLinkMessage message) {
        final MavLinkConnection link = connection;
        // The volatile is read once, so a concurrent disconnect cannot null it between the check
        // and the call; with no link the message is dropped.
        if (link != null) link.sendMessage(message);
    }

    /** Once a second on the timer thread: our heartbeat, then the checks on the main thread. */
    private void onTimer() {
        msg_heartbeat heartbeat = new msg_heartbeat();
        heartbeat.type = MAV_TYPE_GCS;
        heartbeat.autopilot = MAV_AUTOPILOT_INVALID;
        heartbeat.system_status = MAV_STATE_ACTIVE;
        // mavlink_version 3 is the value MAVLink heartbeats carry in this field.
        heartbeat.mavlink_version = 3;
        sendMessage(heartbeat);
        // Only the heartbeat goes out from the timer thread; the state checks run on the main
        // thread with the message handlers.
        handler.post(this::onMainTimer);
    }

    private void onMainTimer() {
        // A tick posted just before a disconnect finds connection null and does nothing.
        if (connection == null) return;
        final long now = System.currentTimeMillis();
        // For example, with the last heartbeat at time t, the tick at t + 5.5 s sees 5500 > 5000
        // and marks the vehicle lost.
        if (vehicleConnected && now - lastHeartbeatTime > LINK_TIMEOUT_MS) {
            Log.w(TAG, "no heartbeat for " + (now - lastHeartbeatTime) + " ms");
            onVehicleLost();
            // The command check is skipped because onVehicleLost has already timed out every
            // pending command.
            return;
        }
        checkCommandTimeouts(now);
        // Parameter, log and GGA work runs only while a vehicle is connected.
        if (!vehicleConnected) return;
        checkParameterRefresh(now);
        checkLogExchange(now);
        sendGga();
    }

    /** The link is closed (or never opened): every exchange ends and the app hears it. */
    private void onLinkClosed() {
        onVehicleLost();
    }

    private void onVehicleLost() {
        vehicleConnected = false;
        state.setConnected(false);
        // A running refresh ends with whatever has arrived, and that partial set becomes the
        // PARAMETERS attribute.
        if (refreshingParameters) finishParameterRefresh();
        // Does nothing when no log exchange is running.
        endLogExchange(ProfilesStateEnum.STATUS_TIMEOUT);
        // Long.MAX_VALUE is past every deadline, so every waiting command listener gets onTimeout.
        checkCommandTimeouts(Long.MAX_VALUE);
        // Sent even when no vehicle was ever connected, for instance after an unsupported
        // connection type.
        broadcast(AttributeEvent.STATE_DISCONNECTED);
    }

    private void onVehicleConnected() {
        // Set before the two commands below, because sendCommand rejects commands while
        // vehicleConnected is false.
        vehicleConnected = true;
        state.setConnected(true);
        msg_request_data_stream streams = new msg_request_data_stream();
        streams.target_system = (short) targetSystem;
        streams.target_component = (short) targetComponent;
        streams.req_stream_id = MAV_DATA_STREAM_ALL;
        streams.req_message_rate = STREAM_RATE_HZ;
        // start_stop 1 starts the requested streams.
        streams.start_stop = 1;
        sendMessage(streams);
        // param1 1 asks for AUTOPILOT_VERSION, which onAutopilotVersion turns into the firmware
        // version.
        sendCommand(MAV_CMD.MAV_CMD_REQUEST_AUTOPILOT_CAPABILITIES, 1, 0, 0, 0, 0, 0, 0, null);
        sendCommand(MAV_CMD_GET_HOME_POSITION, 0, 0, 0, 0, 0, 0, 0, null);
        broadcast(AttributeEvent.STATE_CONNECTED);
        broadcast(AttributeEvent.STATE_UPDATED);
    }

    // ---------------------------------------------------------------- incoming messages

    private void handleMessage(MAVLinkMessage message) {
        // Messages posted before a disconnect are dropped once the link is cleared.
        if (connection == null) return;
        // Heartbeats come first because they mark the vehicle connected; all other messages are
        // ignored until then.
        if (message instanceof msg_heartbeat) {
            onHeartbeat((msg_heartbeat) message);
            return;
        }
        if (!vehicleConnected) return;
        if (message instanceof msg_sys_status) {
            onSysStatus((msg_sys_status) message);
        } else if (message instanceof msg_gps_raw_int) {
            onGpsRaw((msg_gps_raw_int) message);
        } else if (message instanceof msg_global_position_int) {
            onGlobalPosition((msg_global_position_int) message);
        } else if (message instanceof msg_vfr_hud) {
            onVfrHud((msg_vfr_hud) message);
        } else if (message instanceof msg_radio_status) {
            onRadioStatus((msg_radio_status) message);
        } else if (message instanceof msg_home_position) {
            msg_home_position m = (msg_home_position) message;
            // Degrees × 1e7 and millimetres: 473977418 becomes 47.3977418° and 488000 becomes 488
            // m.
            setHome(new LatLongAlt(m.latitude / 1e7, m.longitude / 1e7, m.altitude / 1000.0));
        } else if (message instanceof msg_mission_item) {
            msg_mission_item m = (msg_mission_item) message;
            // Mission item 0 is taken as home, with x, y and z used as they stand.
            if (m.seq == 0) setHome(new LatLongAlt(m.x, m.y, m.z));
        } else if (message instanceof msg_ekf_status_report) {
            gps.setEkfStatus(CommonApiUtils.generateEkfStatus((msg_ekf_status_report) message));
        } else if (message instanceof msg_rc_channels) {
            rcChannels.setRcList((msg_rc_channels) message);
        } else if (message instanceof msg_param_value) {
            onParamValue((msg_param_value) message);
        } else if (message instanceof msg_log_entry) {
            onLogEntry((msg_log_entry) message);
        } else if (message instanceof msg_log_data) {
            onLogData((msg_log_data) message);
        } else if (message instanceof msg_autopilot_version) {
            onAutopilotVersion((msg_autopilot_version) message);
        } else if (message instanceof msg_command_ack) {
            onCommandAck((msg_command_ack) message);
        }
    }

    private void onHeartbeat(msg_heartbeat m) {
        // Heartbeats from ground stations are ignored, so they neither change the target nor keep
        // the vehicle alive.
        if (m.type == MAV_TYPE_GCS) return;
        // The target follows the latest vehicle heartbeat, so commands go to whichever system sent
        // one last.
        targetSystem = m.sysid;
        targetComponent = m.compid;
        lastHeartbeatTime = System.currentTimeMillis();

        if (type.getDroneType() != m.type) {
            type.setDroneType(m.type);
            broadcast(AttributeEvent.TYPE_UPDATED);
        }
        // Bit 128 is the armed flag: base_mode 209 = 128 + 64 + 16 + 1 means armed, while 81 does
        // not.
        final boolean armed = (m.base_mode & MAV_MODE_FLAG_SAFETY_ARMED) != 0;
        if (armed != state.isArmed()) {
            state.setArmed(armed);
            gps.setVehicleArmed(armed);
            broadcast(AttributeEvent.STATE_ARMING);
        }
        // The same custom mode number means different modes on different vehicle types, so this
        // heartbeat's type goes into the lookup.
        final VehicleMode mode = CommonApiUtils.getVehicleMode(ApmModes.getMode(m.custom_mode, m.type));
        if (mode != state.getVehicleMode()) {
            state.setVehicleMode(mode);
            broadcast(AttributeEvent.STATE_VEHICLE_MODE);
        }
        // Only system_status ACTIVE (4) counts as flying; STANDBY and every other status count as
        // not flying.
        final boolean flying = m.system_status == MAV_STATE_ACTIVE;
        if (flying != state.isFlying()) {
            state.setFlying(flying);
            // The first heartbeat skips this broadcast because onVehicleConnected sends
            // STATE_UPDATED anyway.
            if (vehicleConnected) broadcast(AttributeEvent.STATE_UPDATED);
        }
        // Runs last, so state already holds this heartbeat's type, arming and mode when
        // STATE_CONNECTED goes out.
        if (!vehicleConnected) onVehicleConnected();
    }

    private void onSysStatus(msg_sys_status m) {
        // Millivolts: 12150 becomes 12.15 V.
        battery.setBatteryVoltage(m.voltage_battery / 1000.0);
        // Units of 10 mA, with -1 meaning not measured, which is kept as -1: 1530 becomes 15.3 A.
        battery.setBatteryCurrent(m.current_battery == -1 ? -1 : m.current_battery / 100.0);
        // A percentage, or -1 when unknown, stored as it comes.
        battery.setBatteryRemain(m.battery_remaining);
        broadcast(AttributeEvent.BATTERY_UPDATED);
    }

    private void onGpsRaw(msg_gps_raw_int m) {
        if (gps.getFixType() != m.fix_type) {
            gps.setFixType(m.fix_type);
            broadcast(AttributeEvent.GPS_FIX);
        }
        // eph is HDOP × 100: 121 becomes 1.21.
        final double eph = m.eph / 100.0;
        // One GPS_COUNT covers changes to both the satellite count and HDOP.
        if (gps.getSatellitesCount() != m.satellites_visible || gps.getGpsEph() != eph) {
            gps.setSatCount(m.satellites_visible);
            gps.setGpsEph(eph);
            broadcast(AttributeEvent.GPS_COUNT);
        }
    }

    private void onGlobalPosition(msg_global_position_int m) {
        // Millimetres above mean sea level: 488123 becomes 488.123 m.
        altitudeMsl = m.alt / 1000.0;
        // Latitude and longitude both 0 are taken as no position yet, and the GPS position and
        // altitude stay as they were.
        if (m.lat != 0 || m.lon != 0) {
            final LatLong position = new LatLong(m.lat / 1e7, m.lon / 1e7);
            gps.setAltitude(altitudeMsl);
            if (!position.equals(gps.getPosition())) {
                gps.setPosition(position);
                broadcast(AttributeEvent.GPS_POSITION);
            }
        }
        // Millimetres above home.
        final double relative = m.relative_alt / 1000.0;
        if (altitude.getRelativeAlt() != relative || altitude.getAltitudeGps() != altitudeMsl) {
            altitude.setRelativeAlt(relative);
            altitude.setAltitudeGps(altitudeMsl);
            broadcast(AttributeEvent.ALTITUDE_UPDATED);
        }
    }

    private void onVfrHud(msg_vfr_hud m) {
        // VFR_HUD carries metres and m/s as they are; SPEED_UPDATED goes out for every message,
        // even an unchanged one.
        altitude.setAltitudeHud(m.alt);
        speed.setGroundSpeed(m.groundspeed);
        speed.setAirSpeed(m.airspeed);
        speed.setVerticalSpeed(m.climb);
        broadcast(AttributeEvent.SPEED_UPDATED);
    }

    private void onRadioStatus(msg_radio_status m) {
        signal.setValid(true);
        // The masks read the message's signed bytes and shorts as unsigned: a raw byte of -56
        // becomes 200.
        signal.setRxerrors(m.rxerrors & 0xFFFF);
        signal.setFixed(m.fixed & 0xFFFF);
        signal.setRssi(sikValueToDb(m.rssi & 0xFF));
        signal.setRemrssi(sikValueToDb(m.remrssi & 0xFF));
        signal.setNoise(sikValueToDb(m.noise & 0xFF));
        signal.setRemnoise(sikValueToDb(m.remnoise & 0xFF));
        signal.setTxbuf(m.txbuf & 0xFF);
        signal.setSignalStrength(MathUtils.getSignalStrength(signal.getFadeMargin(), signal.getRemFadeMargin()));
        broadcast(AttributeEvent.SIGNAL_UPDATED);
    }

    /** SiK radios report levels as raw values; 0 is -127 dB. */
    private static double sikValueToDb(int value) {
        // 1.9 raw units per dB: 0 gives -127 dB, 190 gives -27 dB and 255 gives about 7.2 dB.
        return value / 1.9 - 127.0;
    }

    private void setHome(LatLongAlt coordinate) {
        // An equal coordinate, as from a repeated HOME_POSITION, sends no HOME_UPDATED.
        if (!coordinate.equals(home.getCoordinate())) {
            home.setCoordinate(coordinate);
            broadcast(AttributeEvent.HOME_UPDATED);
        }
    }

    private void onAutopilotVersion(msg_autopilot_version m) {
        final long version = m.flight_sw_version;
        // Major, minor and patch sit in bytes 3, 2 and 1 and the release type in byte 0:
        // 0x040302FF on a copter gives "ArduCopter V4.3.2", and 0x040302C0 (type 192) adds "-rc".
        final int releaseType = (int) (version & 0xFF);
        final String suffix = releaseType == 0 ? "-dev" : releaseType < 128 ? "-alpha"
                : releaseType < 192 ? "-beta" : releaseType < 255 ? "-rc" : "";
        final String name;
        // The family comes from the vehicle type stored from heartbeats.
        switch (ApmModes.getFamily(type.getDroneType())) {
            case Type.TYPE_PLANE:
                name = "ArduPlane";
                break;
            case Type.TYPE_ROVER:
                name = "ArduRover";
                break;
            case Type.TYPE_COPTER:
                name = "ArduCopter";
                break;
            default:
                name = "ArduPilot";
        }
        final String firmware = String.format(Locale.US, "%s V%d.%d.%d%s", name,
                (version >> 24) & 0xFF, (version >> 16) & 0xFF, (version >> 8) & 0xFF, suffix);
        if (!firmware.equals(type.getFirmwareVersion())) {
            type.setFirmwareVersion(firmware);
            broadcast(AttributeEvent.TYPE_UPDATED);
        }
        // Posted for every AUTOPILOT_VERSION, whether or not readSerialNumber asked for it.
        EventBus.getDefault().post(new NotificationUpdateUid2Event(m.vendor_id, m.product_id, m.uid, m.uid2));
        // The field is cleared before the listener runs, so a new request made from onSuccess is
        // kept.
        if (serialNumberListener != null) {
            final AbstractCommandListener listener = serialNumberListener;
            serialNumberListener = null;
            listener.onSuccess();
        }
    }

    // ---------------------------------------------------------------- commands

    public void setVehicleMode(VehicleMode mode) {
        // With no vehicle, the call is dropped and nothing is reported.
        if (mode == null || !vehicleConnected) return;
        msg_set_mode m = new msg_set_mode();
        m.target_system = (short) targetSystem;
        // base_mode 1 tells the vehicle to use custom_mode, the autopilot's own mode number.
        m.base_mode = MAV_MODE_FLAG_CUSTOM_MODE_ENABLED;
        m.custom_mode = mode.getMode();
        sendMessage(m);
    }

    /**
     * Sends a COMMAND_LONG; the listener hears the COMMAND_ACK, an error when not connected, or a
     * timeout. Callable from any thread; the listener runs on the main thread.
     */
    public void sendCommand(int command, float p1, float p2, float p3, float p4, float p5, float p6,
                            float p7, AbstractCommandListener listener) {
        // Runs on the main thread, where pendingCommands is read and written without locking.
        runOnMain(() -> {
            if (!vehicleConnected) {
                if (listener != null) listener.onError(MAV_RESULT.MAV_RESULT_FAILED);
                return;
            }
            msg_command_long m = new msg_command_long();
            m.target_system = (short) targetSystem;
            m.target_component = (short) targetComponent;
            m.command = command;
            m.param1 = p1;
            m.param2 = p2;
            m.param3 = p3;
            m.param4 = p4;
            m.param5 = p5;
            m.param6 = p6;
            m.param7 = p7;
            if (listener != null) {
                // Sending the same command again before its ACK times out the earlier listener at
                // once, and only the new one waits.
                PendingCommand previous = pendingCommands.put(command,
                        new PendingCommand(listener, System.currentTimeMillis() + COMMAND_TIMEOUT_MS));
                if (previous != null) previous.listener.onTimeout();
            }
            sendMessage(m);
        });
    }

    private void onCommandAck(msg_command_ack m) {
        final PendingCommand pending = pendingCommands.get(m.command);
        // IN_PROGRESS keeps the listener waiting for a final result or the deadline; ACKs for
        // commands sent without a listener are ignored.
        if (pending == null || m.result == MAV_RESULT.MAV_RESULT_IN_PROGRESS) return;
        pendingCommands.remove(m.command);
        // Only ACCEPTED counts as success; every other result goes to onError with its code.
        if (m.result == MAV_RESULT.MAV_RESULT_ACCEPTED) {
            pending.listener.onSuccess();
        } else {
            pending.listener.onError(m.result);
        }
    }

    private void checkCommandTimeouts(long now) {
        final Iterator<PendingCommand> it = pendingCommands.values().iterator();
        // Listeners are collected first and called after the loop, so a listener that sends a
        // command does not change the map while it is iterated.
        final ArrayList<AbstractCommandListener> expired = new ArrayList<>();
        while (it.hasNext()) {
            PendingCommand pending = it.next();
            // Strictly past the deadline; with now = Long.MAX_VALUE, every entry expires.
            if (now > pending.deadline) {
                it.remove();
                expired.add(pending.listener);
            }
        }
        for (AbstractCommandListener listener : expired) listener.onTimeout();
    }

    /** Asks for AUTOPILOT_VERSION; its uid and uid2 go out as NotificationUpdateUid2Event. */
    public void readSerialNumber(AbstractCommandListener listener) {
        runOnMain(() -> {
            if (!vehicleConnected) {
                if (listener != null) listener.onError(MAV_RESULT.MAV_RESULT_FAILED);
                return;
            }
            // A second call before the answer replaces the first listener, which then hears
            // nothing.
            serialNumberListener = listener;
            // Sent without a listener, because the answer awaited is AUTOPILOT_VERSION rather than
            // the ACK.
            sendCommand(MAV_CMD.MAV_CMD_REQUEST_AUTOPILOT_CAPABILITIES, 1, 0, 0, 0, 0, 0, 0, null);
        });
    }

    /**
     * RTCM correction data as GPS_RTCM_DATA: up to 180 bytes in one message, larger blocks in up
     * to four fragments (flags: bit 0 fragmented, bits 1-2 fragment id, bits 3-7 sequence id);
     * longer data goes out as several such blocks.
     */
    public synchronized void sendRtcm(byte[] data, AbstractCommandListener listener) {
        // synchronized, so concurrent callers each take their own sequence ids and send their
        // fragments one call after another.
        if (!vehicleConnected || connection == null || data == null) {
            if (listener != null) listener.onError(MAV_RESULT.MAV_RESULT_FAILED);
            return;
        }
        // 720 bytes per block.
        final int blockSize = RTCM_FRAGMENT_LEN * RTCM_MAX_FRAGMENTS;
        for (int blockStart = 0; blockStart < data.length; blockStart += blockSize) {
            final int blockLength = Math.min(blockSize, data.length - blockStart);
            // Wraps after 32 blocks: 31 is followed by 0.
            final int sequence = rtcmSequence++ & 0x1F;
            // 100 bytes go out as one unfragmented message; 500 bytes as one block of three
            // fragments of 180, 180 and 140; 1000 bytes as a block of four and a block of two,
            // each block with its own sequence id.
            final boolean fragmented = blockLength >= RTCM_FRAGMENT_LEN;
            int fragment = 0;
            for (int offset = 0; offset < blockLength; offset += RTCM_FRAGMENT_LEN, fragment++) {
                final int length = Math.min(RTCM_FRAGMENT_LEN, blockLength - offset);
                msg_gps_rtcm_data m = new msg_gps_rtcm_data();
                // Fragment 2 of sequence 5 in a fragmented block gives 1 | 2 << 1 | 5 << 3 = 1 + 4
                // + 40 = 45.
                m.flags = (short) ((fragmented ? 1 : 0) | (fragment << 1) | (sequence << 3));
                m.len = (short) length;
                // Stored unsigned: the byte -1 goes out as 255.
                for (int i = 0; i < length; i++) m.data[i] = (short) (data[blockStart + offset + i] & 0xFF);
                sendMessage(m);
            }
        }
        // Success means every fragment was handed to sendMessage; nothing is awaited from the
        // vehicle.
        if (listener != null) listener.onSuccess();
    }

    // ---------------------------------------------------------------- parameters

    public void refreshParameters() {
        runOnMain(() -> {
            // Ignored with no vehicle; a call during a running refresh starts over and drops what
            // had arrived.
            if (!vehicleConnected) return;
            refreshingParameters = true;
            receivedParameters.clear();
            // Stays -1 until the first PARAM_VALUE, and the retry check waits for a positive count
            // before re-requesting anything.
            parameterCount = -1;
            parameterRetries = 0;
            lastParameterTime = System.currentTimeMillis();
            broadcast(AttributeEvent.PARAMETERS_REFRESH_STARTED);
            msg_param_request_list m = new msg_param_request_list();
            m.target_system = (short) targetSystem;
            m.target_component = (short) targetComponent;
            sendMessage(m);
        });
    }

    /**
     * Builds and sends messages on the calling thread; the vehicle's PARAM_VALUE echo updates the
     * cached value in onParamValue.
     */
    public void writeParameters(Parameters parameters) {
        if (parameters == null) return;
        for (Parameter parameter : parameters.getParameters()) {
            msg_param_set m = new msg_param_set();
            m.target_system = (short) targetSystem;
            m.target_component = (short) targetComponent;
            m.param_id = parameter.getName();
            m.param_value = (float) parameter.getValue();
            m.param_type = (short) parameter.getType();
            sendMessage(m);
        }
    }

    private void onParamValue(msg_param_value m) {
        final Parameter parameter = new Parameter(m.param_id, m.param_value, m.param_type);
        if (refreshingParameters) {
            lastParameterTime = System.currentTimeMillis();
            parameterCount = m.param_count;
            // Keyed by param_index, so a value that arrives twice, for instance after a
            // re-request, is counted once.
            receivedParameters.put(m.param_index, parameter);
            Intent intent = new Intent(AttributeEvent.PARAMETERS_RECEIVED);
            intent.putExtra(AttributeEvent.EXTRA_PARAMETER_INDEX, m.param_index);
            intent.putExtra(AttributeEvent.EXTRA_PARAMETERS_COUNT, m.param_count);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            // The refresh ends when the number of distinct indices reaches the vehicle's total:
            // with param_count 700, the 700th distinct index ends it.
            if (receivedParameters.size() >= parameterCount) finishParameterRefresh();
        } else {
            // An echo of a write (or a change on the vehicle): the cached value follows it.
            final Parameters parameters = getAttribute(AttributeType.PARAMETERS);
            // Only names known from the last finished refresh are updated; unknown names are
            // dropped.
            final Parameter cached = parameters.getParameter(m.param_id);
            if (cached != null) cached.setValue(m.param_value);
        }
    }

    private void checkParameterRefresh(long now) {
        // Checked every second, but acts only after 3 s without a PARAM_VALUE.
        if (!refreshingParameters || now - lastParameterTime < PARAM_TIMEOUT_MS) return;
        // Without a count, nothing is known to re-request, so a refresh that got no answer ends
        // empty here.
        if (parameterCount > 0 && parameterRetries < MAX_RETRIES) {
            parameterRetries++;
            lastParameterTime = now;
            // Asks only for missing indices, one request each: with 700 expected and 690 received,
            // ten requests go out per retry.
            for (int index = 0; index < parameterCount; index++) {
                if (receivedParameters.containsKey(index)) continue;
                msg_param_request_read m = new msg_param_request_read();
                m.target_system = (short) targetSystem;
                m.target_component = (short) targetComponent;
                m.param_index = (short) index;
                sendMessage(m);
            }
        } else {
            // After three retries, the refresh ends with the partial set.
            finishParameterRefresh();
        }
    }

    private void finishParameterRefresh() {
        refreshingParameters = false;
        // A new Parameters object in index order replaces the attribute; anyone holding the old
        // object keeps the old values.
        attributes.put(AttributeType.PARAMETERS, new Parameters(new ArrayList<>(receivedParameters.values())));
        broadcast(AttributeEvent.PARAMETERS_REFRESH_ENDED);
    }

    // ---------------------------------------------------------------- dataflash logs

    public void refreshLogEntries() {
        runOnMain(() -> {
            // Only one log exchange runs at a time: refresh, download and removal all start from
            // NONE.
            if (!vehicleConnected || logEntries.getExecType() != ProfilesTypeEnum.NONE) return;
            logEntries.setExecType(ProfilesTypeEnum.LOG_REFRESH);
            logEntries.setFirstRequest(false);
            receivedLogs.clear();
            logRetries = 0;
            lastLogTime = System.currentTimeMillis();
            // Starts at 0 of 0; the total arrives with the first LOG_ENTRY.
            postLogEvent(ProfilesStateEnum.STATUS_START, 0, 0, null);
            requestLogList();
        });
    }

    public void downloadLogData(LogEntry entry) {
        runOnMain(() -> {
            if (entry == null || !vehicleConnected || logEntries.getExecType() != ProfilesTypeEnum.NONE) return;
            logEntries.setExecType(ProfilesTypeEnum.LOG_DOWNLOAD);
            downloadEntry = entry;
            downloadData = new byte[(int) entry.getSize()];
            downloadOffset = 0;
            // -1 makes the first progress event always go out.
            downloadPercent = -1;
            logRetries = 0;
            lastLogTime = System.currentTimeMillis();
            postLogEvent(ProfilesStateEnum.STATUS_START, 0, downloadData.length, entry.getFileName());
            // A zero-size log finishes at once as an empty file, without asking the vehicle.
            if (downloadData.length == 0) {
                finishDownload();
            } else {
                requestLogData();
            }
        });
    }

    /**
     * Removes the vehicle's logs: LOG_ERASE, then the log list is asked for until it is empty.
     */
    public void removeLogs() {
        runOnMain(() -> {
            if (!vehicleConnected || logEntries.getExecType() != ProfilesTypeEnum.NONE) return;
            // This exec type marks the erase exchange, and its events go out as SendFtpEvent
            // rather than SendLogEntryEvent.
            logEntries.setExecType(ProfilesTypeEnum.FTP_REMOVE_DIRECTORY_2_DELETE);
            logRetries = 0;
            lastLogTime = System.currentTimeMillis();
            EventBus.getDefault().post(new SendFtpEvent(ProfilesTypeEnum.FTP_REMOVE_DIRECTORY_2_DELETE,
                    ProfilesStateEnum.STATUS_START, 0, 1, null, null));
            msg_log_erase m = new msg_log_erase();
            m.target_system = (short) targetSystem;
            m.target_component = (short) targetComponent;
            sendMessage(m);
            // The list is requested right after the erase; the exchange ends only when the vehicle
            // lists no logs, and until then the retry check asks again.
            requestLogList();
        });
    }

    private void requestLogList() {
        msg_log_request_list m = new msg_log_request_list();
        m.target_system = (short) targetSystem;
        m.target_component = (short) targetComponent;
        m.start = 0;
        // Ids 0 to 0xFFFF ask for every log.
        m.end = 0xFFFF;
        sendMessage(m);
    }

    private void requestLogData() {
        msg_log_request_data m = new msg_log_request_data();
        m.target_system = (short) targetSystem;
        m.target_component = (short) targetComponent;
        m.id = downloadEntry.getId();
        // Starts at downloadOffset, so a repeat resumes after the bytes already held.
        m.ofs = downloadOffset;
        // 0xFFFFFFFF asks for everything from the offset to the end of the log.
        m.count = 0xFFFFFFFFL;
        sendMessage(m);
    }

    private void onLogEntry(msg_log_entry m) {
        final ProfilesTypeEnum exec = logEntries.getExecType();
        if (exec == ProfilesTypeEnum.FTP_REMOVE_DIRECTORY_2_DELETE) {
            // During removal, entries are ignored until the vehicle reports no logs, and that
            // report ends the erase as a success.
            if (m.num_logs == 0) {
                receivedLogs.clear();
                logEntries.setLogEntries(new ArrayList<>());
                logEntries.setExecType(ProfilesTypeEnum.NONE);
                EventBus.getDefault().post(new SendFtpEvent(ProfilesTypeEnum.FTP_REMOVE_DIRECTORY_2_DELETE,
                        ProfilesStateEnum.STATUS_END, 1, 1, null, null));
            }
            return;
        }
        // Entries outside a refresh, such as late answers, are dropped.
        if (exec != ProfilesTypeEnum.LOG_REFRESH) return;
        lastLogTime = System.currentTimeMillis();
        // num_logs 0 ends the refresh with an empty list.
        if (m.num_logs == 0) {
            endLogExchange(ProfilesStateEnum.STATUS_END);
            return;
        }
        // Zero-padded to eight digits: id 12 gives 00000012.BIN.
        final LogEntry entry = new LogEntry(m.id, String.format(Locale.US, "%08d.BIN", m.id), m.size);
        // The local copy is named T_00000012.BIN in DLogs, where T is the entry's time_utc.
        final File saved = new File(getLogDirectory(), m.time_utc + "_" + entry.getFileName());
        entry.setSaveFileName(saved.getAbsolutePath());
        // Counted as loaded when a file of exactly the listed size already exists.
        entry.setLoaded(saved.isFile() && saved.length() == m.size);
        receivedLogs.put(m.id, entry);
        postLogEvent(ProfilesStateEnum.STATUS_PROGRESS, receivedLogs.size(), m.num_logs, null);
        // Ends once each listed id has arrived: with num_logs 3, the third distinct entry ends the
        // refresh.
        if (receivedLogs.size() >= m.num_logs) endLogExchange(ProfilesStateEnum.STATUS_END);
    }

    private void onLogData(msg_log_data m) {
        // Data for another log id, or data outside a download, is ignored.
        if (logEntries.getExecType() != ProfilesTypeEnum.LOG_DOWNLOAD || m.id != downloadEntry.getId()) return;
        lastLogTime = System.currentTimeMillis();
        // Frames are taken in order only; after a gap the stall check asks again from the gap.
        if (m.ofs != downloadOffset) return;
        // Clamped to the buffer, so bytes past the listed size are dropped.
        final int count = Math.min(m.count, downloadData.length - downloadOffset);
        for (int i = 0; i < count; i++) downloadData[downloadOffset + i] = (byte) m.data[i];
        downloadOffset += count;
        // A count-0 frame ends the log even before the buffer is full, and the file then holds
        // only downloadOffset bytes.
        if (m.count == 0 || downloadOffset >= downloadData.length) {
            finishDownload();
            return;
        }
        // Sent once per whole percent: 45,000 of 100,000 bytes gives 45. The long keeps
        // downloadOffset × 100 from overflowing an int for logs above about 21 MB.
        final int percent = (int) (downloadOffset * 100L / downloadData.length);
        if (percent != downloadPercent) {
            downloadPercent = percent;
            postLogEvent(ProfilesStateEnum.STATUS_PROGRESS, downloadOffset, downloadData.length, downloadEntry.getFileName());
        }
    }

    private void finishDownload() {
        // Uses the name chosen when the list was read, or the plain file name in DLogs when there
        // is none.
        final File file = new File(downloadEntry.getSaveFileName() != null
                ? downloadEntry.getSaveFileName() : new File(getLogDirectory(), downloadEntry.getFileName()).getPath());
        final File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes only the bytes received, which matters when a count-0 frame ended the log
            // early.
            out.write(downloadData, 0, downloadOffset);
            downloadEntry.setSaveFileName(file.getAbsolutePath());
            downloadEntry.setLoaded(true);
            // The entry is marked loaded before the end event goes out, so listeners see the saved
            // state.
            endLogExchange(ProfilesStateEnum.STATUS_END);
        } catch (IOException e) {
            Log.w(TAG, "cannot save log " + file, e);
            endLogExchange(ProfilesStateEnum.STATUS_ERR);
        }
    }

    private void checkLogExchange(long now) {
        final ProfilesTypeEnum exec = logEntries.getExecType();
        // Acts after 2 s without progress; during removal the listed entries do not reset the
        // clock, so the list is asked for again every 2 s until it is empty.
        if (exec == ProfilesTypeEnum.NONE || now - lastLogTime < LOG_TIMEOUT_MS) return;
        // After three repeats the exchange ends as a timeout; with no answer at all, that comes
        // about 8 s after the start.
        if (logRetries >= MAX_RETRIES) {
            endLogExchange(ProfilesStateEnum.STATUS_TIMEOUT);
            return;
        }
        logRetries++;
        lastLogTime = now;
        if (exec == ProfilesTypeEnum.LOG_DOWNLOAD) {
            // A download resumes from downloadOffset; the other exchanges ask for the list again.
            requestLogData();
        } else {
            requestLogList();
        }
    }

    /** Ends the running log exchange (if any) and tells the screen how it ended. */
    private void endLogExchange(ProfilesStateEnum status) {
        final ProfilesTypeEnum exec = logEntries.getExecType();
        // Does nothing when no exchange runs, so callers need not check first.
        if (exec == ProfilesTypeEnum.NONE) return;
        // Cleared before the events are posted, so a subscriber can start the next exchange right
        // away.
        logEntries.setExecType(ProfilesTypeEnum.NONE);
        if (exec == ProfilesTypeEnum.LOG_REFRESH) {
            // Published even on timeout, holding the entries received so far.
            logEntries.setLogEntries(new ArrayList<>(receivedLogs.values()));
            EventBus.getDefault().post(new SendLogEntryEvent(exec, status, receivedLogs.size(), receivedLogs.size(), null));
        } else if (exec == ProfilesTypeEnum.LOG_DOWNLOAD) {
            final LogEntry entry = downloadEntry;
            // The buffer is dropped; downloadOffset is kept for the event's byte count against the
            // listed size.
            downloadEntry = null;
            downloadData = null;
            EventBus.getDefault().post(new SendLogEntryEvent(ProfilesTypeEnum.LOG_DOWNLOAD, status,
                    downloadOffset, (int) entry.getSize(), entry.getFileName()));
        } else {
            // Removal reports success only on STATUS_END; any other status carries an error text.
            EventBus.getDefault().post(new SendFtpEvent(exec, status, 0, 1, null,
                    status == ProfilesStateEnum.STATUS_END ? null : "The vehicle still lists logs"));
        }
    }

    private void postLogEvent(ProfilesStateEnum status, int index, int count, String filename) {
        // Tagged with the current exec type, so it is called only while the exchange runs.
        EventBus.getDefault().post(new SendLogEntryEvent(logEntries.getExecType(), status, index, count, filename));
    }

    private File getLogDirectory() {
        // DLogs under the directory that getPrivateDataPath returns; the listing and the download
        // both use it.
        return new File(BaseDirectoryPath.getPrivateDataPath(context), "DLogs");
    }

    // ---------------------------------------------------------------- GPS to the RTK service

    /** The vehicle's position as an NMEA GGA sentence on EventBus (FlightActivity relays it). */
    private void sendGga() {
        // Runs every second while connected, but only while gps.isValid holds.
        if (!gps.isValid()) return;
        final LatLong position = gps.getPosition();
        // Altitude comes from GLOBAL_POSITION_INT; fix type, satellite count and HDOP come from
        // GPS_RAW_INT.
        final String gga = GPS2NMEAUtils.buildGGA(System.currentTimeMillis(), position.getLatitude(),
                position.getLongitude(), altitudeMsl, gps.getFixType(), gps.getSatellitesCount(), gps.getGpsEph());
        EventBus.getDefault().post(new SendGPSGPGGAEvent(gga));
    }

    // ---------------------------------------------------------------- helpers

    private void broadcast(String action) {
        // Actions carry no extras; receivers read the current values through getAttribute.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs before this call returns; from any other thread it
        // is queued behind work already posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
