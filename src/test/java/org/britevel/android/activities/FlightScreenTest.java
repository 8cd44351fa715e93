/*
 * Drives the app through Robolectric, with a VehicleStandIn on a free loopback UDP port whose
 * number is stored in preferences before each test. Tests either go through LauncherActivity and
 * the device picker, or build FlightActivity directly and read its action-bar texts through
 * barText. waitFor pumps the main looper for up to 20 s of real time. The vehicle is built in
 * setUp but started only by the tests that need it, and tearDown stops it and disconnects the
 * app's drone.
 */
package org.britevel.android.activities;

import static org.britevel.android.MainLooper.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.raltatix.services.android.lib.drone.connection.ConnectionType;

import org.britevel.android.BriteVelApp;
import org.britevel.android.FromLauncher;
import org.britevel.android.MainLooper;
import org.britevel.android.R;
import org.britevel.android.activities.helpers.SuperUI;
import org.britevel.android.enums.SelectDeviceEnum;
import org.britevel.android.model.QXInfo;
import org.britevel.android.utils.prefs.BriteVelPrefs;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.net.DatagramSocket;
import java.util.function.BooleanSupplier;

import stubs.rtk.CasterStandIn;
import stubs.vehicle.VehicleStandIn;

/**
 * The program from its launcher to the flight screen, connected to the vehicle stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class FlightScreenTest {

    private BriteVelApp app;
    private BriteVelPrefs prefs;
    private VehicleStandIn vehicle;

    @Before
    public void setUp() throws Exception {
        app = (BriteVelApp) RuntimeEnvironment.getApplication();
        prefs = app.getBriteVelPrefs();
        int port;
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        // The app reads the port from this preference; commit makes sure it is stored before any
        // screen starts.
        prefs.prefs.edit().putInt("pref_udp_server_port", port).commit();
        vehicle = new VehicleStandIn("127.0.0.1", port);
    }

    @After
    public void tearDown() {
        vehicle.stop();
        // Disconnecting here ends any link a test left open.
        app.disconnectFromDrone();
    }

    @Test
    public void withoutKnownModelThePickerLeadsToTheFlightScreen() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        FragmentActivity picker = (FragmentActivity) follow(launcher, SelectDevicesActivity.class);
        ViewPager2 pager = picker.findViewById(R.id.viewpager);
        // The page index is FromLauncher's constant; the tag looked up below is "f" plus that
        // position.
        pager.setCurrentItem(FromLauncher.H16_TOPXGUN, false); // H16 with the Topxgun camera
        // Looper time lets ViewPager2 create the page fragment before findFragmentByTag.
        settle(300);
        Fragment page = picker.getSupportFragmentManager().findFragmentByTag("f" + FromLauncher.H16_TOPXGUN);
        page.requireView().findViewById(R.id.btnContent).performClick();

        follow(picker, FlightActivity.class);
        // Pressing Enter finishes the picker and stores H16 with UDP and open source off.
        assertTrue(picker.isFinishing());
        assertEquals(SelectDeviceEnum.H16, prefs.getSelectDevice());
        assertEquals(ConnectionType.TYPE_UDP, prefs.getConnectionParameterType());
        assertFalse(prefs.getOpenSourceDrone());
    }

    @Test
    public void knownModelGoesStraightToTheFlightScreenWithItsConnectionType() {
        // Parallel arrays: index i gives the Build.MODEL, the device it should map to and its
        // connection type, e.g. "T12" maps to T12_T10 with TYPE_SERIAL.
        String[] models = {"H12", "H16", "T12"};
        SelectDeviceEnum[] devices = {SelectDeviceEnum.H12, SelectDeviceEnum.H16, SelectDeviceEnum.T12_T10};
        int[] types = {ConnectionType.TYPE_D2D, ConnectionType.TYPE_UDP, ConnectionType.TYPE_SERIAL};
        for (int i = 0; i < models.length; i++) {
            ShadowBuild.setModel(models[i]);
            Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            // getNextStartedActivity removes the intent it returns, so each pass sees only its own
            // launcher's start.
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(FlightActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(devices[i], prefs.getSelectDevice());
            assertEquals(types[i], prefs.getConnectionParameterType());
            assertTrue(launcher.isFinishing());
        }
    }

    @Test
    public void flightScreenShowsTheVehicleAndDisconnectsWhenLeft() throws Exception {
        // Set before start, so the first packets already carry these values.
        vehicle.setBattery(15.1, 64);
        vehicle.setGps(3, 13);
        vehicle.setHome(22.5, 113.9, 10);
        vehicle.setPosition(22.501, 113.9, 40, 30);
        vehicle.start();
        prefs.setConnectionParameterType(ConnectionType.TYPE_UDP);
        ActivityController<FlightActivity> controller = Robolectric.buildActivity(FlightActivity.class).setup();
        FlightActivity flight = controller.get();
        waitFor(() -> app.getDrone().isConnected());
        waitFor(() -> barText(flight, R.id.bar_battery).contains("15.1"));
        assertEquals("Stabilize", barText(flight, R.id.bar_flight_mode));
        assertEquals("3D", barText(flight, R.id.bar_gps));
        // The position is 0.001° of latitude north of home, about 111 m, so the home distance text
        // starts with "111".
        waitFor(() -> barText(flight, R.id.bar_home).startsWith("111"));
        // Taken at full signal, so the later wait can detect any change in the text after the RSSI
        // drops.
        String fullSignal = barText(flight, R.id.bar_signal);

        vehicle.setBattery(14.2, 40);
        vehicle.setRssi(60, 60);
        waitFor(() -> barText(flight, R.id.bar_battery).contains("14.2"));
        waitFor(() -> !barText(flight, R.id.bar_signal).equals(fullSignal));

        controller.pause().stop().destroy();
        // Checked at once: destroying the flight screen has to disconnect the drone synchronously.
        assertFalse(app.getDrone().isConnected());
    }

    @Test
    public void aScreenClosedBeforeItsAutoConnectLeavesTheLinkAlone() throws Exception {
        vehicle.start();
        prefs.setConnectionParameterType(ConnectionType.TYPE_UDP);
        // The screen is destroyed straight after setup, before its auto-connect runs.
        Robolectric.buildActivity(FlightActivity.class).setup().pause().stop().destroy();
        // Five seconds of looper time cover the moment the auto-connect would have fired; the
        // drone must still be disconnected.
        settle(5000);
        assertFalse(app.getDrone().isConnected());
    }

    @Test
    public void flightModePickedOnTheBarReachesTheVehicle() throws Exception {
        vehicle.start();
        prefs.setConnectionParameterType(ConnectionType.TYPE_UDP);
        FlightActivity flight = Robolectric.buildActivity(FlightActivity.class).setup().get();
        waitFor(() -> "Stabilize".equals(barText(flight, R.id.bar_flight_mode)));

        flight.findViewById(R.id.bar_flight_mode).performClick();
        settle(200);
        Fragment bar = flight.getSupportFragmentManager().findFragmentById(R.id.actionbar_toolbar);
        // The mode dialog lives in the action bar fragment's child manager under this tag, not in
        // the activity's manager.
        DialogFragment modes = (DialogFragment) bar.getChildFragmentManager().findFragmentByTag("Flight modes selection");
        ListView list = ((AlertDialog) modes.getDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are matched by their visible text; if no row reads "Loiter", nothing is clicked
            // and the wait below times out.
            if ("Loiter".equals(((TextView) row.findViewById(R.id.item_selectable_option)).getText().toString())) {
                row.performClick();
                break;
            }
        }
        settle(200);
        // The confirmation dialog is registered under an empty tag in the activity's own fragment
        // manager.
        DialogFragment confirm = (DialogFragment) flight.getSupportFragmentManager().findFragmentByTag("");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Two waits: the mode must reach the vehicle, then come back in telemetry to the bar.
        waitFor(() -> vehicle.getMode() == 5); // copter Loiter
        waitFor(() -> "Loiter".equals(barText(flight, R.id.bar_flight_mode)));
    }

    @Test
    public void rtkCorrectionsAndGgaAreRelayedOnlyWithAnAccount() throws Exception {
        // The caster accepts the same key and secret later stored in QXInfo; try-with-resources
        // closes it even when an assertion fails.
        try (CasterStandIn caster = new CasterStandIn("ak", "secret")) {
            // These properties point the app at the local caster; the finally block clears them so
            // other tests do not inherit them.
            System.setProperty("qxwz.caster.host", "127.0.0.1");
            System.setProperty("qxwz.caster.port", String.valueOf(caster.getPort()));
            prefs.prefs.edit().putBoolean("pref_enable_gps_rtk", true).commit();

            ActivityController<FlightActivity> withoutAccount = Robolectric.buildActivity(FlightActivity.class).setup();
            // With RTK on but no account stored, no stream client may reach the caster within the
            // auto-connect time plus 300 ms.
            settle(2500); // past its auto-connect
            assertFalse(caster.awaitStreamClient(300));
            withoutAccount.pause().stop().destroy();

            QXInfo info = new QXInfo();
            info.appkey = "ak";
            info.appSecret = "secret";
            info.deviceID = "dev1";
            info.deviceType = "gcs";
            prefs.setQXInfo(info);
            vehicle.setGps(3, 12);
            vehicle.start();
            prefs.setConnectionParameterType(ConnectionType.TYPE_UDP);
            Robolectric.buildActivity(FlightActivity.class).setup();
            waitFor(() -> app.getDrone().isConnected());
            // Once an account is stored and the drone is connected, a stream client has to reach
            // the caster within 5 s.
            assertTrue(caster.awaitStreamClient(5000));

            byte[] correction = {(byte) 0xD3, 0x00, 0x04, 0x11, 0x22, 0x33, 0x44};
            caster.sendCorrection(correction);
            // At least, not exactly, the correction's length, because other RTCM may reach the
            // vehicle too.
            waitFor(() -> vehicle.getRtcmSize() >= correction.length);
            waitFor(() -> !caster.getGgaLines().isEmpty());
            // GGA has to flow the other way, from the vehicle's position to the caster.
            assertTrue(caster.getGgaLines().get(0).startsWith("$GPGGA"));
        } finally {
            System.clearProperty("qxwz.caster.host");
            System.clearProperty("qxwz.caster.port");
        }
    }

    @Test
    public void onlyScreensWithSubscribersRegisterWithEventBus() {
        FlightActivity flight = Robolectric.buildActivity(FlightActivity.class).setup().get();
        PlainScreen plain = Robolectric.buildActivity(PlainScreen.class).setup().get();
        // The test expects only screens that declare @Subscribe methods to be registered, so the
        // SuperUI subclass with none stays off the bus.
        assertTrue(EventBus.getDefault().isRegistered(flight));
        assertFalse(EventBus.getDefault().isRegistered(plain));
    }

    /** A screen on the app's base with no @Subscribe method. */
    public static class PlainScreen extends SuperUI {
    }

    private static String barText(Activity activity, int id) {
        ViewGroup item = activity.findViewById(id);
        // Each bar item is a ViewGroup whose last child is the TextView holding the value.
        return ((TextView) item.getChildAt(item.getChildCount() - 1)).getText().toString();
    }

    private Activity follow(Activity from, Class<? extends Activity> expected) {
        settle(100);
        Intent next = shadowOf(app).getNextStartedActivity();
        // Fails the test unless the screen that was started is the expected one.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().visible().get();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Twenty seconds of real time, longer than the other files' waits, for a link that has to
        // come up through the whole screen.
        MainLooper.waitFor(20000, condition);
    }
}
