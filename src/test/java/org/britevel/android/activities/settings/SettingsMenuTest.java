package org.britevel.android.activities.settings;

import static org.britevel.android.MainLooper.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.raltatix.services.android.lib.drone.attribute.AttributeType;
import com.raltatix.services.android.lib.drone.connection.ConnectionType;
import com.raltatix.services.android.lib.drone.property.Battery;
import com.raltatix.services.android.lib.drone.property.Gps;
import com.raltatix.services.android.lib.drone.property.Parameters;

import org.britevel.android.BriteVelApp;
import org.britevel.android.MainLooper;
import org.britevel.android.R;
import org.britevel.android.activities.FlightActivity;
import org.britevel.android.activities.hand.H16HandOptionsActivity;
import org.britevel.android.activities.hand.HandOptionsActivity;
import org.britevel.android.dialogs.SupportEditParaDialog;
import org.britevel.android.dialogs.SupportGearSetDialog;
import org.britevel.android.view.ThirdSwitchSeekBar;
import org.britevel.android.enums.SelectDeviceEnum;
import org.britevel.android.fragments.calibration.compass.FragmentSetupCompass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.util.function.BooleanSupplier;

import stubs.vehicle.VehicleStandIn;

/**
 * The flight screen's settings menu (drawer header → GeneralSettingDialog) opens each item's
 * target; the vehicle items refuse without a connected vehicle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SettingsMenuTest {

    private final BriteVelApp app = (BriteVelApp) RuntimeEnvironment.getApplication();
    private VehicleStandIn vehicle;
    private FlightActivity flight;

    @After
    public void tearDown() {
        // vehicle stays null in the tests started without one.
        if (vehicle != null) vehicle.stop();
        app.disconnectFromDrone();
    }

    @Test
    public void withoutVehicleOnlyChangeModeOpens() throws Exception {
        start(false);
        Dialog menu = openMenu();
        // Without a connection, compass calibration only shows the connect tip and the menu stays
        // open.
        menu.findViewById(R.id.navigation_compass_calibration).performClick();
        settle(200);
        assertEquals(flight.getString(R.string.message_tip_connect_drone_before_proceeding), ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.navigation_rtl_altitude).performClick();
        settle(200);
        assertEquals(flight.getString(R.string.message_tip_connect_drone_before_proceeding), ShadowToast.getTextOfLatestToast());
        // Change mode needs no vehicle: with the H16 device chosen in start() it starts
        // H16HandOptionsActivity.
        menu.findViewById(R.id.navigation_change_mode).performClick();
        settle(200);
        Intent started = shadowOf(flight).getNextStartedActivity();
        assertEquals(H16HandOptionsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void compassAndReturnAltitudeWithVehicle() throws Exception {
        start(true);
        // the parameters are not loaded yet: they are fetched, then the dialog opens
        assertTrue(((Parameters) app.getDrone().getAttribute(AttributeType.PARAMETERS)).getParameters().isEmpty());
        openMenu().findViewById(R.id.navigation_rtl_altitude).performClick();
        waitFor(() -> editDialog() != null);
        SupportEditParaDialog edit = editDialog();
        EditText value = edit.getDialog().findViewById(R.id.dialog_edit_para_et);
        assertEquals("1500", value.getText().toString());
        value.setText("3000");
        ((AlertDialog) edit.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> Float.valueOf(3000f).equals(vehicle.getParameter("RTL_ALT")));

        openMenu().findViewById(R.id.navigation_compass_calibration).performClick();
        settle(300);
        // Compass calibration puts FragmentSetupCompass into the screen's content view.
        assertTrue(flight.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FragmentSetupCompass);

        // gear set: the position let go at is reported and shown when the dialog opens again
        openMenu().findViewById(R.id.navigation_gear_set).performClick();
        settle(200);
        ThirdSwitchSeekBar gear = gearDialog().getDialog().findViewById(R.id.third_switch_seekBar);
        // The seek bar starts at 0 while no position has been reported.
        assertEquals(0, gear.getProgress());
        gear.setProgress(2);
        // setProgress alone is not enough; the position is reported from onStopTrackingTouch, as
        // when the finger is lifted.
        gear.onStopTrackingTouch(gear);
        gearDialog().dismiss();
        settle(200);
        openMenu().findViewById(R.id.navigation_gear_set).performClick();
        settle(200);
        // The reopened dialog shows 2, the position reported before the dismiss.
        assertEquals(2, ((ThirdSwitchSeekBar) gearDialog().getDialog().findViewById(R.id.third_switch_seekBar)).getProgress());
    }

    @Test
    public void checklistShowsVehicleValues() throws Exception {
        start(true);
        waitFor(() -> ((Battery) app.getDrone().getAttribute(AttributeType.BATTERY)).getBatteryRemain() == 87
                && ((Gps) app.getDrone().getAttribute(AttributeType.GPS)).getSatellitesCount() == 12);
        openMenu().findViewById(R.id.navigation_checklist).performClick();
        settle(300);
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.checklist_list);
        // Robolectric does not create list rows on its own; populateItems builds them so the
        // children can be read.
        shadowOf(rows).populateItems();
        // Three rows, with row 0 for the battery and row 2 for the satellites.
        assertEquals(3, rows.getChildCount());
        assertEquals("87 %", ((TextView) rows.getChildAt(0).findViewById(R.id.lst_unit)).getText().toString());
        assertEquals(87, ((ProgressBar) rows.getChildAt(0).findViewById(R.id.lst_level)).getProgress());
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.lst_check)).isChecked());
        assertEquals("12", ((TextView) rows.getChildAt(2).findViewById(R.id.lst_unit)).getText().toString());
    }

    @Test
    public void bluetoothStickModeRefusesWithoutDevice() throws Exception {
        start(false);
        // Overrides the H16 device chosen in start(), so change mode opens the Bluetooth screen
        // instead.
        app.getBriteVelPrefs().setSelectDevice(SelectDeviceEnum.T12_T10);
        openMenu().findViewById(R.id.navigation_change_mode).performClick();
        settle(200);
        Intent started = shadowOf(flight).getNextStartedActivity();
        assertEquals(HandOptionsActivity.class.getName(), started.getComponent().getClassName());
        HandOptionsActivity hand = Robolectric.buildActivity(HandOptionsActivity.class, started).setup().get();
        // With no Bluetooth device connected, the screen reports the failed connection on opening,
        // and a read afterwards reports a failed connection.
        waitFor(() -> hand.getString(R.string.message_tip_bluetooth_connect_failed).equals(ShadowToast.getTextOfLatestToast()));
        hand.findViewById(R.id.buttonRead).performClick();
        settle(100);
        assertEquals(hand.getString(R.string.connection_failed), ShadowToast.getTextOfLatestToast());
    }

    private SupportGearSetDialog gearDialog() {
        // Returns null while no fragment has this tag; the cast lets null through.
        return (SupportGearSetDialog) flight.getSupportFragmentManager().findFragmentByTag(SupportGearSetDialog.Dialog_Gear_Set_Tag);
    }

    private void start(boolean withVehicle) throws Exception {
        int port;
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        app.getBriteVelPrefs().prefs.edit().putInt("pref_udp_server_port", port).commit();
        app.getBriteVelPrefs().setConnectionParameterType(ConnectionType.TYPE_UDP);
        app.getBriteVelPrefs().setSelectDevice(SelectDeviceEnum.H16);
        if (withVehicle) {
            vehicle = new VehicleStandIn("127.0.0.1", port);
            vehicle.start();
        }
        flight = Robolectric.buildActivity(FlightActivity.class).setup().get();
        // With a vehicle it waits for the connection; without one, a short settle lets the screen
        // finish starting.
        if (withVehicle) waitFor(() -> app.getDrone().isConnected());
        else settle(300);
    }

    private SupportEditParaDialog editDialog() {
        // Found by type rather than by tag; null until the dialog is added, which is what the wait
        // in compassAndReturnAltitudeWithVehicle polls for.
        for (Fragment f : flight.getSupportFragmentManager().getFragments()) {
            if (f instanceof SupportEditParaDialog) return (SupportEditParaDialog) f;
        }
        return null;
    }

    private Dialog openMenu() {
        NavigationView nav = flight.findViewById(R.id.navigation_drawer_container);
        // The settings entry sits in the drawer's header view, not in its menu items.
        nav.getHeaderView(0).findViewById(R.id.navigation_settings).performClick();
        settle(200);
        // After the settle, the latest dialog shown is the settings menu.
        return ShadowDialog.getLatestDialog();
    }

    private static void waitFor(BooleanSupplier condition) {
        MainLooper.waitFor(15000, condition);
    }
}
