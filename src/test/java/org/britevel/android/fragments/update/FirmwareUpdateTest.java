/*
 * Runs firmware updates end to end under Robolectric, from the flight screen through vehicle setup
 * into the update list, against a local firmware server and devices on loopback UDP. Each test
 * points the app at its endpoints through system properties: the server URL, and port pairs for
 * the serial and local-socket links. It starts the matching devices, then clicks check, local-file
 * and upgrade buttons. It passes when toasts, progress text and the bytes each device received
 * match. setUp starts a fresh server per test, and tearDown stops everything and clears every
 * property. openSetup must run before openRow, because openRow works on the soft page that
 * openSetup finds.
 */
package org.britevel.android.fragments.update;

import static org.britevel.android.MainLooper.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.raltatix.services.android.lib.drone.connection.ConnectionType;
import com.zlylib.fileselectorlib.bean.EssFile;
import com.zlylib.fileselectorlib.ui.FileSelectorActivity;

import org.britevel.android.BriteVelApp;
import org.britevel.android.MainLooper;
import org.britevel.android.R;
import org.britevel.android.activities.FlightActivity;
import org.britevel.android.enums.SelectDeviceEnum;
import org.britevel.android.fragments.vehicle.VSUpdateSoftFragment;
import org.britevel.android.fragments.vehicle.VehicleSetFragment;
import org.britevel.android.view.WDEditParaView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.DeflaterOutputStream;

import stubs.bootloader.BootloaderStandIn;
import stubs.bootloader.McuDeviceStandIn;
import stubs.server.FirmwareServerStandIn;
import stubs.vehicle.VehicleStandIn;

/**
 * Firmware updates from vehicle setup (flight screen → settings → vehicle setup → update page),
 * against the firmware server, bootloader and MCU stand-ins on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class FirmwareUpdateTest {

    private BriteVelApp app;
    private VehicleStandIn vehicle;
    private FirmwareServerStandIn server;
    private FlightActivity flight;
    /**
     * Set by openSetup and read by openRow; it stays null until openSetup has reached the update
     * list.
     */
    private VSUpdateSoftFragment soft;
    /**
     * Fixed seed 7, so every generated image is the same on each run and a failure repeats
     * exactly.
     */
    private final Random random = new Random(7);

    @Before
    public void setUp() throws Exception {
        app = (BriteVelApp) RuntimeEnvironment.getApplication();
        server = new FirmwareServerStandIn(0);
        // The server is started before its baseUrl is published, so the URL the app reads already
        // points at a listening server.
        server.start();
        System.setProperty("galbedex.server.url", server.baseUrl());
    }

    @After
    public void tearDown() {
        // Null when a test failed before openSetup built the vehicle.
        if (vehicle != null) vehicle.stop();
        server.stop();
        // System properties last for the whole JVM, so all three are cleared or they would steer
        // later tests in the same process.
        System.clearProperty("galbedex.server.url");
        System.clearProperty("galbedex.serial.udp");
        System.clearProperty("galbedex.localsocket.udp");
        // Drops the link so the next test's activity connects afresh to its own new port.
        app.disconnectFromDrone();
    }

    @Test
    public void flightControllerTakesTheServerFirmwareAndAPickedFileThenRefusesACorruptOne() throws Exception {
        // 6000 random bytes used only for the 4.4.0 listing, so the byte comparison after flashing
        // proves that exact download was written.
        byte[] image = bytes(6000);
        // The px4 board id 50 is the same number the bootloader below is built with.
        server.addDroneFirmware("qingjun-s1", "4.3.0", "qingjun-s1_4.3.0.px4", "same", px4(50, bytes(100)));
        BootloaderStandIn bootloader = new BootloaderStandIn(14552, 14551, 50, 64 * 1024);
        bootloader.start();
        try {
            openSetup(SelectDeviceEnum.H16);
            Fragment page = openRow(R.id.para_mode_update_vehicle_ep);
            assertTrue(page instanceof UpdatePx4Fragment);
            View v = page.requireView();
            v.findViewById(R.id.btn_check_update).performClick(); // listed 4.3.0 = 4.3.0: nothing to do
            waitFor(() -> page.getString(R.string.the_current_version_is_the_latest).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(v.findViewById(R.id.btn_upgrade_now).isEnabled());
            server.addDroneFirmware("qingjun-s1", "4.2.10", "qingjun-s1_4.2.10.px4", "older", px4(50, bytes(100)));
            // Clears the toast left by the first check, so the next wait cannot pass on that stale
            // text.
            ShadowToast.reset();
            v.findViewById(R.id.btn_check_update).performClick(); // listed 4.2.10 < 4.3.0: still nothing to do
            waitFor(() -> page.getString(R.string.the_current_version_is_the_latest).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(v.findViewById(R.id.btn_upgrade_now).isEnabled());
            // No toast reset is needed here, because this wait is on the upgrade button becoming
            // enabled.
            server.addDroneFirmware("qingjun-s1", "4.4.0", "qingjun-s1_4.4.0.px4", "fixes", px4(50, image));
            v.findViewById(R.id.btn_check_update).performClick();
            waitFor(() -> v.findViewById(R.id.btn_upgrade_now).isEnabled()); // listed 4.4.0 > 4.3.0, downloaded
            assertTrue(text(v, R.id.tv_upadte_data).contains("4.4.0"));
            v.findViewById(R.id.btn_upgrade_now).performClick();
            // The flash is expected to reboot the bootloader first, then report progress until it
            // reaches "100%".
            waitFor(() -> bootloader.rebooted);
            waitFor(() -> "100%".equals(text(v, R.id.tvProgress)));
            assertTrue(bootloader.inBootloader);
            // The bootloader holds exactly the 6000 bytes packed into the 4.4.0 listing.
            assertArrayEquals(image, bootloader.image());
            waitFor(() -> page.getString(R.string.upgrade_successful).equals(ShadowToast.getTextOfLatestToast()));

            // back to the list, then a local pick (request 10006) of a good raw image
            back(v);
            // Reopening the row gives a fresh page fragment; the same bootloader stays running
            // across all three flashes.
            Fragment picked = openRow(R.id.para_mode_update_vehicle_ep);
            View pv = picked.requireView();
            byte[] good = bytes(4000);
            File goodFile = new File(app.getCacheDir(), "good.bin");
            Files.write(goodFile.toPath(), good);
            // The picker never really opens; pick hands the file back as the picker's result.
            pick(pv, goodFile);
            waitFor(() -> pv.findViewById(R.id.btn_upgrade_now).isEnabled());
            pv.findViewById(R.id.btn_upgrade_now).performClick();
            waitFor(() -> "100%".equals(text(pv, R.id.tvProgress)));
            // The raw 4000-byte pick replaced the earlier 4.4.0 image on the bootloader.
            assertArrayEquals(good, bootloader.image());
            waitFor(() -> picked.getString(R.string.upgrade_successful).equals(ShadowToast.getTextOfLatestToast()));

            // then a local pick of a damaged .px4
            back(pv);
            Fragment local = openRow(R.id.para_mode_update_vehicle_ep);
            View lv = local.requireView();
            File broken = new File(app.getCacheDir(), "broken.px4");
            // The JSON keeps the keys px4() writes, but its image value was not built by px4() for
            // the declared 6000 bytes, so flashing it has to fail.
            Files.write(broken.toPath(), "{\"board_id\":50,\"image_size\":6000,\"image\":\"AAAA\"}".getBytes());
            pick(lv, broken);
            // A damaged file still enables the button; it is only refused once the upgrade starts.
            waitFor(() -> lv.findViewById(R.id.btn_upgrade_now).isEnabled());
            lv.findViewById(R.id.btn_upgrade_now).performClick();
            waitFor(() -> local.getString(R.string.upgrade_failed_please_try_again).equals(ShadowToast.getTextOfLatestToast()));
            waitFor(() -> lv.findViewById(R.id.processBar).getVisibility() == View.GONE);
            // The bootloader still holds the good image, so nothing from the broken file was
            // written.
            assertArrayEquals(good, bootloader.image());
        } finally {
            bootloader.stop();
        }
    }

    @Test
    public void receiverReadsItsVersionDownloadsTheNewerFirmwareAndTakesIt() throws Exception {
        // Two distinct free ports; the app gets them as "a:b" and each device gets the same pair
        // in reverse order, so the two ends face each other.
        int[] ports = freePorts();
        System.setProperty("galbedex.serial.udp", ports[0] + ":" + ports[1]);
        byte[] image = bytes(5000);
        server.addMcuFirmware("RX-S1", 1.3, "rx_s1_1.3.bin", "receiver fixes", image);
        // A second product in the list; the asserts below check that its file is never requested.
        server.addMcuFirmware("OTHER", 9.0, "other_9.bin", "not this product", bytes(10));
        // RX-X9 is a product the list does not name, so the check must show it and stop without
        // any download.
        McuDeviceStandIn stranger = new McuDeviceStandIn(ports[1], ports[0], false, "RX-X9", "1.0");
        stranger.start();
        McuDeviceStandIn receiver = null;
        try {
            openSetup(SelectDeviceEnum.H12);
            Fragment page = openRow(R.id.para_mode_update_receiver_ep);
            View v = page.requireView();
            v.findViewById(R.id.btn_check_update).performClick(); // a product the list does not name
            waitFor(() -> asked(FirmwareServerStandIn.MCU_LIST));
            // Gives any follow-up download time to happen before the asserts check that none was
            // made.
            settle(500);
            assertTrue(text(v, R.id.tv_upadte_data).contains("RX-X9"));
            assertFalse(v.findViewById(R.id.btn_upgrade_now).isEnabled());
            assertFalse(asked(FirmwareServerStandIn.FILES + "rx_s1_1.3.bin"));
            // The receiver below reuses the same ports, so this device is stopped first.
            stranger.stop();
            assertNull(stranger.image());

            // Reports 1.2 against the listed 1.3, so this time an update is offered.
            receiver = new McuDeviceStandIn(ports[1], ports[0], false, "RX-S1", "1.2");
            receiver.start();
            // receiver is assigned twice and so is not effectively final; the lambda below needs
            // this single-assignment copy.
            McuDeviceStandIn device = receiver;
            v.findViewById(R.id.btn_check_update).performClick();
            waitFor(() -> v.findViewById(R.id.btn_upgrade_now).isEnabled());
            String info = text(v, R.id.tv_upadte_data);
            assertTrue(info, info.contains("RX-S1") && info.contains("1.2") && info.contains("1.3"));
            assertFalse(asked(FirmwareServerStandIn.FILES + "other_9.bin"));
            v.findViewById(R.id.btn_upgrade_now).performClick();
            waitFor(() -> device.image() != null);
            assertArrayEquals(image, device.image());
            waitFor(() -> page.getString(R.string.upgrade_successful).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Repeated here so the first device is stopped even when an assert fails before the
            // stop in the body.
            stranger.stop();
            if (receiver != null) receiver.stop();
        }
    }

    @Test
    public void remoteControllerTakesALocallyPickedImage() throws Exception {
        int[] ports = freePorts();
        // This link uses the local-socket property rather than the serial one used by the receiver
        // test.
        System.setProperty("galbedex.localsocket.udp", ports[0] + ":" + ports[1]);
        McuDeviceStandIn rc = new McuDeviceStandIn(ports[1], ports[0], true, "RC-H16", "2.0");
        rc.start();
        try {
            openSetup(SelectDeviceEnum.H16);
            Fragment page = openRow(R.id.para_mode_update_radio_ep);
            View v = page.requireView();
            byte[] image = bytes(3000);
            File file = new File(app.getCacheDir(), "rc.bin");
            Files.write(file.toPath(), image);
            pick(v, file); // reads the version as well
            waitFor(() -> text(v, R.id.tv_upadte_data).contains("RC-H16"));
            v.findViewById(R.id.btn_upgrade_now).performClick();
            waitFor(() -> rc.image() != null);
            // The device holds the picked 3000 bytes unchanged.
            assertArrayEquals(image, rc.image());
        } finally {
            rc.stop();
        }
    }

    private void openSetup(SelectDeviceEnum device) throws Exception {
        int port;
        // Binding to port 0 takes any free port; leaving the block closes the socket so the app
        // can bind that port itself.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        // commit() writes synchronously, so the port is stored before the activity built below
        // reads the preferences.
        app.getBriteVelPrefs().prefs.edit().putInt("pref_udp_server_port", port).commit();
        app.getBriteVelPrefs().setConnectionParameterType(ConnectionType.TYPE_UDP);
        app.getBriteVelPrefs().setSelectDevice(device);
        vehicle = new VehicleStandIn("127.0.0.1", port);
        vehicle.start();
        // setup() runs the activity through create, start and resume, so its views and connection
        // start now.
        flight = Robolectric.buildActivity(FlightActivity.class).setup().get();
        // The settings menus are opened only after the link is up.
        waitFor(() -> app.getDrone().isConnected());
        NavigationView nav = flight.findViewById(R.id.navigation_drawer_container);
        nav.getHeaderView(0).findViewById(R.id.navigation_settings).performClick();
        settle(200);
        // The header's settings item opens a dialog, and settings2 inside it opens vehicle setup.
        ShadowDialog.getLatestDialog().findViewById(R.id.navigation_settings2).performClick();
        settle(200);
        VehicleSetFragment setup = null;
        // Keeps the last VehicleSetFragment found; if there is none, setup stays null and
        // onItemClick below throws.
        for (Fragment f : flight.getSupportFragmentManager().getFragments()) {
            if (f instanceof VehicleSetFragment) setup = (VehicleSetFragment) f;
        }
        com.raltatix.services.android.lib.drone.property.Type type =
                app.getDrone().getAttribute("com.raltatix.services.android.lib.attribute.TYPE");
        // The update checks in these tests compare listings with the version the vehicle reported,
        // so this waits until that version has arrived.
        waitFor(() -> type.getFirmwareVersion() != null);
        setup.onItemClick(null, null, 10); // the update row of the user menu
        settle(300);
        // The cast throws if any other page fills the left content.
        soft = (VSUpdateSoftFragment) setup.getChildFragmentManager().findFragmentById(R.id.vehicle_set_left_content);
    }

    private Fragment openRow(int rowId) {
        WDEditParaView row = soft.requireView().findViewById(rowId);
        // Only the row view matters here; the other arguments are filler values.
        soft.onEPLeftClick(0, row, "", 0f, 0);
        settle(400);
        // Whatever page the row opened; null if nothing was placed in fl_content.
        return soft.getChildFragmentManager().findFragmentById(R.id.fl_content);
    }

    /** The toolbar's back arrow returns to the update list. */
    private void back(View page) {
        androidx.appcompat.widget.Toolbar bar = page.findViewById(R.id.toolBar);
        // Clicks every ImageButton on the toolbar; the navigation arrow is one of them.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) bar.getChildAt(i).performClick();
        }
        settle(400);
    }

    private boolean asked(String path) {
        // Reads the request log while holding the server's monitor, so the read is consistent with
        // any code that records requests under that same lock.
        synchronized (server) {
            return server.requests.contains(path);
        }
    }

    /** The local-file button opens the picker; its result comes back through the flight screen. */
    private void pick(View page, File file) {
        page.findViewById(R.id.btn_local).performClick();
        // Fails with a null picker if the button did not start an activity for result on the
        // flight screen.
        ShadowActivity.IntentForResult picker = shadowOf(flight).getNextStartedActivityForResult();
        ArrayList<EssFile> selection = new ArrayList<>();
        selection.add(new EssFile(file));
        // Delivers RESULT_OK with a one-file selection list under the picker's result key, as if
        // the user had chosen that file.
        shadowOf(flight).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(FileSelectorActivity.EXTRA_RESULT_SELECTION, selection));
        settle(300);
    }

    /**
     * Draws from the shared seeded Random, so the call order within a test fixes each image's
     * bytes.
     */
    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    /**
     * Builds a package as JSON: the image is zlib-deflated, Base64-encoded on one line, and
     * image_size holds the uncompressed length; px4(50, 100 bytes) declares board_id 50 and
     * image_size 100.
     */
    private static byte[] px4(int boardId, byte[] image) throws Exception {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        // try-with-resources closes the deflater, which finishes the compressed stream before
        // packed is read.
        try (DeflaterOutputStream z = new DeflaterOutputStream(packed)) {
            z.write(image);
        }
        return ("{\"board_id\":" + boardId + ",\"image_size\":" + image.length + ",\"image\":\""
                + Base64.encodeToString(packed.toByteArray(), Base64.NO_WRAP) + "\"}").getBytes();
    }

    private static int[] freePorts() throws Exception {
        // Both sockets are open at the same time, so the two ports are sure to differ; both close
        // before the method returns.
        try (DatagramSocket a = new DatagramSocket(0); DatagramSocket b = new DatagramSocket(0)) {
            return new int[] {a.getLocalPort(), b.getLocalPort()};
        }
    }

    private static String text(View v, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Every wait in this class gives up after 15 seconds.
        MainLooper.waitFor(15000, condition);
    }
}
