/*
 * Preference dialog that, when confirmed, clears the stored Bluetooth device address by saving an
 * empty string. Closing it any other way changes nothing.
 */
package org.britevel.android.dialogs;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import org.britevel.android.utils.prefs.BriteVelPrefs;

public class ClearBTPreferenceFragmentCompat extends PreferenceDialogFragmentCompat {

    public static ClearBTPreferenceFragmentCompat newInstance(Preference preference) {

        ClearBTPreferenceFragmentCompat fragment = new ClearBTPreferenceFragmentCompat();

        Bundle args = new Bundle(1);
        // The preference key goes under ARG_KEY, which the base class uses to find its preference.
        args.putString(ARG_KEY, preference.getKey());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            BriteVelPrefs.getInstance(getContext()).setBluetoothDeviceAddress("");
        }
    }
}
