/*
 * Runs the flight screen against a VehicleStandIn on a loopback UDP port and a UserServerStandIn.
 * It checks that a logged-in pilot can activate the connected drone, and that DroneStatusService
 * reports position, arming and pushed commands. setUp writes a ready session straight into
 * DataRepository, turns on needUser and points the app's UDP connection at a free port; connect()
 * then starts the vehicle and builds FlightActivity. Robolectric only records started services, so
 * settle() builds DroneStatusService itself from the first matching start intent while idling the
 * main looper, and waitFor() polls through settle(). DataRepository, CacheHelper and the server
 * system property are process-wide, so tearDown puts them back.
 */
package com.galbedex.userlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.galbedex.tower.basekit.ext.ExtKtKt;
import com.galbedex.tower.basekit.utils.common.CacheHelper;
import com.galbedex.userlib.data.bean.LoginInfo;
import com.galbedex.userlib.data.repository.DataRepository;
import com.galbedex.userlib.services.DroneStatusService;
import com.galbedex.userlib.ui.page.ActivationActivity;
import com.galbedex.userlib.utils.UserUtils;
import com.google.gson.JsonObject;
import com.raltatix.services.android.lib.drone.connection.ConnectionType;
import com.raltatix.services.android.lib.drone.property.Gps;

import org.britevel.android.BriteVelApp;
import org.britevel.android.activities.FlightActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.UserServerStandIn;
import stubs.vehicle.VehicleStandIn;

/**
 * The needUser flavor with the vehicle stand-in connected: activation from the flight screen's
 * settings, and DroneStatusService's reports and push commands, against the user server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class DroneAccountTest {
    private static final String PHONE = "13800000001";
    private BriteVelApp app;
    private UserServerStandIn server;
    private VehicleStandIn vehicle;
    /**
     * Second uid block the vehicle reports. Element 15 is the activation flag: with 0 the
     * activation screen says "Not active", and the service test sets it to 1 before connecting so
     * the drone starts activated.
     */
    private final short[] uid2 = new short[18];
    private ActivityController<FlightActivity> flight;
    /**
     * Null until settle() sees the flight screen start DroneStatusService; connect() waits on it
     * and tearDown destroys it.
     */
    private ServiceController<DroneStatusService> service;

    @Before
    public void setUp() throws Exception {
        app = (BriteVelApp) RuntimeEnvironment.getApplication();
        server = new UserServerStandIn(0);
        server.start();
        // Set before any screen or request is built, and cleared in tearDown so a later test does
        // not reach a stopped server.
        System.setProperty("galbedex.server.url", server.baseUrl());
        // The server keeps the MD5 of the password, the same form the login flow stores.
        server.addUser(PHONE, ExtKtKt.md5("secret1"), "Pilot");
        // Registering "t1" for the user lets requests carrying DataRepository's token pass without
        // the login screen; LoginInfo's user id "1" is what both tests later expect as
        // activateUserId.
        server.tokens.put("t1", PHONE);
        DataRepository.INSTANCE.setLoginName(PHONE);
        DataRepository.INSTANCE.setToken("t1");
        DataRepository.INSTANCE.setLoginInfo(new LoginInfo("1", "Pilot", PHONE, false, "t1"));
        DataRepository.INSTANCE.setLogin(true);
        // Turns on the user features, such as the activation entry in the settings dialog;
        // tearDown turns it off again because CacheHelper outlives the test.
        CacheHelper.INSTANCE.setNeedUser(true);

        int port;
        // Binding port 0 asks the system for a free UDP port; the socket closes at the end of the
        // block so the app can bind that port itself.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        // commit() writes synchronously, so the port is stored before the flight screen reads the
        // preferences.
        app.getBriteVelPrefs().prefs.edit().putInt("pref_udp_server_port", port).commit();
        app.getBriteVelPrefs().setConnectionParameterType(ConnectionType.TYPE_UDP);
        vehicle = new VehicleStandIn("127.0.0.1", port);
        uid2[0] = 0x12;
        uid2[1] = 0x34;
    }

    @After
    public void tearDown() {
        // Null when a test has already closed the flight screen itself.
        if (flight != null) flight.pause().stop().destroy();
        if (service != null) service.destroy();
        vehicle.stop();
        CacheHelper.INSTANCE.setNeedUser(false);
        DataRepository.INSTANCE.setLogin(false);
        System.clearProperty("galbedex.server.url");
        server.stop();
    }

    /** The flight screen connects on its own; the service it starts is created as Android would. */
    private void connect() throws Exception {
        // The long packs two numbers as high << 32 plus 42; the serial the activation test expects
        // ends in 000042, the low part padded to six digits.
        vehicle.setUid((20240101L << 32) + 42, uid2);
        vehicle.start();
        flight = Robolectric.buildActivity(FlightActivity.class).setup();
        // A non-empty SN means the app has read the vehicle's uid; the service test needs that SN
        // before it can add the drone to the server.
        waitFor(() -> service != null && app.getDrone().isConnected() && !DataRepository.INSTANCE.getSn().isEmpty());
    }

    @Test
    public void activationFromTheSettingsDialogRecordsTheDroneAndWritesTheVehicle() throws Exception {
        connect();
        String sn = DataRepository.INSTANCE.getSn();
        assertEquals("04660BR1220240101000042", sn);

        com.google.android.material.navigation.NavigationView nav = flight.get().findViewById(org.britevel.android.R.id.navigation_drawer_container);
        // The settings entry sits in the drawer's header view, not in its menu.
        nav.getHeaderView(0).findViewById(org.britevel.android.R.id.navigation_settings).performClick();
        settle(200);
        Dialog settings = ShadowDialog.getLatestDialog();
        View item = settings.findViewById(org.britevel.android.R.id.navigation_activation);
        assertEquals(View.VISIBLE, item.getVisibility());
        item.performClick();
        settle(100);
        // Robolectric records the start without creating the screen, so the test builds
        // ActivationActivity from this intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<ActivationActivity> screen = Robolectric.buildActivity(ActivationActivity.class, next).setup();
        ActivationActivity activation = screen.get();
        TextView state = activation.findViewById(R.id.tvState);
        assertEquals(sn, ((TextView) activation.findViewById(R.id.tvSN)).getText().toString());
        assertEquals("Not active", state.getText().toString());
        activation.findViewById(R.id.btnActivation).performClick();

        waitFor(() -> server.drones.containsKey(sn));
        assertEquals("1", server.drones.get(sn).activateUserId);
        assertEquals(JPushInterface.getRegistrationID(app), server.drones.get(sn).registrationId);
        // Unlocked and activated: SYSID_ACT = (0 << 8) | 1, SYSID_CK = CRC-16 of uid2 with the flags.
        short[] written = uid2.clone();
        // The expected checksum covers a copy of uid2 with the activation flag set, so uid2 itself
        // stays as setUp left it.
        written[15] = 1;
        // Parameters come back as Float, so the expected values are boxed; equals() stays false
        // until the vehicle has received the write.
        waitFor(() -> Float.valueOf(1).equals(vehicle.getParameter("SYSID_ACT")));
        waitFor(() -> Float.valueOf(UserUtils.INSTANCE.calcCrc16(written)).equals(vehicle.getParameter("SYSID_CK")));
        TextView date = activation.findViewById(R.id.tvDate);
        // The date on screen must be the one the server recorded, which shows the screen refreshed
        // from the server after activating.
        waitFor(() -> server.drones.get(sn).activateDate.equals(date.getText().toString()));
        assertEquals("Activated", state.getText().toString());
        // tearDown only closes the flight screen, so this one is closed here.
        screen.pause().stop().destroy();
    }

    @Test
    public void statusReportsFlightRecordsAndPushCommandsReachTheServerAndTheVehicle() throws Exception {
        uid2[15] = 1; // activated
        vehicle.setPosition(0, 0, 48, 0); // no fix yet: no position events before the drone is known
        connect();
        String sn = DataRepository.INSTANCE.getSn();
        // Added only after connect() so its key is the SN the app derived.
        server.drones.put(sn, new UserServerStandIn.Drone());
        server.drones.get(sn).sn = sn;

        vehicle.setPosition(22.5, 113.9, 60, 12);
        waitFor(() -> server.statusReports.size() == 1);
        JsonObject report = server.statusReports.get(0);
        assertEquals(sn, report.get("sn").getAsString());
        assertEquals("1", report.get("activateUserId").getAsString());
        assertEquals(22.5, report.get("latitude").getAsDouble(), 1e-6);
        // A new position within 10 s is not reported.
        vehicle.setPosition(22.6, 113.9, 60, 12);
        // Waiting for the app's own GPS attribute to show 22.6 proves the second position arrived,
        // so the unchanged count below comes from the 10 s limit and not from a slow link.
        waitFor(() -> Math.abs(app.getDrone().<Gps>getAttribute(
                "com.raltatix.services.android.lib.attribute.GPS").getPosition().getLatitude() - 22.6) < 1e-6);
        // 500 ms more, well inside the 10 s window, gives a late report time to appear.
        settle(500);
        assertEquals(1, server.statusReports.size());

        vehicle.setArmed(true);
        waitFor(() -> !server.records.isEmpty());
        assertEquals(sn, server.records.get(0).get("sn").getAsString());
        assertEquals("0", server.records.get(0).get("status").getAsString()); // armed and active: flying

        push("c1", "RETURN");
        waitFor(() -> vehicle.getMode() == 6); // copter RTL
        assertEquals("Returning to launch", ShadowToast.getTextOfLatestToast());
        waitFor(() -> server.cmdReturns.size() == 1);
        assertEquals("c1", server.cmdReturns.get(0).get("cmdId").getAsString());
        assertEquals("1", server.cmdReturns.get(0).get("cmdRet").getAsString());

        push("c2", "LOCK");
        // By the formula above, 0x0101 = (1 << 8) | 1: locked and still activated.
        waitFor(() -> Float.valueOf(0x0101).equals(vehicle.getParameter("SYSID_ACT")));
        assertTrue(DataRepository.INSTANCE.isLock());
        waitFor(() -> server.cmdReturns.size() == 2);

        // Closing the flight screen should stop the service and drop the link; flight is nulled so
        // tearDown does not close it twice.
        flight.pause().stop().destroy();
        flight = null;
        Intent stop = shadowOf(app).getNextStoppedService();
        assertEquals(DroneStatusService.class.getName(), stop.getComponent().getClassName());
        assertFalse(app.getDrone().isConnected());
    }

    /** What the JPush service delivers for a pass-through message. */
    private void push(String cmdId, String content) {
        // cmdId and content are pasted into the extras JSON unescaped, so they must not hold
        // quotes or backslashes; content goes both into the message and into cmdContent.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, content)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"cmdId\":\"" + cmdId + "\",\"cmdContent\":\"" + content + "\"}"));
    }

    private void waitFor(BooleanSupplier condition) {
        // Wall time, not looper time, because the vehicle and server answer on their own threads.
        // The condition is checked before each settle, so one already true returns at once; a
        // timeout fails with the latest toast to show any error the app displayed.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            settle(100);
        }
    }

    private void settle(long millis) {
        // Steps of 50 ms: settle(100) runs two steps, any value from 1 to 50 runs one, and 0 runs
        // none.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Each step takes the next recorded service start; only the first DroneStatusService
            // start builds the service, and later starts are consumed and dropped.
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && service == null
                    && DroneStatusService.class.getName().equals(started.getComponent().getClassName())) {
                // create() then onStartCommand with flags 0 and start id 1, as for a first start.
                service = Robolectric.buildService(DroneStatusService.class, started).create().startCommand(0, 1);
            }
            try {
                // A short real sleep lets the socket and server threads run between looper steps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
