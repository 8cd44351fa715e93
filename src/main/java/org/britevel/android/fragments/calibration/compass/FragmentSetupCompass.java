/*
 * Compass calibration page: the base page's button sends the vehicle API's compass calibration
 * command, and the answer comes back through the listener the base page passes in.
 */
package org.britevel.android.fragments.calibration.compass;

import com.raltatix.android.client.apis.VehicleApi;
import com.raltatix.services.android.lib.model.SimpleCommandListener;

import org.britevel.android.R;
import org.britevel.android.fragments.calibration.CalibrationFragment;

/**
 * Compass calibration.
 */
public class FragmentSetupCompass extends CalibrationFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setup_compass;
    }

    @Override
    protected void startCalibration(SimpleCommandListener listener) {
        VehicleApi.getApi(getDrone()).startCompassCalibration(listener);
    }
}
