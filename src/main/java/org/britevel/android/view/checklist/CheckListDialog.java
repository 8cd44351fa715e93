/*
 * Builds and shows the pre-flight checklist dialog in one static call. It reads the battery and
 * GPS attributes once and copies three readings into CheckListItem objects with their thresholds.
 * Each item is wrapped in a ListRow_Level, and the rows go to a ListView adapter that leaves view
 * creation to the rows themselves. The dialog is already showing when it is returned, and later
 * telemetry does not reach it.
 */
package org.britevel.android.view.checklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.raltatix.android.client.Drone;
import com.raltatix.services.android.lib.drone.attribute.AttributeType;
import com.raltatix.services.android.lib.drone.property.Battery;
import com.raltatix.services.android.lib.drone.property.Gps;

import org.britevel.android.R;
import org.britevel.android.view.checklist.row.ListRow;
import org.britevel.android.view.checklist.row.ListRow_Level;
import org.britevel.android.view.checklist.row.ListRow_Type;

import java.util.ArrayList;
import java.util.List;

/**
 * The pre-flight checklist: level rows for the battery, its voltage and the GPS satellites, with
 * the values the vehicle reports when the list opens.
 */
public class CheckListDialog {

    public static AlertDialog show(Context context, Drone drone) {
        LayoutInflater inflater = LayoutInflater.from(context);
        Battery battery = drone.getAttribute(AttributeType.BATTERY);
        Gps gps = drone.getAttribute(AttributeType.GPS);

        // The numbers after the format are min_val, nom_val and max_val in CheckListItem's order,
        // then the mandatory flag: battery remaining uses 20, 50 and 100 per cent.
        CheckListItem remain = new CheckListItem(context.getString(R.string.checklist_battery_remain),
                "%.0f %%", 20, 50, 100, true);
        remain.setSys_value(battery.getBatteryRemain());
        // The unit argument holds a format pattern, here one decimal followed by V; the thresholds
        // are 10.5, 11.1 and 13 volts.
        CheckListItem voltage = new CheckListItem(context.getString(R.string.checklist_battery_voltage),
                "%.1f V", 10.5, 11.1, 13, true);
        voltage.setSys_value(battery.getBatteryVoltage());
        // Satellite count thresholds: 5, 8 and 20, printed without decimals.
        CheckListItem satellites = new CheckListItem(context.getString(R.string.checklist_gps_satellites),
                "%.0f", 5, 8, 20, true);
        satellites.setSys_value(gps.getSatellitesCount());

        // Final so the anonymous adapter can read it; nothing is added after the adapter is set.
        final List<ListRow> rows = new ArrayList<>();
        rows.add(new ListRow_Level(inflater, remain));
        rows.add(new ListRow_Level(inflater, voltage));
        rows.add(new ListRow_Level(inflater, satellites));

        ListView listView = new ListView(context);
        listView.setId(R.id.checklist_list);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public ListRow getItem(int position) {
                return rows.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            // With one view type per ListRow_Type constant and each row reporting its own,
            // ListView only hands a row a recycled convertView built for the same type.
            @Override
            public int getViewTypeCount() {
                return ListRow_Type.values().length;
            }

            @Override
            public int getItemViewType(int position) {
                return rows.get(position).getViewType();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The row builds a new view or reuses convertView.
                return rows.get(position).getView(convertView);
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.navigation_checklist)
                .setView(listView)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // Shown before it is returned, so the caller gets a live dialog that it can dismiss.
        dialog.show();
        return dialog;
    }
}
