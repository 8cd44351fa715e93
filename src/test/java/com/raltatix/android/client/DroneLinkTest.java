/*
 * Runs the Drone client over loopback UDP against a VehicleStandIn started on a free port, and
 * checks what the vehicle sends, what the client sends back and how the client notices a silent
 * vehicle. setUp registers a local broadcast receiver and this object on the default EventBus
 * before connecting, so broadcast actions and bus events from the start of the link collect in
 * lists the tests poll. Each wait goes through waitFor, which pumps Robolectric's paused main
 * looper, because link threads post their updates there. tearDown unregisters from the bus and
 * stops both ends of the link.
 */
package com.raltatix.android.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.raltatix.android.client.apis.VehicleApi;
import com.raltatix.services.android.lib.drone.attribute.AttributeEvent;
import com.raltatix.services.android.lib.drone.attribute.AttributeType;
import com.raltatix.services.android.lib.drone.connection.ConnectionParameter;
import com.raltatix.services.android.lib.drone.connection.ConnectionType;
import com.raltatix.services.android.lib.drone.property.Battery;
import com.raltatix.services.android.lib.drone.property.Gps;
import com.raltatix.services.android.lib.drone.property.LogEntries;
import com.raltatix.services.android.lib.drone.property.LogEntry;
import com.raltatix.services.android.lib.drone.property.Parameter;
import com.raltatix.services.android.lib.drone.property.Parameters;
import com.raltatix.services.android.lib.drone.property.State;
import com.raltatix.services.android.lib.drone.property.Type;
import com.raltatix.services.android.lib.drone.property.VehicleMode;
import com.raltatix.services.android.lib.model.AbstractCommandListener;
import com.raltatix.services.android.lib.model.SendGPSGPGGAEvent;

import org.britevel.services.android.impl.core.enums.ProfilesStateEnum;
import org.britevel.services.android.impl.core.enums.ProfilesTypeEnum;
import org.britevel.services.android.impl.core.model.SendLogEntryEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.vehicle.VehicleStandIn;

/**
 * The drone library against the vehicle stand-in on loopback UDP: connection, telemetry into the
 * attributes, commands out to the vehicle, and link loss.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DroneLinkTest {

    /**
     * Broadcast actions in arrival order; only the action is kept, so tests check that a broadcast
     * happened, not what it carried.
     */
    private final List<String> actions = new CopyOnWriteArrayList<>();
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            actions.add(intent.getAction());
        }
    };

    private VehicleStandIn vehicle;
    private Drone drone;

    /**
     * EventBus routes by parameter type, so this receives only SendGPSGPGGAEvent posts, from
     * registration in setUp until tearDown.
     */
    @Subscribe
    public void onGga(SendGPSGPGGAEvent event) {
        events.add(event);
    }

    /**
     * The download test looks here for the LOG_DOWNLOAD event with STATUS_END.
     */
    @Subscribe
    public void onLogEvent(SendLogEntryEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // Binding port 0 lets the OS pick a free UDP port; the probe is closed at once so the
        // vehicle can bind the same number.
        final int port;
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        vehicle = new VehicleStandIn("127.0.0.1", port);
        // The vehicle runs before connect so the drone has a peer from its first packet, and
        // silentVehicleDisconnects can end the link by stopping it.
        vehicle.start();

        final Context context = RuntimeEnvironment.getApplication();
        // Only these four actions reach the receiver; any other broadcast is filtered out and
        // never appears in actions.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(AttributeEvent.STATE_CONNECTED);
        filter.addAction(AttributeEvent.STATE_DISCONNECTED);
        filter.addAction(AttributeEvent.STATE_VEHICLE_MODE);
        filter.addAction(AttributeEvent.PARAMETERS_REFRESH_ENDED);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        // Registered before connect so GGA and log events from the first second of the link are
        // not lost.
        EventBus.getDefault().register(this);

        drone = new Drone(context);
        drone.connect(new ConnectionParameter(ConnectionType.TYPE_UDP, "127.0.0.1", port));
        // Every test starts on a live link; if it does not come up within 10 s, setup fails with
        // "timed out waiting for connected".
        waitFor("connected", drone::isConnected);
    }

    @After
    public void tearDown() {
        // The default bus is process-wide and each test has a new instance, so without this the
        // next test's events would also reach this one.
        EventBus.getDefault().unregister(this);
        drone.disconnect();
        vehicle.stop();
    }

    @Test
    public void telemetryFillsTheAttributes() {
        // isConnected can be true before the STATE_CONNECTED broadcast has gone through the main
        // looper, so the broadcast is awaited on its own.
        waitFor("STATE_CONNECTED broadcast", () -> actions.contains(AttributeEvent.STATE_CONNECTED));
        final Battery battery = drone.getAttribute(AttributeType.BATTERY);
        final Gps gps = drone.getAttribute(AttributeType.GPS);
        // The attribute objects fetched once above are polled here, so the test relies on later
        // telemetry updating them in place.
        waitFor("battery and gps", () -> battery.getBatteryVoltage() > 0 && gps.isValid());
        assertEquals(12.6, battery.getBatteryVoltage(), 1e-6);
        assertEquals(87, battery.getBatteryRemain(), 1e-6);
        assertEquals(5.2, battery.getBatteryCurrent(), 1e-6);
        assertEquals(12, gps.getSatellitesCount());
        assertEquals("3D", gps.getFixStatus());
        assertEquals(22.5431, gps.getPosition().getLatitude(), 1e-7);
        final State state = drone.getAttribute(AttributeType.STATE);
        assertEquals(VehicleMode.COPTER_STABILIZE, state.getVehicleMode());
        assertFalse(state.isArmed());
        final Type type = drone.getAttribute(AttributeType.TYPE);
        // The firmware version can come later than the first telemetry, so it gets its own wait
        // before it is compared.
        waitFor("firmware version", () -> type.getFirmwareVersion() != null);
        assertEquals(2, type.getDroneType());
        assertEquals("ArduCopter V4.3.0-dev", type.getFirmwareVersion());

        // A new reading mid-link: the wait keys on remain (87 to 40), and voltage is then checked
        // because both arrive together.
        vehicle.setBattery(11.1, 40);
        waitFor("new battery reading", () -> battery.getBatteryRemain() == 40);
        assertEquals(11.1, battery.getBatteryVoltage(), 1e-6);

        // About once a second the vehicle position goes out as GGA for the RTK service.
        waitFor("GGA event", () -> events.stream().anyMatch(e -> e instanceof SendGPSGPGGAEvent));
        final String gga = events.stream().filter(e -> e instanceof SendGPSGPGGAEvent)
                .map(e -> ((SendGPSGPGGAEvent) e).gga).findFirst().get();
        // The pattern allows any hhmmss.ss time and any two-hex-digit checksum but fixes every
        // other field, including the 12 satellites asserted above. The sentence is the failure
        // message, so a mismatch shows it.
        assertTrue(gga, gga.matches("\\$GPGGA,\\d{6}\\.\\d{2},2232\\.58600,N,11356\\.07000,E,1,12,1\\.2,48\\.0,M,0\\.0,M,,\\*[0-9A-F]{2}"));
    }

    @Test
    public void commandsReachTheVehicle() throws Exception {
        final VehicleApi api = VehicleApi.getApi(drone);
        final State state = drone.getAttribute(AttributeType.STATE);

        // Two waits: getMode() == 5 shows the command reached the vehicle, then the State
        // attribute must follow from the vehicle's own reports.
        api.setVehicleMode(VehicleMode.COPTER_LOITER);
        waitFor("vehicle in Loiter", () -> vehicle.getMode() == 5);
        waitFor("state in Loiter", () -> state.getVehicleMode() == VehicleMode.COPTER_LOITER);
        assertTrue(actions.contains(AttributeEvent.STATE_VEHICLE_MODE));

        // 400 bytes: three fragments (180, 180, 40) of one RTCM message.
        final byte[] rtcm = new byte[400];
        // i * 13 cut to a byte repeats only every 256 bytes, so fragments joined in the wrong
        // order would fail the array comparison.
        for (int i = 0; i < rtcm.length; i++) rtcm[i] = (byte) (i * 13);
        final List<String> outcome = new CopyOnWriteArrayList<>();
        api.sendRTCM(rtcm, listener(outcome));
        // Checked without waiting, so the listener must be called before sendRTCM returns.
        assertEquals(Collections.singletonList("success"), outcome);
        // The size reaches 400 only after all three fragments have arrived.
        waitFor("RTCM at the vehicle", () -> vehicle.getRtcmSize() == rtcm.length);
        assertArrayEquals(rtcm, vehicle.getRtcmBytes());

        api.refreshParameters();
        waitFor("parameters", () -> actions.contains(AttributeEvent.PARAMETERS_REFRESH_ENDED));
        final Parameters parameters = drone.getAttribute(AttributeType.PARAMETERS);
        // 28 is the number of parameters the vehicle reports.
        assertEquals(28, parameters.getParameters().size());
        final Parameter rtlAlt = parameters.getParameter("RTL_ALT");
        rtlAlt.setValue(2500);
        api.writeParameters(new Parameters(Collections.singletonList(rtlAlt)));
        // A count of exactly 1 shows that writing a one-parameter list sends one set message, not
        // the whole refreshed set.
        waitFor("parameter written", () -> vehicle.getParamSetCount() == 1);
        assertEquals(2500f, vehicle.getParameter("RTL_ALT"), 0f);

        final LogEntries logEntries = drone.getAttribute(AttributeType.LOG_ENTRY);
        api.refreshLogEntries();
        // The exec type going back to NONE marks the list fetch as finished; the size check keeps
        // a half-filled list from passing.
        waitFor("log list", () -> logEntries.getExecType() == ProfilesTypeEnum.NONE
                && logEntries.getLogEntries().size() == 2);
        final LogEntry second = logEntries.getLogEntries().get(1);
        assertEquals(2500, second.getSize());
        api.downloadLogData(second);
        waitFor("log downloaded", second::isLoaded);
        final byte[] saved = Files.readAllBytes(new File(second.getSaveFileName()).toPath());
        assertEquals(2500, saved.length);
        // Only the last byte is checked: 2499 * 7 + 2 = 17495, which as a byte is 87, so the tail
        // of the file went through intact.
        assertEquals((byte) (2499 * 7 + 2), saved[2499]);
        // Not awaited: the end event must already have been posted by the time isLoaded turns
        // true.
        assertTrue(events.stream().anyMatch(e -> e instanceof SendLogEntryEvent
                && ((SendLogEntryEvent) e).mExecType == ProfilesTypeEnum.LOG_DOWNLOAD
                && ((SendLogEntryEvent) e).mExecStatus == ProfilesStateEnum.STATUS_END));
    }

    @Test
    public void silentVehicleDisconnects() {
        // Stopping the vehicle sends no goodbye; the drone has to notice the silence on its own
        // within waitFor's 10 s.
        vehicle.stop();
        waitFor("STATE_DISCONNECTED broadcast", () -> actions.contains(AttributeEvent.STATE_DISCONNECTED));
        assertFalse(drone.isConnected());
        final State state = drone.getAttribute(AttributeType.STATE);
        // Both the Drone and its State attribute have to report the link as down.
        assertFalse(state.isConnected());

        final List<String> outcome = new CopyOnWriteArrayList<>();
        VehicleApi.getApi(drone).sendRTCM(new byte[] {1, 2, 3}, listener(outcome));
        // With no link, sendRTCM reports onError before it returns, not onTimeout.
        assertEquals(Collections.singletonList("error"), outcome);
    }

    /**
     * Each callback adds its own name, so the list shows which outcome fired and how many times.
     */
    private static AbstractCommandListener listener(List<String> outcome) {
        return new AbstractCommandListener() {
            @Override
            public void onSuccess() {
                outcome.add("success");
            }

            @Override
            public void onError(int executionError) {
                outcome.add("error");
            }

            @Override
            public void onTimeout() {
                outcome.add("timeout");
            }
        };
    }

    /** Runs the main looper until the condition holds (link threads post to it), 10 s at most. */
    private static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is in real time, because the looper's clock stays paused and idle() runs
        // only tasks that are already due.
        final long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                // The pause gives link threads time to post more work; an interrupt becomes an
                // AssertionError so the test fails instead of spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
