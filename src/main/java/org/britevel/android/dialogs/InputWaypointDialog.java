/*
 * Asks for a waypoint as a latitude and a longitude, each entered in a WDEditAltitudeView, and
 * fills both fields with the last coordinates saved in BriteVelPrefs. Cancel reports onDialogNo.
 * Confirmation runs through onAlertDialogYes, which checks that both fields are filled, passes a
 * LatLong to the listener, saves it for the next opening and dismisses. If either field is empty,
 * a toast names the missing field and the dialog stays open.
 */
package org.britevel.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.raltatix.services.android.lib.coordinate.LatLong;
import com.galbedex.tower.basekit.utils.common.ToastShow;

import org.britevel.android.R;
import org.britevel.android.utils.prefs.BriteVelPrefs;
import org.britevel.android.view.WDEditAltitudeView;

public class InputWaypointDialog extends BaseDialogFragment {

    public static final String Dialog_Input_Waypoint_Tag = "Dialog_Input_Waypoint_Tag";

    /**
     * These are kept as fields because onAlertDialogYes reads them after generateContentView has
     * bound them. They stay null until then, which the null checks in onAlertDialogYes allow for.
     */
    private WDEditAltitudeView mLatAltitudeEt;
    private WDEditAltitudeView mLongAltitudeEt;

    private BriteVelPrefs mAppPrefs;

    private InputWaypointDialog(String dialogTag, DialogFragmentListener listener) {
        mDialogTag = dialogTag;
        mListener = listener;
        dismissDialogWithoutClicking = false;
    }

    /**
     * Initialize a new InputWaypointDialog instance, and show it.
     *
     * @param activity The parent activity.
     * @param listener Dialog fragment listener.
     */
    public static InputWaypointDialog newInstanceAndShow(FragmentActivity activity,
                                                         DialogFragmentListener listener) {
        InputWaypointDialog fragment = new InputWaypointDialog(Dialog_Input_Waypoint_Tag, listener);
        fragment.show(activity.getSupportFragmentManager(), Dialog_Input_Waypoint_Tag);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button gets no click listener here; the confirmation logic lives in
        // onAlertDialogYes.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.mission_type_input_waypoint)
                .setView(generateContentView(savedInstanceState))
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel,  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel sends only the tag and false, with no coordinate value.
                        if (mListener != null) {
                            mListener.onDialogNo(mDialogTag, false);
                        }
                    }
                })
                .create();
    }


    @Override
    protected boolean enableAlertDialogValueDetection() {
        return true;
    }

    @Override
    public void onAlertDialogYes() {
        // Latitude is checked first, so when both fields are empty the user sees only the latitude
        // message.
        if (mLatAltitudeEt == null || mLatAltitudeEt.isEmpty()) {
            ToastShow.INSTANCE.showLongMsg(getString(R.string.message_tip_content_is_empty_latitude));
            return;
        }
        if (mLongAltitudeEt == null || mLongAltitudeEt.isEmpty()) {
            ToastShow.INSTANCE.showLongMsg(getString(R.string.message_tip_content_is_empty_longitude));
            return;
        }
        // The two field values become latitude and longitude, in that order, through
        // getValueInMeters as the view names it.
        LatLong latLong = new LatLong(mLatAltitudeEt.getValueInMeters(),mLongAltitudeEt.getValueInMeters());
        if (mListener != null) {
            // The index -1 marks a result that has no position of its own.
            mListener.onDialogYes(this, mDialogTag, latLong, -1);
        }
        // Saving here means the next opening of the dialog is filled with these coordinates by
        // generateContentView.
        mAppPrefs.setInputWaypointLatLong(latLong);
        dismiss();
    }

    protected View generateContentView(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_input_waypoint, null);
        if(rootView == null){
            return null;
        }

        mAppPrefs = BriteVelPrefs.getInstance(getContext());

        //EditAltitudeView init
        mLatAltitudeEt = rootView.findViewById(R.id.dialog_input_waypoint_latitude_ea);
        mLongAltitudeEt = rootView.findViewById(R.id.dialog_input_waypoint_longitude_ea);
        // The fields are filled from the last saved LatLong, so a reopened dialog shows the
        // previous entry.
        LatLong latLong = mAppPrefs.getInputWaypointLatLong();
        mLatAltitudeEt.setValueInMeters(latLong.getLatitude());
        mLongAltitudeEt.setValueInMeters(latLong.getLongitude());

        return rootView;
    }
}
