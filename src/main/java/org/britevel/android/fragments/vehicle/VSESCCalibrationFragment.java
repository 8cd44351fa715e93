/*
 * ESC calibration screen with a single button. Pressing it writes ESC_CALIBRATION = 3 and disables
 * the button, and the disabled button then marks a request in flight. The next redraw that finds
 * the parameter while the button is disabled reports the outcome, showing a dialog if the value
 * reads 3 and an error toast otherwise, and re-enables the button. A five-second timer re-enables
 * the button with a timeout toast if no redraw has confirmed the value.
 */
package org.britevel.android.fragments.vehicle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.raltatix.android.client.apis.VehicleApi;
import com.raltatix.services.android.lib.drone.property.Parameter;
import com.raltatix.services.android.lib.drone.property.Parameters;

import java.util.ArrayList;
import java.util.List;

import org.britevel.android.R;
import org.britevel.android.dialogs.BaseDialogFragment;
import org.britevel.android.dialogs.SupportYesNoDialog;

public class VSESCCalibrationFragment extends VSBaseFragment implements View.OnClickListener, BaseDialogFragment.DialogFragmentListener {

    private Button mButton;

    /**
     * Last ESC_CALIBRATION value read from the cache; it stays null until a redraw with a
     * non-empty set finds it, and onClick refuses to write until then.
     */
    private Parameter mParameter;
    private final static int Parameter_Value = 3;
    private final static int Parameter_Type = 2;
    private final static String Parameter_Name = "ESC_CALIBRATION";

    private final static String ESC_CALIBRATION_DIALOG_TAG = "ESC_Calibration_Dialog_TAG";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawerlayout_vehicle_set_esc_calibration, parent, false);
        mButton = (Button) view.findViewById(R.id.buttonStep);
        mButton.setOnClickListener(this);
        return view;
    }

    @Override
    protected void onVSRefreshView(final String event) {
        Parameters parameters = this.getDrone().getAttribute("com.raltatix.services.android.lib.attribute.PARAMETERS");
        if (parameters == null) return;
        List<Parameter> mParameterInfoList = parameters.getParameters();
        if (mParameterInfoList != null && !mParameterInfoList.isEmpty()) {
            mParameter = parameters.getParameter(Parameter_Name);
            // The button is disabled only between a press and its result, so a redraw while it is
            // enabled changes nothing.
            if (!mButton.isEnabled() && mParameter != null) {
                if(((int) mParameter.getValue()) == Parameter_Value) {
                    SupportYesNoDialog.newInstanceAndShowTransparent(getChildFragmentManager(),
                            ESC_CALIBRATION_DIALOG_TAG,
                            context.getString(R.string.setup_vehicle_esc_calibration_title),
                            context.getString(R.string.setup_vehicle_esc_calibration_log_ok),
                            true, false, null);
                } else {
                    showToast(R.string.setup_vehicle_esc_calibration_log_err);
                }
                mButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (isDisconnectedDrone()) return;
        if (mParameter == null) {
            showRefreshParams();
            return;
        }
        if (!mButton.isEnabled()) {
            showToast(R.string.setup_vehicle_sensor_calibration_level_ongoing);
            return;
        }
        mButton.setEnabled(false);
        List<Parameter> modifiedParams = new ArrayList<>();
        // Built from the constants rather than from mParameter, so the cached value is not changed
        // here; a later redraw reads the vehicle's reply.
        modifiedParams.add(new Parameter(Parameter_Name, Parameter_Value, Parameter_Type));
        VehicleApi.getApi(getDrone()).writeParameters(new Parameters(modifiedParams));
        mButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 5000 ms after the press. If a redraw has already re-enabled the button,
                // nothing happens. If the button is still disabled and the cached value is still
                // not 3, or the parameter is gone, it times out. If the button is still disabled
                // but the value reads 3, it stays disabled until the next redraw handles it.
                if (mParameter == null || (!mButton.isEnabled() && ((int) mParameter.getValue()) != Parameter_Value)) {
                    mButton.setEnabled(true);
                    showToast(R.string.setup_vehicle_esc_calibration_log_out_time);
                }
            }
        }, 5000);
    }

    @Override
    protected boolean hasMenu() {
        return true;
    }

    /**
     * Both answers are ignored; the dialog only informs.
     */
    @Override
    public void onDialogYes(String dialogTag, Object data, int requestCode) {
    }

    @Override
    public void onDialogNo(String dialogTag, boolean isMovingTop) {
    }
}
