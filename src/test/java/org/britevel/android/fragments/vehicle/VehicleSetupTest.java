/*
 * Runs vehicle setup end to end against a vehicle on loopback UDP. setUp stores a free port as the
 * app's UDP server port and starts the vehicle on it. It waits for the link, then opens vehicle
 * setup through the navigation header and settings dialog, leaving the VehicleSetFragment in
 * setup. Tests change pages with page(position), which clicks a row of the left menu and returns
 * the fragment that fills the content frame. They then drive edit dialogs and the toolbar menu,
 * and wait for the vehicle to record parameter writes, commands or log changes. Row positions
 * depend on the menu: 13 rows normally and 14 in the factory menu, where the rows shift.
 */
package org.britevel.android.fragments.vehicle;

import static org.britevel.android.MainLooper.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.MAVLink.enums.MAV_CMD;
import com.raltatix.services.android.lib.drone.attribute.AttributeType;
import com.raltatix.services.android.lib.drone.connection.ConnectionType;
import com.raltatix.services.android.lib.drone.property.LogEntries;
import com.raltatix.services.android.lib.drone.property.LogEntry;
import com.raltatix.services.android.lib.drone.property.Parameters;

import com.galbedex.tower.basekit.utils.common.CacheHelper;

import org.britevel.android.BriteVelApp;
import org.britevel.android.MainLooper;
import org.britevel.android.R;
import org.britevel.android.activities.FlightActivity;
import org.britevel.android.fragments.calibration.imu.FragmentSetupIMU;
import org.britevel.android.view.WDEditParaView;
import org.britevel.android.view.vehicle.WDFrameVehicle;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.vehicle.VehicleStandIn;

/**
 * Vehicle setup opened from the flight screen's settings, against the vehicle stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class VehicleSetupTest {

    private BriteVelApp app;
    private VehicleStandIn vehicle;
    private FlightActivity flight;
    /**
     * Filled by openSetup, which is called again when a test reopens setup.
     */
    private VehicleSetFragment setup;

    @Before
    public void setUp() throws Exception {
        app = (BriteVelApp) RuntimeEnvironment.getApplication();
        int port;
        // The probe socket finds a free port and is closed again so the app can bind it.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        // commit() is synchronous, so the port is stored before the activity reads it.
        app.getBriteVelPrefs().prefs.edit().putInt("pref_udp_server_port", port).commit();
        app.getBriteVelPrefs().setConnectionParameterType(ConnectionType.TYPE_UDP);
        vehicle = new VehicleStandIn("127.0.0.1", port);
        vehicle.start();
        flight = Robolectric.buildActivity(FlightActivity.class).setup().get();
        // Setup is opened only once the link is up.
        waitFor(() -> app.getDrone().isConnected());
        openSetup();
    }

    /** Settings in the navigation header → settings2 → vehicle setup. */
    private void openSetup() {
        com.google.android.material.navigation.NavigationView nav = flight.findViewById(R.id.navigation_drawer_container);
        nav.getHeaderView(0).findViewById(R.id.navigation_settings).performClick();
        settle(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.navigation_settings2).performClick();
        settle(200);
        // Keeps the last VehicleSetFragment in the activity's fragments; setup stays null if none
        // is there.
        for (Fragment f : flight.getSupportFragmentManager().getFragments()) {
            if (f instanceof VehicleSetFragment) setup = (VehicleSetFragment) f;
        }
    }

    @After
    public void tearDown() {
        vehicle.stop();
        app.disconnectFromDrone();
    }

    @Test
    public void parametersLoadWithProgressAndTheFactoryFlagKeepsItsPages() {
        assertFalse(setup.isFactory()); // this flavor's factory menu needs a password
        RecyclerView menu = setup.requireView().findViewById(R.id.vehicle_set_left_menu);
        // 13 menu rows without the factory entries.
        assertEquals(13, menu.getAdapter().getItemCount());
        TextView current = setup.requireView().findViewById(R.id.frame_class_current_tv);
        // "Quad" showing marks that parameters have loaded.
        waitFor(() -> current.getText().toString().contains("Quad"));
        ProgressDialog progress = null;
        // The last ProgressDialog shown; if none was shown, progress stays null and the next line
        // throws.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) progress = (ProgressDialog) d;
        assertTrue(progress.getMax() > 20);
        // The dialog stopped at max − 1 and is already closed.
        assertEquals(progress.getMax() - 1, progress.getProgress());
        assertFalse(progress.isShowing());

        // Row 5 of the normal menu is the battery page.
        Fragment battery = page(5);
        WDEditParaView capacity = battery.requireView().findViewById(R.id.battery_capacity_ep);
        assertEquals("5200", capacity.getEt().getText().toString());
        WDEditParaView lowVolt = battery.requireView().findViewById(R.id.battery_voltage_forced_return_ep);
        assertEquals("10.5", lowVolt.getEt().getText().toString()); // float parameters keep their decimals
        // Rows 7 and 12 are the laser page and the full parameter list.
        assertTrue(page(7) instanceof VSLaserSetFragment);
        assertTrue(page(12) instanceof org.britevel.android.fragments.ParamsFragment);
    }

    @Test
    public void anEditedParameterReachesTheVehicleAndShowsAfterRefresh() {
        Fragment battery = page(5);
        WDEditParaView capacity = battery.requireView().findViewById(R.id.battery_capacity_ep);
        waitFor(() -> "5200".equals(capacity.getEt().getText().toString()));
        // Clicking the row opens its edit dialog, which confirm fills in.
        capacity.performClick();
        confirm(battery, "6000");
        // The vehicle stores parameter values as Float, so the check compares with Float 6000, not
        // an int.
        waitFor(() -> Float.valueOf(6000).equals(vehicle.getParameter("BATT_CAPACITY")));
        // Reads the parameters back from the vehicle, so the field shows the stored value, not
        // only what was typed.
        pressMenu(R.id.menu_download_parameters);
        waitFor(() -> "6000".equals(capacity.getEt().getText().toString()));

        // PWM rows take 800..2200 only; an out-of-range or empty entry is refused
        VSTuningServoFragment servo = new VSTuningServoFragment();
        // commitNow attaches the page at once, so its view exists for the lookup below.
        setup.getChildFragmentManager().beginTransaction().replace(R.id.vehicle_set_left_content, servo).commitNow();
        WDEditParaView max = servo.requireView().findViewById(R.id.tuning_servo1_max_ep);
        // Writes counted before the bad entries; each refusal must leave the count unchanged.
        int writes = vehicle.getParamSetCount();
        // 2500 is above 2200, and the empty entry has no value at all.
        for (String entry : new String[] {"2500", ""}) {
            max.getTv().performClick();
            confirm(servo, entry);
            settle(300);
            assertEquals(writes, vehicle.getParamSetCount());
        }
    }

    @Test
    public void frameClassMotorTestAndCalibrationsReachTheVehicle() {
        Fragment frame = page(0);
        RecyclerView grid = frame.requireView().findViewById(R.id.setup_vehicle_set_frame_class_RecyclerView);
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick(); // Hexa
        // Choosing the Hexa tile writes FRAME_CLASS 2 and also FRAME_TYPE 1.
        waitFor(() -> Float.valueOf(2).equals(vehicle.getParameter("FRAME_CLASS")));
        assertEquals(Float.valueOf(1), vehicle.getParameter("FRAME_TYPE"));

        // Waits until the app's own copy shows class 2, so the motor page is built for six motors.
        waitFor(() -> ((Parameters) app.getDrone().getAttribute(AttributeType.PARAMETERS)).getParameter("FRAME_CLASS").getValue() == 2);
        Fragment motors = page(4);
        WDFrameVehicle diagram = motors.requireView().findViewById(R.id.motor_test_frame_vehicle);
        assertEquals(6, diagram.getMotorCount());
        // A six-motor frame shows the sixth button and hides the seventh.
        assertEquals(View.VISIBLE, motors.requireView().findViewById(R.id.motor_test_start_motors_6_btn).getVisibility());
        assertEquals(View.GONE, motors.requireView().findViewById(R.id.motor_test_start_motors_7_btn).getVisibility());
        motors.requireView().findViewById(R.id.motor_test_start_motors_1_btn).performClick();
        waitFor(() -> vehicle.getCommands().contains(MAV_CMD.MAV_CMD_DO_MOTOR_TEST));

        // Row 1 of the normal menu is level calibration, which reports through a toast.
        page(1).requireView().findViewById(R.id.buttonStep).performClick();
        waitFor(() -> getString(R.string.setup_vehicle_sensor_calibration_level_log_ok).equals(ShadowToast.getTextOfLatestToast()));
        Fragment compass = page(2);
        compass.requireView().findViewById(R.id.buttonStep).performClick();
        TextView status = compass.requireView().findViewById(R.id.setup_calibration_status_tv);
        waitFor(() -> getString(R.string.setup_vehicle_calibration_ok).equals(status.getText().toString()));
        // Exactly two calibration commands: one for level and one for compass.
        assertEquals(2, vehicle.getCommands().stream().filter(c -> c == MAV_CMD.MAV_CMD_PREFLIGHT_CALIBRATION).count());
    }

    @Test
    public void theFactoryMenuAddsAccelerometerCalibration() {
        // Pops the current setup, so openSetup builds a new one that reads the changed config.
        flight.getSupportFragmentManager().popBackStackImmediate();
        // a build whose factory menu needs no password (the app resets the config on each start)
        CacheHelper.INSTANCE.getAppConfig().vehicleSetNeedPassword = false;
        openSetup();
        // With no password needed, the factory menu is on.
        assertTrue(setup.isFactory());
        RecyclerView menu = setup.requireView().findViewById(R.id.vehicle_set_left_menu);
        // One row more than the normal 13; IMU takes row 1 and pushes level calibration to row 2.
        assertEquals(14, menu.getAdapter().getItemCount());
        assertTrue(page(2) instanceof VSSensorCalibrationLevelFragment);
        Fragment imu = page(1);
        assertTrue(imu instanceof FragmentSetupIMU);
        // Counts earlier calibration commands, so the assert below checks for exactly one more.
        int before = (int) vehicle.getCommands().stream().filter(c -> c == MAV_CMD.MAV_CMD_PREFLIGHT_CALIBRATION).count();
        imu.requireView().findViewById(R.id.buttonStep).performClick();
        TextView status = imu.requireView().findViewById(R.id.setup_calibration_status_tv);
        waitFor(() -> getString(R.string.setup_vehicle_calibration_ok).equals(status.getText().toString()));
        assertEquals(before + 1, vehicle.getCommands().stream().filter(c -> c == MAV_CMD.MAV_CMD_PREFLIGHT_CALIBRATION).count());
    }

    @Test
    public void escCalibrationIsWrittenAndShownAfterARefresh() {
        // The ESC page is opened only after parameters have loaded.
        waitFor(() -> !((Parameters) app.getDrone().getAttribute(AttributeType.PARAMETERS)).getParameters().isEmpty());
        Fragment esc = page(3);
        esc.requireView().findViewById(R.id.buttonStep).performClick();
        // The calibration button writes ESC_CALIBRATION as 3.
        waitFor(() -> Float.valueOf(3).equals(vehicle.getParameter("ESC_CALIBRATION")));
        // Counts every ProgressDialog shown so far; the refresh must show a new one.
        long progressDialogs = progressDialogs();
        pressMenu(R.id.menu_download_parameters);
        // After the refresh the page reads 3 back and shows its ESC dialog again.
        waitFor(() -> esc.getChildFragmentManager().findFragmentByTag("ESC_Calibration_Dialog_TAG") != null);
        assertTrue(progressDialogs() > progressDialogs);
        assertTrue(esc.requireView().findViewById(R.id.buttonStep).isEnabled());
    }

    @Test
    public void logsAreListedDownloadedAndErased() throws Exception {
        // Row 9 of the normal menu is the log list.
        Fragment logs = page(9);
        RecyclerView list = logs.requireView().findViewById(R.id.setup_vehicle_set_log_download_RecyclerView);
        // Waits for both entries and for row 1 to be bound before clicking it.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.item_load_tv).performClick();
        // The entry at index 1 is the one behind the clicked row.
        LogEntry entry = ((LogEntries) app.getDrone().getAttribute(AttributeType.LOG_ENTRY)).getLogEntries().get(1);
        waitFor(entry::isLoaded);
        // The saved file has the same bytes the vehicle holds for that log id.
        assertArrayEquals(vehicle.getLog(entry.getId()), Files.readAllBytes(new File(entry.getSaveFileName()).toPath()));
        settle(200);
        // The send control appears only once the log has been downloaded.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_send_tv).getVisibility());

        pressMenu(R.id.menu_delete_log_entries);
        settle(100);
        // The delete action opens a confirmation dialog fragment tagged "deleteLogEntries".
        DialogFragment confirm = (DialogFragment) flight.getSupportFragmentManager().findFragmentByTag("deleteLogEntries");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the vehicle and the list must be empty.
        waitFor(() -> vehicle.getLogCount() == 0 && list.getAdapter().getItemCount() == 0);

        vehicle.addLog(1800); // the next flight's
        pressMenu(R.id.menu_refresh_log_entries);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    /** Presses an item of the page's options menu on vehicle setup's bar. */
    private void pressMenu(int id) {
        settle(100);
        Toolbar bar = setup.requireView().findViewById(R.id.vehicle_set_toolbar);
        // The item must be visible before it is pressed, and performIdentifierAction must report
        // that it handled it.
        assertTrue(bar.getMenu().findItem(id).isVisible());
        assertTrue(bar.getMenu().performIdentifierAction(id, 0));
    }

    private static long progressDialogs() {
        // Dialogs already closed still count, so the total only grows.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
    }

    private Fragment page(int position) {
        // Null parent, view and id are enough here; only the position picks the page.
        setup.onItemClick(null, null, position);
        settle(200);
        return setup.getChildFragmentManager().findFragmentById(R.id.vehicle_set_left_content);
    }

    private void confirm(Fragment page, String entry) {
        // Lets the dialog open before it is looked up.
        settle(100);
        // Takes the first DialogFragment in the page's child manager.
        DialogFragment dialog = (DialogFragment) findDialog(page.getChildFragmentManager());
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ((EditText) alert.findViewById(R.id.dialog_edit_para_et)).setText(entry);
        // Presses OK with the typed entry, then settles so any write is sent.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
    }

    private static Fragment findDialog(androidx.fragment.app.FragmentManager fm) {
        for (Fragment f : fm.getFragments()) if (f instanceof DialogFragment) return f;
        // Null when no dialog is open, which makes confirm throw.
        return null;
    }

    private String getString(int id) {
        return flight.getString(id);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Every wait in this class gives up after 10 seconds.
        MainLooper.waitFor(10000, condition);
    }
}
