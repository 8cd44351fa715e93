/*
 * Detail card for fly-track mission items that edits a path tolerance and a
 * take-off/return-to-launch option. onApiConnected loads the first FlyTrack's values into the seek
 * bar, label and checkbox and wires their listeners. Tolerance changes go through
 * submitForBuilding, which debounces them on a main-thread Handler before buildMissionTask writes
 * the tolerance to every selected track and starts an asynchronous build. The built callback then
 * notifies the mission proxy. The build button checks validity and, after a yes/no dialog, writes
 * the mission to a file.
 */
package org.britevel.android.proxy.mission.item.fragments;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raltatix.android.client.Drone;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;
import com.raltatix.services.android.lib.drone.mission.item.complex.FlyTrack;
import com.galbedex.tower.basekit.utils.common.ToastShow;

import java.util.List;
import java.util.Locale;

import org.britevel.android.R;
import org.britevel.android.dialogs.BaseDialogFragment;
import org.britevel.android.dialogs.SupportYesNoDialog;

public class MissionFlyTrackFragment extends MissionDetailFragment implements View.OnClickListener,
        Drone.OnMissionItemsBuiltCallback, SeekBar.OnSeekBarChangeListener, BaseDialogFragment.DialogFragmentListener,
        CompoundButton.OnCheckedChangeListener {
    private static final String TAG = MissionFlyTrackFragment.class.getSimpleName();
    private static final String TASK_BUILD_DIALOG_TAG = "task_build_dialog_tag";

    /**
     * onDestroy clears and nulls this handler, which turns later submitForBuilding calls into
     * no-ops.
     */
    private Handler myHandler = new Handler(Looper.getMainLooper());

    private TextView tvAdjustTolerance;
    private SeekBar seekBarAdjustTolerance;
    @Override
    public void onApiConnected() {
        super.onApiConnected();
        if (commandAdapter == null) {
            return;
        }
        final View view = getView();
        FlyTrack trackItem = (FlyTrack) firstMissionItem;
        setHomeDistance(null, trackItem.getRawPoints().size() + " pcs", true);
        seekBarAdjustTolerance = (SeekBar) view.findViewById(R.id.seekBar_adjust_tolerance);
        seekBarAdjustTolerance.setProgress(trackItem.getTrackTolerance());
        tvAdjustTolerance = (TextView) view.findViewById(R.id.tv_adjust_tolerance);
        tvAdjustTolerance.setText(trackItem.getTrackTolerance() + "");
        CheckBox checkAddTakeOffAndRTL = (CheckBox) view.findViewById(R.id.check_add_take_off_and_rtl);
        checkAddTakeOffAndRTL.setChecked(trackItem.isEnableAddTakeOffAndRTL());
        view.findViewById(R.id.build_mission_button).setOnClickListener(this);
        view.findViewById(R.id.tv_adjust_tolerance_add).setOnClickListener(this);
        view.findViewById(R.id.tv_adjust_tolerance_subtract).setOnClickListener(this);
        seekBarAdjustTolerance.setOnSeekBarChangeListener(this);
        checkAddTakeOffAndRTL.setOnCheckedChangeListener(this);
        typeSpinner.setClickable(false);
    }

    /**
     * Each call cancels any pending build and schedules a new one 300 ms out, so a burst of
     * changes yields one build: taps at 0, 100 and 200 ms build once, at 500 ms. A non-null
     * seekBar also refreshes the tolerance label.
     */
    public void submitForBuilding(SeekBar seekBar) {
        if (seekBar != null) {
            tvAdjustTolerance.setText(seekBar.getProgress() + "");
        }
        if (myHandler != null) {
            if (buildMissionTask != null) {
                myHandler.removeCallbacks(buildMissionTask);
            }
            myHandler.postDelayed(buildMissionTask, 300);
        }
    }

    /**
     * Rereads the seek bar when it fires, so the build uses the latest progress. Every selected
     * item must be a FlyTrack; an empty selection skips the build. Only the first item's tolerance
     * goes to preferences, and exceptions from starting the build are logged.
     */
    private final Runnable buildMissionTask = new Runnable() {
        @Override
        public void run() {
            List<FlyTrack> flyTrackList = (List<FlyTrack>) getMissionItems();
            if (!flyTrackList.isEmpty()) {
                for (FlyTrack item : flyTrackList) {
                    item.setTrackTolerance(seekBarAdjustTolerance.getProgress());
                }
                getAppPrefs().setFlyTrackTolerance(flyTrackList.get(0).getTrackTolerance());
                final Drone drone = getDrone();
                try {
                    drone.buildMissionItemsAsync(flyTrackList.toArray(new MissionItem.ComplexItem[flyTrackList.size()]), MissionFlyTrackFragment.this);
                } catch (Exception e) {
                    Log.e(TAG, "Error while building the survey.", e);
                }
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_editor_detail_fly_track;
    }

    @Override
    protected void updateHomeDistance() {

    }

    /**
     * Called when the asynchronous build finishes, so the mission's views pick up the rebuilt
     * items.
     */
    @Override
    public void onMissionItemsBuilt(MissionItem.ComplexItem[] items) {
        getMissionProxy().notifyMissionUpdate();
    }

    /**
     * Applies the checkbox state to every selected track and stores the first track's value in
     * preferences; it does not trigger a rebuild.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        List<FlyTrack> flyTrackList = (List<FlyTrack>) getMissionItems();
        if (!flyTrackList.isEmpty()) {
            for (FlyTrack item : flyTrackList) {
                item.setEnableAddTakeOffAndRTL(isChecked);
            }
            getAppPrefs().enableFlyTrackAdd(flyTrackList.get(0).isEnableAddTakeOffAndRTL());
        }
    }

    /**
     * Plus and minus step the current progress by one; SeekBar clamps setProgress to its range, so
     * at 0 a minus tap leaves it at 0.
     */
    @Override
    public void onClick(View v) {
        int progress = seekBarAdjustTolerance.getProgress();
        switch (v.getId()) {
            case R.id.build_mission_button:
                List<FlyTrack> rawList = (List<FlyTrack>) getMissionItems();
                if (!rawList.isEmpty()) {
                    FlyTrack flyTrack = rawList.get(0);
                    // Only the first selected track is validated; on failure the toast reports its
                    // built point count, formatted with Locale.US.
                    if ((flyTrack).checkIfValid()) {
                        SupportYesNoDialog.newInstanceAndShow(getActivity(), TASK_BUILD_DIALOG_TAG, getString(R.string.build_mission_file), getString(R.string.message_tip_delivery_step_5_build), this);
                    } else {
                        ToastShow.INSTANCE.showLongMsg(String.format(Locale.US, getString(R.string.build_mission_file_err_tip), flyTrack.getBuiltPoints().size()));
                    }
                }
                break;
            case R.id.tv_adjust_tolerance_add:
                // A programmatic setProgress reports fromUser as false, so onProgressChanged skips
                // it and this explicit call is the only build request.
                seekBarAdjustTolerance.setProgress(progress + 1);
                submitForBuilding(seekBarAdjustTolerance);
                break;
            case R.id.tv_adjust_tolerance_subtract:
                seekBarAdjustTolerance.setProgress(progress - 1);
                submitForBuilding(seekBarAdjustTolerance);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            submitForBuilding(seekBar);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        submitForBuilding(seekBar);
    }

    /**
     * Delegates to the four-argument overload with no dialog instance, so both callbacks write the
     * file alike.
     */
    @Override
    public void onDialogYes(String tag, Object extra, int position) {
        onDialogYes(null, tag, extra, position);
    }

    @Override
    public void onDialogYes(BaseDialogFragment dialog, String tag, Object extra, int position) {
        getMissionProxy().writeMissionToFile(null);
    }

    /**
     * Removing every callback keeps a pending build from running after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }
    }

}
