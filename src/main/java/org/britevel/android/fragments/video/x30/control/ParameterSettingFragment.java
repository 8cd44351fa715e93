/*
 * Shows a single-choice dialog built from the shared GlobalSetting photo parameters, marks the
 * current choice and writes the picked one back into the same object before closing. For video it
 * only shows a not-implemented message. The isPhoto flag travels in the fragment arguments, so it
 * survives the dialog being recreated.
 */
package org.britevel.android.fragments.video.x30.control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import org.britevel.android.R;

/**
 * X30 shooting settings: for photos, single shot, a burst of 3 or 5, or a delayed shot of 3, 5
 * or 10 s, kept in GlobalSetting.photoTakeParameters.
 */
public class ParameterSettingFragment extends DialogFragment {

    private static final String EXTRA_IS_PHOTO = "isPhoto";
    private static final int[] BURSTS = {3, 5};
    private static final GlobalSetting.DelayTime[] DELAYS = GlobalSetting.DelayTime.values();

    public static ParameterSettingFragment newInstance(boolean isPhoto) {
        ParameterSettingFragment fragment = new ParameterSettingFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_PHOTO, isPhoto);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        if (!requireArguments().getBoolean(EXTRA_IS_PHOTO)) {
            return builder.setTitle(R.string.x30_video_settings)
                    .setMessage(R.string.message_tip_not_implemented_yet)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
        GlobalSetting.PhotoTakeParameters parameters = GlobalSetting.GetInstance().getPhotoTakeParameters();
        // Rows are laid out as Single, then one row per burst, then one per delay: with 2 bursts
        // and 3 delays that is 6 rows, at indices 0, 1..2 and 3..5.
        String[] items = new String[1 + BURSTS.length + DELAYS.length];
        // Stays 0 (Single) when the stored values match no row, for example a burst count other
        // than 3 or 5.
        int checked = 0;
        items[0] = getString(R.string.x30_photo_single);
        for (int i = 0; i < BURSTS.length; i++) {
            items[1 + i] = getString(R.string.x30_photo_burst, BURSTS[i]);
            if (parameters.mode == GlobalSetting.PhotoMode.CONTINUOUS && parameters.snapshotCount == BURSTS[i]) {
                checked = 1 + i;
            }
        }
        for (int i = 0; i < DELAYS.length; i++) {
            items[1 + BURSTS.length + i] = getString(R.string.x30_photo_delay, DELAYS[i].getTime());
            if (parameters.mode == GlobalSetting.PhotoMode.DELAY && parameters.time == DELAYS[i]) {
                checked = 1 + BURSTS.length + i;
            }
        }
        return builder.setTitle(R.string.x30_photo_settings)
                .setSingleChoiceItems(items, checked, (dialog, which) -> {
                    if (which == 0) {
                        // Picking Single leaves the stored burst count and delay as they were.
                        parameters.mode = GlobalSetting.PhotoMode.SINGLE;
                    } else if (which <= BURSTS.length) {
                        parameters.mode = GlobalSetting.PhotoMode.CONTINUOUS;
                        parameters.snapshotCount = BURSTS[which - 1];
                    } else {
                        parameters.mode = GlobalSetting.PhotoMode.DELAY;
                        parameters.time = DELAYS[which - 1 - BURSTS.length];
                    }
                    // Closes on the first tap; the choice is already stored, since the dialog has
                    // no confirm button.
                    dialog.dismiss();
                })
                .create();
    }
}
