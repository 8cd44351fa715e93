/*
 * Tests two parts of the telemetry bar on a bare FragmentActivity. The first sets a Drone's type
 * and mode and shows its FlightModeAdapter in a SelectionListDialog whose listener records the
 * picked item. The second adds an ActionBarTelemFragment and calls its update methods directly. It
 * then reads back the text in the bar's items and in the battery popup.
 */
package org.britevel.android.fragments.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.raltatix.android.client.Drone;
import com.raltatix.services.android.lib.drone.attribute.AttributeType;
import com.raltatix.services.android.lib.drone.property.State;
import com.raltatix.services.android.lib.drone.property.Type;
import com.raltatix.services.android.lib.drone.property.VehicleMode;

import org.britevel.android.BriteVelApp;
import org.britevel.android.R;
import org.britevel.android.dialogs.SelectionListDialog;
import org.britevel.android.view.WDActionBarView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The telemetry bar's own rules: the flight-mode list of the drone's type with its current mode
 * checked, and the formatting of the values the bar shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionBarTest {

    @Test
    public void flightModeListChecksCurrentModeAndReportsThePick() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Drone drone = new Drone(activity);
        ((Type) drone.getAttribute(AttributeType.TYPE)).setDroneType(2); // MAV_TYPE quadrotor
        ((State) drone.getAttribute(AttributeType.STATE)).setVehicleMode(VehicleMode.COPTER_LOITER);

        final List<Object> picked = new ArrayList<>();
        // The adapter is built after the type and mode are set on the drone it is given.
        FlightModeAdapter adapter = new FlightModeAdapter(activity, drone);
        SelectionListDialog dialog = SelectionListDialog.newInstanceAndShow(activity.getSupportFragmentManager(),
                "Flight modes selection", adapter, (tag, item, which) -> picked.add(item));
        // Idling runs the pending transaction that shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        // Copter modes only, Loiter (the sixth) checked.
        assertEquals(22, adapter.getCount());
        ListView list = new ListView(activity);
        // A null convert view and a throwaway ListView parent make the adapter inflate a fresh
        // row.
        View loiterRow = adapter.getView(5, null, list);
        assertEquals("Loiter", ((TextView) loiterRow.findViewById(R.id.item_selectable_option)).getText().toString());
        assertTrue(((RadioButton) loiterRow.findViewById(R.id.item_selectable_check)).isChecked());
        View rtlRow = adapter.getView(6, null, list);
        assertFalse(((RadioButton) rtlRow.findViewById(R.id.item_selectable_check)).isChecked());

        // Clicking the row reports its mode through the listener exactly once and dismisses the
        // dialog.
        rtlRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, picked.size());
        assertEquals(VehicleMode.COPTER_RTL, picked.get(0));
        assertFalse(dialog.isAdded());
    }

    /**
     * Runs with BriteVelApp as the application for this test only.
     */
    @Test
    @Config(application = BriteVelApp.class)
    public void barFormatsControllerSignalAndBattery() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActionBarTelemFragment bar = new ActionBarTelemFragment();
        // commitNow adds the fragment at once, so its views exist before the update calls.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bar).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // Controller signal: |dBm| 120 lies half-way between 105 (100 %) and 135 (0 %).
        bar.onControllerH6SignalChanged(-120);
        assertEquals("50%", value(bar.signalTelem));
        // -140 lies past the 0 % end, at 135, and gives 0%, not a negative share.
        bar.onControllerH6SignalChanged(-140);
        assertEquals("0%", value(bar.signalTelem));

        // Open-source drone battery: volts and amps on the bar, the charge used in Ah past 1000 mAh.
        bar.updateBatteryTelemBase(ActionBarBaseFragment.BAR_SHOW_TYPE_TOWER, 1500d, 60, 2.5, 12.34);
        // With these arguments, 12.34 V shows rounded to 12.3, and the 1500 mAh used becomes 1.5
        // Ah in the popup.
        assertEquals("12.3V/2.5 A", value(bar.batteryTelem));
        assertEquals("D: 1.5 Ah", ((TextView) bar.batteryPopup.getContentView().findViewById(R.id.bar_power_discharge)).getText().toString());
    }

    private static String value(WDActionBarView item) {
        // The shown value is the item's second child, read as a TextView.
        return ((TextView) item.getChildAt(1)).getText().toString();
    }
}
