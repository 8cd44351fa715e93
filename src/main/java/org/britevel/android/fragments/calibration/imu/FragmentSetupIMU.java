/*
 * Accelerometer calibration page: the base page's button sends the vehicle API's IMU accelerometer
 * calibration command, and the answer comes back through the listener the base page passes in.
 */
package org.britevel.android.fragments.calibration.imu;

import com.raltatix.android.client.apis.VehicleApi;
import com.raltatix.services.android.lib.model.SimpleCommandListener;

import org.britevel.android.R;
import org.britevel.android.fragments.calibration.CalibrationFragment;

/**
 * Accelerometer calibration.
 */
public class FragmentSetupIMU extends CalibrationFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setup_imu;
    }

    @Override
    protected void startCalibration(SimpleCommandListener listener) {
        VehicleApi.getApi(getDrone()).startIMUCalibrationAccel(listener);
    }
}
