/*
 * Edits a SelectConnectCfg's video settings: the serial and network video switches, the camera
 * type, and a custom stream path. Two factory methods open it, either to edit settings or to
 * change connection, and the tag each one sets picks a full or a mini layout. Listeners write
 * straight into mNewConnectCfg, and refreshPathAndCheckboxView keeps the path field and the serial
 * box in step with the chosen camera. The result is sent when the fragment is destroyed: onDestroy
 * saves the path text and hands the config to the listener, however the dialog was closed.
 */
package org.britevel.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.britevel.android.R;
import org.britevel.android.enums.SelectCameraEnum;
import org.britevel.android.fragments.video.AdapterVideoItems;
import org.britevel.android.model.SelectConnectCfg;

public class VideoConfigSetDialog extends BaseDialogFragment {
    /**
     * Opening with this tag gives the full layout; any other tag, such as the change-connect one,
     * gives the mini layout.
     */
    public static final String VIDEO_PREFERENCES_DIALOG_TAG = "video_preferences_dialog_tag";
    public static final String CHANGE_CONNECT_DIALOG_TAG = "change_connect_dialog_tag";

    private VideoConfigSetDialog(String tag, SelectConnectCfg newConnectCfg, boolean showCancelButton,
                                 DialogFragmentListener listener) {
        this.mDialogTag = tag;
        this.mNewConnectCfg = newConnectCfg;
        this.showCancelButton = showCancelButton;
        this.mListener = listener;
    }

    private boolean isSameCfg = false;
    /**
     * The object is changed in place by the view listeners and passed to the listener as the
     * result in onDestroy.
     */
    private SelectConnectCfg mNewConnectCfg;

    private CheckBox checkboxSerialVideo;
    private CheckBox checkboxNetworkVideo;
    private Spinner cameraTypeSpinner;
    private EditText etPath;

    public static VideoConfigSetDialog newInstanceAndShowForEditCfg(FragmentActivity activity,
                                                                    DialogFragmentListener listener) {
        // The edit flow works on the object returned by
        // SelectConnectCfg.getInstance().newInstance(), without a cancel button.
        VideoConfigSetDialog fragment = new VideoConfigSetDialog(VIDEO_PREFERENCES_DIALOG_TAG,
                SelectConnectCfg.getInstance().newInstance(), false, listener);
        // With a null activity, the fragment is still built and returned but never shown.
        if (activity != null) {
            fragment.show(activity.getSupportFragmentManager(), VIDEO_PREFERENCES_DIALOG_TAG);
        }

        return fragment;
    }

    public static VideoConfigSetDialog newInstanceAndShowForChangeConnect(FragmentActivity activity,
                                                                          SelectConnectCfg cfg, DialogFragmentListener listener) {
        // The change-connect flow edits the caller's cfg and sets showCancelButton to true.
        VideoConfigSetDialog fragment = new VideoConfigSetDialog(CHANGE_CONNECT_DIALOG_TAG, cfg, true, listener);
        if (activity != null) {
            fragment.show(activity.getSupportFragmentManager(), CHANGE_CONNECT_DIALOG_TAG);
        }

        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setView(generateContentView(savedInstanceState)).create();
    }

    protected int getContentViewId() {
        return VIDEO_PREFERENCES_DIALOG_TAG.equals(mDialogTag) ? R.layout.fragment_video_config : R.layout.fragment_video_config_mini;
    }

    protected View generateContentView(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(getContentViewId(), null);
        if (view == null) {
            return null;
        }
        checkboxSerialVideo = view.findViewById(R.id.checkbox_serial_video);
        checkboxNetworkVideo = view.findViewById(R.id.checkbox_network_video);
        cameraTypeSpinner = view.findViewById(R.id.video_type_spinner);
        etPath = view.findViewById(R.id.et_path);

        // The boxes are filled before listeners are attached, so these calls don't write back into
        // the config.
        checkboxSerialVideo.setChecked(mNewConnectCfg.serialVideoState);
        checkboxNetworkVideo.setChecked(mNewConnectCfg.networkVideoState);

        //如果是H16设备 需要单独处理下
        if (mNewConnectCfg.cameraEnum.isH16()) {
            if (mNewConnectCfg.cameraEnum.isSupportChangeCamera()) {
                AdapterVideoItems adapter = new AdapterVideoItems(getActivity(), R.layout.spinner_drop_down_video_type_item, SelectCameraEnum.getSupportChangeCameraList());
                cameraTypeSpinner.setAdapter(adapter);
                // The spinner position is taken to equal getCameraType(). The listener at 437 maps
                // the position back with SelectCameraEnum.valueOf, so the order of
                // getSupportChangeCameraList must agree with those values.
                cameraTypeSpinner.setSelection(mNewConnectCfg.cameraEnum.getCameraType());
                checkboxNetworkVideo.setText(cameraTypeSpinner.getSelectedItem().toString());
                checkboxNetworkVideo.setVisibility(View.VISIBLE);
            } else {
                checkboxNetworkVideo.setText(mNewConnectCfg.cameraEnum.getLabelResId());
                cameraTypeSpinner.setVisibility(View.GONE);
            }
        } else {
            cameraTypeSpinner.setVisibility(View.GONE);
            checkboxNetworkVideo.setVisibility(View.GONE);
        }


        checkboxSerialVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mNewConnectCfg.serialVideoState = isChecked;
            }
        });

        // Only in the H16 case does the network box update networkVideoState; otherwise the box is
        // hidden and the value stays as loaded.
        if (mNewConnectCfg.isH16()) {
            checkboxNetworkVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mNewConnectCfg.networkVideoState = isChecked;
                    if (mNewConnectCfg.cameraEnum.isSupportChangeCamera()) {
                        refreshPathAndCheckboxView();
                    }
                }
            });
        }

        if (mNewConnectCfg.cameraEnum.isSupportChangeCamera()) {
            cameraTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a camera replaces cameraEnum, relabels the network box and refreshes
                    // the path and serial box for the new camera.
                    mNewConnectCfg.cameraEnum = SelectCameraEnum.valueOf(cameraTypeSpinner.getSelectedItemPosition());
                    checkboxNetworkVideo.setText(mNewConnectCfg.cameraEnum.getLabelResId());
                    refreshPathAndCheckboxView();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        // This runs last because it reads etPath and both checkboxes, which are only bound above.
        refreshPathAndCheckboxView();

        return view;
    }

    //刷新路径和checkBox的可见性
    private void refreshPathAndCheckboxView() {
        // The path field appears only for the NORMAL_CUSTOM camera with network video checked, and
        // it is refilled from the saved customVideoPath each time.
        if (mNewConnectCfg.cameraEnum == SelectCameraEnum.NORMAL_CUSTOM && checkboxNetworkVideo.isChecked()) {
            etPath.setVisibility(View.VISIBLE);
            etPath.setText(mNewConnectCfg.customVideoPath);
        } else {
            // INVISIBLE rather than GONE keeps the field's space in the layout, so nothing shifts
            // when it toggles.
            etPath.setVisibility(View.INVISIBLE);
        }

        // The serial box is shown only when the chosen camera has a serial camera.
        if (!mNewConnectCfg.cameraEnum.hasSerialCamera()) {
            checkboxSerialVideo.setVisibility(View.GONE);
        } else {
            checkboxSerialVideo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The path is saved trimmed, and only when the camera uses a custom video path. It is
        // saved even if the field is hidden at the time.
        if (mNewConnectCfg.cameraEnum.isCustomVideoPath() && etPath != null && etPath.getText() != null) {
            mNewConnectCfg.customVideoPath = etPath.getText().toString().trim();
        }

        if (mListener != null) {
            // The config is reported as a yes result with index -1 on every destroy, whether the
            // dialog closed by a tap outside or by any other route.
            mListener.onDialogYes(this, mDialogTag, mNewConnectCfg, -1);
        }
    }
}
