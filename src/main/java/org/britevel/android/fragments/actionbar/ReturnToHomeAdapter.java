/*
 * Backs a two-row selection list for the return-to-home target by reading and writing the
 * return-to-me preference in BriteVelPrefs. The checked row is derived from the stored flag each
 * time a row is drawn. A tap stores the new flag before it notifies anyone.
 */
package org.britevel.android.fragments.actionbar;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.raltatix.android.client.Drone;

import org.britevel.android.R;
import org.britevel.android.utils.prefs.BriteVelPrefs;

/**
 * Two rows: return to the vehicle's home, or return to me (the home follows this device). Picking
 * a row saves the choice and broadcasts PREF_RETURN_TO_ME_UPDATED, so the bar repaints its home item.
 */
public class ReturnToHomeAdapter extends SelectionListAdapter<Boolean> {

    private static final String ACTION_PREF_RETURN_TO_ME_UPDATED = "org.britevel.android.action.PREF_RETURN_TO_ME_UPDATED";

    private static final int[] LABELS = {R.string.return_to_home_vehicle, R.string.return_to_me};

    private final BriteVelPrefs appPrefs;

    public ReturnToHomeAdapter(Context context, Drone drone, BriteVelPrefs appPrefs) {
        super(context);
        this.appPrefs = appPrefs;
    }

    @Override
    public int getCount() {
        return LABELS.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; their label, check and listeners are all reset below, so
        // nothing from a former position remains.
        final View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selection, parent, false);
        final TextView labelView = row.findViewById(R.id.item_selectable_option);
        final RadioButton checkView = row.findViewById(R.id.item_selectable_check);
        // Row 1 is "return to me".
        final boolean returnToMe = position == 1;
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply updates the in-memory preferences at once, so receivers of the broadcast
                // already read the new choice, while the disk write follows later.
                appPrefs.prefs.edit().putBoolean(BriteVelPrefs.PREF_RETURN_TO_ME, returnToMe).apply();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_PREF_RETURN_TO_ME_UPDATED));
                // The listener gets true for return to me and false for the vehicle's home.
                if (listener != null) listener.onSelection(returnToMe);
            }
        };
        labelView.setText(LABELS[position]);
        checkView.setChecked(position == getSelection());
        labelView.setOnClickListener(clickListener);
        checkView.setOnClickListener(clickListener);
        // The label, radio button and row share one listener, so a tap anywhere on the row selects
        // it.
        row.setOnClickListener(clickListener);
        return row;
    }

    @Override
    public int getSelection() {
        // Maps the stored flag to a row: enabled gives 1, otherwise 0.
        return appPrefs.isReturnToMeEnabled() ? 1 : 0;
    }
}
