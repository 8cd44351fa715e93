/*
 * Base for calibration pages that each send a single command. A subclass supplies the layout and
 * the command, and this class handles the button, the status text and the answer. A click sends
 * the command through startCalibration with a listener whose success, error and timeout answers
 * all end in show.
 */
package org.britevel.android.fragments.calibration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.raltatix.services.android.lib.model.SimpleCommandListener;

import org.britevel.android.R;
import org.britevel.android.fragments.vehicle.VSBaseFragment;

/**
 * A calibration page: one button that sends the calibration command and a line that shows the
 * vehicle's answer.
 */
public abstract class CalibrationFragment extends VSBaseFragment implements View.OnClickListener {

    private Button mButton;
    private TextView mStatusTv;

    /**
     * The layout must contain buttonStep and setup_calibration_status_tv.
     */
    protected abstract int getLayoutId();

    protected abstract void startCalibration(SimpleCommandListener listener);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), viewGroup, false);
        mButton = view.findViewById(R.id.buttonStep);
        mStatusTv = view.findViewById(R.id.setup_calibration_status_tv);
        mButton.setOnClickListener(this);
        return view;
    }

    @Override
    protected boolean enableParaDetection() {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (isDisconnectedDrone()) return;
        // The button stays disabled until an answer arrives, so a second command cannot be sent
        // while one is running.
        mButton.setEnabled(false);
        mStatusTv.setText(R.string.setup_vehicle_calibration_ongoing);
        startCalibration(new SimpleCommandListener() {
            @Override
            public void onSuccess() {
                show(getString(R.string.setup_vehicle_calibration_ok));
            }

            @Override
            public void onError(int result) {
                // The error text includes the vehicle's result code.
                show(getString(R.string.setup_vehicle_calibration_err, result));
            }

            @Override
            public void onTimeout() {
                show(getString(R.string.setup_vehicle_calibration_out_time));
            }
        });
    }

    private void show(String answer) {
        // An answer that arrives after the fragment has left its activity leaves the views
        // untouched.
        if (!isAdded()) return;
        mButton.setEnabled(true);
        mStatusTv.setText(answer);
    }
}
