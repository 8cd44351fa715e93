/*
 * Runs the drone's level (IMU) calibration from a single button. The button is disabled once the
 * command has been issued. Each of the three callbacks (success, error and timeout) re-enables it
 * and shows its own toast.
 */
package org.britevel.android.fragments.vehicle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.raltatix.android.client.apis.VehicleApi;
import com.raltatix.services.android.lib.model.SimpleCommandListener;

import org.britevel.android.R;

/**
 * 调平传感器校准
 */
public class VSSensorCalibrationLevelFragment extends VSBaseFragment implements View.OnClickListener {
    private Button mButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawerlayout_vehicle_set_sensor_calibration_level, viewGroup, false);
        mButton = view.findViewById(R.id.buttonStep);
        mButton.setOnClickListener(this);
        return view;
    }

    /**
     * Opts this screen out of the base fragment's parameter detection.
     */
    @Override
    protected boolean enableParaDetection() {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (isDisconnectedDrone()) return;     //判断无人机连接是否失败

        // A tap while calibration is pending shows the ongoing message instead of sending again.
        if (!mButton.isEnabled()) {
            showToast(R.string.setup_vehicle_sensor_calibration_level_ongoing);
            return;
        }

        VehicleApi.getApi(getDrone()).startIMUCalibrationLevel(new SimpleCommandListener() {
            @Override
            public void onSuccess() {
                mButton.setEnabled(true);
                showToast(R.string.setup_vehicle_sensor_calibration_level_log_ok);
            }

            @Override
            public void onError(int i) {
                mButton.setEnabled(true);
                showToast(R.string.setup_vehicle_sensor_calibration_level_log_err);
            }

            @Override
            public void onTimeout() {
                mButton.setEnabled(true);
                showToast(R.string.setup_vehicle_sensor_calibration_level_log_out_time);
            }
        });

        // The button is disabled after the request is made, and the callbacks above re-enable it.
        mButton.setEnabled(false);
    }
}
