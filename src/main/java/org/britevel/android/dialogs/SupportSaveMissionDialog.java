/*
 * Shows a confirmation dialog before a mission is saved to file or uploaded, picked by the dialog
 * tag, which sets the title and whether an add-takeoff checkbox can appear. When a terrain point
 * is supplied, the dialog also shows its follow-terrain flag and adjust tolerance, and edits to
 * them go straight into that same point object as the user makes them. OK stores the point through
 * the preferences object fetched in onCreate and reports the add-takeoff choice to the listener;
 * Cancel only reports a no.
 */
package org.britevel.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.raltatix.services.android.lib.drone.mission.item.spatial.TerrainPoint;

import org.britevel.android.R;
import org.britevel.android.proxy.mission.MissionProxy;
import org.britevel.android.utils.prefs.BriteVelPrefs;
import org.britevel.android.view.WDEditAltitudeView;

public class SupportSaveMissionDialog extends BaseDialogFragment implements CompoundButton.OnCheckedChangeListener {
    public static final String MISSION_UPLOAD_CHECK_DIALOG_TAG = "Mission Upload check.";
    public static final String MISSION_SAVE_CHECK_DIALOG_TAG = "Mission Save check.";

    /**
     * Its visibility, not just its checked state, decides the add-takeoff value sent on OK: a
     * hidden box yields false.
     */
    private CheckBox mAddTakeOffCheckbox;
    private CheckBox mFollowTerrainCheckbox;
    private WDEditAltitudeView mToleranceEt;
    private TextView mFollowTerrainTv;
    private BriteVelPrefs mPrefs;
    /**
     * May be null, in which case the follow-terrain box is hidden; when present it is the caller's
     * object, changed in place by the checkbox and tolerance listeners.
     */
    private TerrainPoint mTerrainPoint;
    private MissionProxy missionProxy;

    /**
     * State goes straight into fields rather than an arguments bundle, so instances are built
     * through newInstanceAndShow.
     */
    private SupportSaveMissionDialog(String dialogTag, MissionProxy missionProxy, TerrainPoint terrainPoint,  DialogFragmentListener listener) {
        this.mDialogTag = dialogTag;
        this.mListener = listener;
        this.missionProxy = missionProxy;
        this.mTerrainPoint = terrainPoint;
    }

    public static SupportSaveMissionDialog newInstanceAndShow(AppCompatActivity activity, MissionProxy missionProxy , TerrainPoint terrainPoint,
                                                       String dialogTag, DialogFragmentListener listener){
        // The tag is required because the title and checkbox logic compare it against the two tag
        // constants; any tag other than the save tag gets the upload title.
        if(dialogTag == null)
            throw new IllegalArgumentException("The dialog tag must not be null!");

        final SupportSaveMissionDialog fragment  = new SupportSaveMissionDialog(dialogTag, missionProxy, terrainPoint, listener);
        fragment.show(activity.getSupportFragmentManager(), dialogTag);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = BriteVelPrefs.getInstance(getActivity());
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(MISSION_SAVE_CHECK_DIALOG_TAG.equals(mDialogTag) ? R.string.save_mission_file : R.string.upload_mission)
                .setView(generateContentView(savedInstanceState))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The terrain point is written to preferences only on OK; a null point is
                        // passed as is.
                        if(mPrefs != null) {
                            mPrefs.saveTerrainPoint(mTerrainPoint);
                        }
                        // Example: with the upload tag, a mission lacking takeoff plus land or
                        // RTL, and the box ticked, this sends true; with the save tag the box is
                        // gone and false is sent.
                        if(mListener != null)
                            mListener.onDialogYes(mDialogTag,mAddTakeOffCheckbox.getVisibility() == View.VISIBLE ? mAddTakeOffCheckbox.isChecked() : false, -1);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null)
                            mListener.onDialogNo(mDialogTag, false);
                    }
                })
                .create();
    }

    protected View generateContentView(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_save_mission_content, null);
        if (view == null) {
            return null;
        }

        mAddTakeOffCheckbox = (CheckBox) view.findViewById(R.id.dialog_add_takeoff_checkbox);
        mFollowTerrainCheckbox = (CheckBox) view.findViewById(R.id.dialog_follow_terrain_checkbox);
        mToleranceEt = view.findViewById(R.id.dialog_terrain_adjust_tolerance_ea);
        mFollowTerrainTv = view.findViewById(R.id.dialog_follow_terrain_tv);
        // Add-takeoff is offered only for uploads of missions that do not already have takeoff
        // plus land or RTL.
        if (MISSION_UPLOAD_CHECK_DIALOG_TAG.equals(mDialogTag)
                && !missionProxy.hasTakeoffAndLandOrRTL()) {
            mAddTakeOffCheckbox.setVisibility(View.VISIBLE);
        } else {
            mAddTakeOffCheckbox.setVisibility(View.GONE);
        }
        if(mTerrainPoint == null){
            mFollowTerrainCheckbox.setVisibility(View.GONE);
        } else {
            mFollowTerrainCheckbox.setChecked(mTerrainPoint.getFollowTerrain());
            mToleranceEt.setValueInMeters(mTerrainPoint.getTerrainAdjustTolerance());
            // Each tolerance change is written to the point and the mission proxy is notified at
            // once; nothing in this dialog restores the old value on Cancel.
            mToleranceEt.setEAChangedListener(new WDEditAltitudeView.OnEAListener() {
                @Override
                public void onOnEAChanged(int what, WDEditAltitudeView view, double value) {
                    if(mTerrainPoint != null){
                        mTerrainPoint.setTerrainAdjustTolerance(value);
                        missionProxy.notifyMissionUpdate();
                    }
                }
            });
            // The tolerance editor and its label are shown only when the point already follows
            // terrain; otherwise they keep the visibility set in the layout.
            if(mTerrainPoint.getFollowTerrain()){
                mToleranceEt.setVisibility(View.VISIBLE);
                mFollowTerrainTv.setVisibility(View.VISIBLE);
            }
        }
        // Registered after setChecked above so that loading the saved flag does not run
        // onCheckedChanged.
        mFollowTerrainCheckbox.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the tolerance editor and label in step with the box and copies the new flag into
        // the terrain point, if there is one.
        mToleranceEt.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        mFollowTerrainTv.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        if(mTerrainPoint != null) {
            mTerrainPoint.setFollowTerrain(isChecked);
        }
    }
}
