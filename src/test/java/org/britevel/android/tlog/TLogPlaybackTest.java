/*
 * Robolectric tests that drive the flight-log playback screen end to end against real files in the
 * tlog directory. setUp stores a free UDP port in prefs, binds a VehicleStandIn to it and empties
 * the directory. Each test then gets logs in one of two ways: the first records one over a live
 * UDP connection, and the others write synthetic logs with writeLog. The logs are opened through
 * the file-list helpers (showList, row, openFromList, rename, delete). All waiting runs on the
 * main looper through settle and waitFor, and the shared fields app, prefs, vehicle and dir are
 * rebuilt before every test.
 */
package org.britevel.android.tlog;

import static org.britevel.android.MainLooper.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.common.msg_global_position_int;
import com.MAVLink.common.msg_gps_raw_int;
import com.MAVLink.common.msg_statustext;
import com.MAVLink.common.msg_sys_status;
import com.MAVLink.common.msg_vfr_hud;
import com.MAVLink.enums.MAV_AUTOPILOT;
import com.MAVLink.enums.MAV_TYPE;
import com.MAVLink.minimal.msg_heartbeat;
import com.galbedex.tower.basekit.utils.file.DirectoryPath;
import com.google.android.material.navigation.NavigationView;
import com.raltatix.services.android.lib.drone.connection.ConnectionType;

import org.britevel.android.BriteVelApp;
import org.britevel.android.MainLooper;
import org.britevel.android.R;
import org.britevel.android.activities.FlightActivity;
import org.britevel.android.dialogs.TLogRawViewerDialog;
import org.britevel.android.dialogs.openfile.FileListDialog;
import org.britevel.android.utils.prefs.BriteVelPrefs;
import org.britevel.android.view.FastScroller;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.util.function.BooleanSupplier;

import stubs.vehicle.VehicleStandIn;

/**
 * The flight-log playback screen as the program reaches it: recorded by the drone link, opened
 * from the drawer, played, scrubbed, managed in the file list and shown raw.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class TLogPlaybackTest {

    private BriteVelApp app;
    private BriteVelPrefs prefs;
    /**
     * Bound in setUp to the same port the app is told to use, and stopped in tearDown.
     */
    private VehicleStandIn vehicle;
    /**
     * Emptied before each test, so the file list only holds logs the current test made.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = (BriteVelApp) RuntimeEnvironment.getApplication();
        prefs = app.getBriteVelPrefs();
        int port;
        // Port 0 lets the OS pick a free port; try-with-resources closes the probe so the port can
        // be bound again.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        // commit() writes synchronously, so the port is stored before any activity reads it to
        // connect.
        prefs.prefs.edit().putInt("pref_udp_server_port", port).commit();
        vehicle = new VehicleStandIn("127.0.0.1", port);
        dir = new File(DirectoryPath.getTLogsPath());
        dir.mkdirs();
        File[] old = dir.listFiles();
        // Without this, leftover logs would break the single-log assertion of the first test and
        // add rows to the list.
        if (old != null) for (File f : old) f.delete();
    }

    @After
    public void tearDown() {
        vehicle.stop();
        app.disconnectFromDrone();
    }

    @Test
    public void recordedFlightOpensFromTheDrawerAndLoadsWithProgress() throws Exception {
        // The vehicle must be running before FlightActivity sets up its UDP connection.
        vehicle.start();
        prefs.setConnectionParameterType(ConnectionType.TYPE_UDP);
        ActivityController<FlightActivity> controller = Robolectric.buildActivity(FlightActivity.class).setup();
        FlightActivity flight = controller.get();
        // Waits up to 20 s for the connection, then lets 1.5 s of traffic arrive so the recording
        // holds enough frames for the later check of more than 10 events.
        waitFor(() -> app.getDrone().isConnected());
        settle(1500);
        NavigationView nav = flight.findViewById(R.id.navigation_drawer_container);
        // Choosing this drawer item must start TLogPlayBackActivity; its intent is reused below to
        // build that activity.
        flight.onNavigationItemSelected(nav.getMenu().findItem(R.id.navigation_locator));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TLogPlayBackActivity.class.getName(), next.getComponent().getClassName());
        // The directory is listed only after the flight screen is destroyed, and exactly one .tlog
        // file is then expected.
        controller.pause().stop().destroy();
        String[] logs = dir.list();
        assertEquals(1, logs.length);
        assertTrue(logs[0].endsWith(".tlog"));

        TLogPlayBackActivity play = Robolectric.buildActivity(TLogPlayBackActivity.class, next).setup().visible().get();
        openFromList(play, logs[0]);
        assertEquals(logs[0], text(play, R.id.tlog_session_title));
        // Right after a row is chosen, the newest dialog must be a ProgressDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Loading counts as done once events are present and that progress dialog is no longer
        // showing.
        waitFor(() -> !play.getMyLoadedEvents().isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(play.getMyLoadedEvents().size() > 10);
    }

    @Test
    public void playbackShowsTheFramesTrackAndTranslatedWarnings() throws Exception {
        // 40 seconds of 6 messages each gives 240 events, indexed 0 to 239.
        writeLog("flight.tlog", 40);
        TLogPlayBackActivity play = Robolectric.buildActivity(TLogPlayBackActivity.class).setup().visible().get();
        openFromList(play, "flight.tlog");
        View playButton = play.findViewById(R.id.log_to_playback_button);
        // The play button is expected to become active on its own once all 240 events are loaded.
        waitFor(() -> play.getMyLoadedEvents().size() == 40 * 6 && playButton.isActivated());
        // Speed buttons 1 and 8 are the slowest and fastest steps, 0.1 x and 20 x, matching the
        // SpeedEnum multiples checked in TLogRulesTest.
        play.findViewById(R.id.play_back_speed_1).performClick();
        assertEquals("0.1 x", text(play, R.id.tlog_speed_title));
        play.findViewById(R.id.play_back_speed_8).performClick();
        assertEquals("20 x", text(play, R.id.tlog_speed_title));
        // Each click toggles the activated state: first to pause, then to resume at 20 x.
        playButton.performClick(); // pause
        assertFalse(playButton.isActivated());
        playButton.performClick(); // play on at x20
        assertTrue(playButton.isActivated());
        // Playback deactivates the button when it reaches the last event.
        waitFor(() -> !playButton.isActivated());
        // Progress is zero-based, so the end reads 239/239.
        assertEquals((40 * 6 - 1) + "/" + (40 * 6 - 1), text(play, R.id.tlog_session_progress));
        // Expected from writeLog's values: battery_remaining 70 gives 70 %, custom_mode 0 gives
        // Stabilize, fix_type 3 gives 3D, and relative_alt 39000 (millimetres in MAVLink) gives
        // 39.0 m.
        assertEquals("70 %", barText(play, R.id.bar_battery).trim());
        assertEquals("Stabilize", barText(play, R.id.bar_flight_mode));
        assertEquals("3D", barText(play, R.id.bar_gps));
        assertEquals("39.0 m", barText(play, R.id.bar_altitude));
        // The severity-2 status text written by writeLog must show in the warning area as RC
        // Failsafe.
        assertEquals(View.VISIBLE, play.findViewById(R.id.warningContainer).getVisibility());
        assertEquals("RC Failsafe", text(play, R.id.failsafeTextView));

        // scrubbing to event 59 (the tenth position) draws the track flown so far
        FastScroller scroller = play.findViewById(R.id.fast_scroller);
        // Position frames are the 4th of every 6 events (indices 3, 9, …, 57), so events 0 to 59
        // hold 10 of them. The true argument marks the change as coming from the user.
        scroller.onProgressChanged(scroller, 59, true);
        assertEquals("59/" + (40 * 6 - 1), text(play, R.id.tlog_session_progress));
        // The polyline is counted only after 700 ms of looper time has passed following the scrub.
        settle(700);
        assertEquals(10, trackPoints(play));
    }

    @Test
    public void renameAndDeleteInTheListFollowTheShownLog() throws Exception {
        // Two 2-second logs of 12 events each; b.tlog exists so that renaming a file to an
        // existing name can be tried.
        writeLog("a.tlog", 2);
        writeLog("b.tlog", 2);
        TLogPlayBackActivity play = Robolectric.buildActivity(TLogPlayBackActivity.class).setup().visible().get();
        FileListDialog list = openFromList(play, "a.tlog");
        waitFor(() -> play.getMyLoadedEvents().size() == 12);

        // The list is opened again before acting, and this dialog instance is used for every
        // rename and delete below.
        list = showList(play);
        rename(list, "b.tlog", "a");  // refused: a.tlog exists
        assertTrue(new File(dir, "b.tlog").exists());
        // The new name is given without extension; .tlog is added, so c becomes c.tlog.
        rename(list, "a.tlog", "c");
        assertTrue(new File(dir, "c.tlog").exists());
        // Renaming the log that is shown must also update the title and the stored session id.
        assertEquals("c.tlog", text(play, R.id.tlog_session_title));
        assertEquals("c.tlog", prefs.getVehicleHistorySessionId());

        // Deleting a log that is not shown must leave the loaded one untouched: the title stays
        // visible and 12 events remain.
        delete(list, "b.tlog");
        assertFalse(new File(dir, "b.tlog").exists());
        assertEquals(View.VISIBLE, play.findViewById(R.id.tlog_session_title).getVisibility());
        assertEquals(12, play.getMyLoadedEvents().size());

        // Deleting the shown log hides the title, empties the loaded events and clears the stored
        // session id.
        delete(list, "c.tlog");
        assertEquals(View.GONE, play.findViewById(R.id.tlog_session_title).getVisibility());
        assertTrue(play.getMyLoadedEvents().isEmpty());
        assertEquals("", prefs.getVehicleHistorySessionId());
    }

    @Test
    public void rawViewerListsTheMessagesAndFiltersToPositions() throws Exception {
        // 5 seconds of 6 messages gives 30 rows, one of them GLOBAL_POSITION_INT per second.
        writeLog("raw.tlog", 5);
        TLogPlayBackActivity play = Robolectric.buildActivity(TLogPlayBackActivity.class).setup().visible().get();
        openFromList(play, "raw.tlog");
        waitFor(() -> play.getMyLoadedEvents().size() == 30);

        play.findViewById(R.id.log_to_look_button).performClick();
        settle(200);
        DialogFragment raw = (DialogFragment) play.getSupportFragmentManager().findFragmentByTag(TLogRawViewerDialog.DIALOG_T_LOG_RAW_TAG);
        RecyclerView rows = raw.requireView().findViewById(R.id.tlog_raw_data);
        assertEquals(30, rows.getAdapter().getItemCount());
        ((CheckBox) raw.requireView().findViewById(R.id.tlog_header_look_pos_cb)).setChecked(true);
        // With the position filter checked, only the 5 position frames remain.
        assertEquals(5, rows.getAdapter().getItemCount());
        // Lets the RecyclerView lay out its rows again before child 0 is read.
        settle(100);
        assertTrue(((TextView) rows.getChildAt(0)).getText().toString().contains("GLOBAL_POSITION_INT"));
    }

    // ------------------------------------------------------------------ helpers

    /** A log of n seconds: per second heartbeat, sys_status, gps, position, vfr_hud, and a warning. */
    private void writeLog(String name, int seconds) throws IOException {
        // Each record is an 8-byte big-endian timestamp in microseconds followed by one packed
        // MAVLink frame, the same layout TLogRulesTest.record builds.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, name)))) {
            long t = 1_700_000_000_000_000L;
            for (int s = 0; s < seconds; s++) {
                msg_heartbeat hb = new msg_heartbeat();
                hb.type = MAV_TYPE.MAV_TYPE_QUADROTOR;
                hb.autopilot = MAV_AUTOPILOT.MAV_AUTOPILOT_ARDUPILOTMEGA;
                hb.custom_mode = 0;
                hb.base_mode = 129;
                msg_sys_status sys = new msg_sys_status();
                sys.voltage_battery = 11900;
                sys.current_battery = 520;
                sys.battery_remaining = 70;
                msg_gps_raw_int gps = new msg_gps_raw_int();
                gps.fix_type = 3;
                gps.satellites_visible = 11;
                gps.eph = 120;
                msg_global_position_int pos = new msg_global_position_int();
                // Latitude moves 100 units per second so that each position gives a separate track
                // point.
                pos.lat = 225431000 + s * 100;
                pos.lon = 1139345000;
                pos.relative_alt = 39000;
                pos.alt = 87000;
                msg_vfr_hud hud = new msg_vfr_hud();
                hud.alt = 87;
                msg_statustext text = new msg_statustext();
                text.severity = 2;
                text.text = "PreArm: rc failsafe";
                MAVLinkMessage[] all = {hb, sys, gps, pos, hud, text};
                for (MAVLinkMessage m : all) {
                    // Every frame is stamped system 1, component 1 before packing.
                    m.sysid = 1;
                    m.compid = 1;
                    out.writeLong(t);
                    out.write(m.pack().encodePacket());
                    // 1_000_000 / 6 rounds down to 166_666 µs, so six frames span 999_996 µs, just
                    // under a second.
                    t += 1_000_000L / all.length;
                }
            }
        }
    }

    private FileListDialog showList(TLogPlayBackActivity play) {
        // Opens the file list from the options menu; the returned dialog is null if nothing is
        // shown under its tag.
        shadowOf(play).clickMenuItem(R.id.menu_open_tlog_file);
        settle(200);
        return (FileListDialog) play.getSupportFragmentManager().findFragmentByTag(FileListDialog.LIST_FILE_T_LOG_DIALOG_TAG);
    }

    private FileListDialog openFromList(TLogPlayBackActivity play, String name) {
        FileListDialog list = showList(play);
        // Clicking the row's label opens that log.
        row(list, name).findViewById(R.id.tlog_data_label).performClick();
        settle(200);
        return list;
    }

    private View row(FileListDialog list, String name) {
        RecyclerView rows = list.requireView().findViewById(R.id.tlogs_selector);
        settle(100);
        // Rows show names without the extension, so "a.tlog" is looked up as "a"; name must end in
        // .tlog.
        String label = name.substring(0, name.length() - ".tlog".length());
        // Only rows already laid out are searched, so the settle above must come first; a missing
        // row fails the test.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.tlog_data_label)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    private void rename(FileListDialog list, String name, String newName) {
        row(list, name).findViewById(R.id.rename_tlog_session).performClick();
        settle(200);
        // The rename input is an AlertDialog inside a fragment tagged "Rename tlog session".
        AlertDialog input = (AlertDialog) ((DialogFragment) list.requireActivity().getSupportFragmentManager()
                .findFragmentByTag("Rename tlog session")).getDialog();
        ((EditText) input.findViewById(R.id.dialog_edit_text_content)).setText(newName);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
        // A refused rename can leave the input open; dismissing it keeps the next helper from
        // finding a stale dialog.
        if (input.isShowing()) input.dismiss();
        settle(100);
    }

    private void delete(FileListDialog list, String name) {
        row(list, name).findViewById(R.id.clear_tlog_session).performClick();
        settle(200);
        // The confirm dialog is the fragment tagged "Delete"; its positive button performs the
        // delete.
        Dialog confirm = ((DialogFragment) list.requireActivity().getSupportFragmentManager()
                .findFragmentByTag("Delete")).getDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
    }

    private static int trackPoints(TLogPlayBackActivity play) {
        MapView map = play.findViewById(R.id.map_osm);
        // Returns the point count of the first Polyline on the map, or 0 if the map has no
        // Polyline.
        for (Overlay overlay : map.getOverlayManager()) {
            if (overlay instanceof Polyline) return ((Polyline) overlay).getActualPoints().size();
        }
        return 0;
    }

    private static String text(TLogPlayBackActivity play, int id) {
        return ((TextView) play.findViewById(id)).getText().toString();
    }

    private static String barText(TLogPlayBackActivity play, int id) {
        ViewGroup item = play.findViewById(id);
        // The value of a status-bar item is its last child TextView.
        return ((TextView) item.getChildAt(item.getChildCount() - 1)).getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Fails after 20 s if the condition never holds.
        MainLooper.waitFor(20000, condition);
    }
}
