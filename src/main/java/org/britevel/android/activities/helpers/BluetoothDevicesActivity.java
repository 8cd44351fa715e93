/*
 * Shows the paired Bluetooth devices in a plain list and saves the tapped one's address and name
 * to the app preferences before closing. The cancelable extra set by start() decides whether back
 * and an outside touch may close the screen without a choice.
 */
package org.britevel.android.activities.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.britevel.android.utils.prefs.BriteVelPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices; the one tapped is kept as the RTK device (address and name)
 * and the screen closes.
 */
public class BluetoothDevicesActivity extends Activity {

    private static final String EXTRA_CANCELABLE = "extra_cancelable";

    public static void start(Context context, boolean cancelable) {
        Intent intent = new Intent(context, BluetoothDevicesActivity.class);
        intent.putExtra(EXTRA_CANCELABLE, cancelable);
        // A context that isn't an Activity can only start an activity when the intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing, both this and onBackPressed() default to cancelable.
        setFinishOnTouchOutside(getIntent().getBooleanExtra(EXTRA_CANCELABLE, true));
        // Both lists are filled in the same order, so a row's position indexes its device.
        final List<BluetoothDevice> devices = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is null on hardware without Bluetooth, and then the list is shown empty.
        if (adapter != null && adapter.getBondedDevices() != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                devices.add(device);
                // A device with no name shows as the text "null" above its address.
                labels.add(device.getName() + "\n" + device.getAddress());
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        // Runs on the UI thread when a row is tapped, using the row position from the adapter.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            BluetoothDevice device = devices.get(position);
            // Both keys are written in one apply(), so the address and name are saved together.
            // apply() writes them in the background.
            BriteVelPrefs.getInstance(this).prefs.edit()
                    .putString(BriteVelPrefs.PREF_BLUETOOTH_RTK_ADDRESS, device.getAddress())
                    .putString(BriteVelPrefs.PREF_BLUETOOTH_RTK_NAME, device.getName())
                    .apply();
            // Closing right away makes a tap the only way to pick a device.
            finish();
        });
        setContentView(listView);
    }

    @Override
    public void onBackPressed() {
        // When not cancelable, back does nothing, so the user has to pick a device.
        if (getIntent().getBooleanExtra(EXTRA_CANCELABLE, true)) super.onBackPressed();
    }
}
