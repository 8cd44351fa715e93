/*
 * Geofence settings screen with two editable rows bound through their view tags to vehicle
 * parameters, plus a checkbox that mirrors FENCE_ENABLE. Each redraw binds the rows, hides those
 * whose parameter is missing and sets the checkbox from the parameter's display value. Toggling
 * the checkbox or editing a row writes one parameter back through the base class.
 */
package org.britevel.android.fragments.vehicle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.raltatix.services.android.lib.drone.property.Parameter;
import com.raltatix.services.android.lib.drone.property.Parameters;

import java.util.ArrayList;
import java.util.List;

import org.britevel.android.R;
import org.britevel.android.view.WDEditParaView;

public class VSFenceSetFragment extends VSBaseFragment implements WDEditParaView.OnEPClick {
    private WDEditParaView[] mWDEditParaViewList;
    private CheckBox fenceEnable;
    private final String FENCE_ENABLE_KEY = "FENCE_ENABLE";
    /**
     * The order of these ids sets the row order; each row's layout tag names its parameter.
     */
    private static final int[] List_Item_Id = {

            R.id.para_set_max_height,
            R.id.para_set_max_radius
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawerlayout_vehicle_set_fence, parent, false);
        mWDEditParaViewList = new WDEditParaView[List_Item_Id.length];
        for (int i = 0; i < List_Item_Id.length; i++) {
            mWDEditParaViewList[i] = (WDEditParaView) view.findViewById(List_Item_Id[i]);
            mWDEditParaViewList[i].setEPClickListener(this);
        }
        fenceEnable = (CheckBox) view.findViewById(R.id.cb_fenceEnable);
        // Android calls this listener for user taps and also when setChecked in onVSRefreshView
        // changes the state, so a redraw that flips the box also sends FENCE_ENABLE with the value
        // just read.
        fenceEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Parameters parameters = getDrone().getAttribute("com.raltatix.services.android.lib.attribute.PARAMETERS");
                Parameter parameter = parameters.getParameter(FENCE_ENABLE_KEY);
                // With no FENCE_ENABLE in the cache nothing is written, and the box stays as
                // toggled.
                if (parameter == null) return;
                // Checked maps to 1 and unchecked to 0, set on the cached Parameter object in
                // place.
                if(b) {
                    parameter.setValue(1);
                } else {
                    parameter.setValue(0);
                }
                List<Parameter> modifiedParams = new ArrayList<>();
                modifiedParams.add(parameter);
                writeModifiedParametersToDrone(modifiedParams);
            }
        });
        return view;
    }

    @Override
    protected void onVSRefreshView(final String event) {
        Parameters parameters = this.getDrone().getAttribute("com.raltatix.services.android.lib.attribute.PARAMETERS");
        if (mWDEditParaViewList != null && mWDEditParaViewList.length >= 1 && parameters != null) {
            List<Parameter> mParameterInfoList = parameters.getParameters();
            if (mParameterInfoList != null && !mParameterInfoList.isEmpty()) {
                for (WDEditParaView view : mWDEditParaViewList) {
                    if (view == null) continue;
                    String tag = view.getTag() != null ? view.getTag().toString() : "";
                    Parameter parameter = parameters.getParameter(tag);
                    if (parameter != null) {
                        view.setParameter(parameter);
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
                Parameter parameter = parameters.getParameter(FENCE_ENABLE_KEY);
                if (parameter != null) {
                    // The display text is compared as a string, so only exactly "0" or "1" moves
                    // the box; any other text, such as "1.0", leaves it as it was.
                    String value = parameter.getDisplayValue();
                    switch (value) {
                        case "0" :
                            fenceEnable.setChecked(false);
                            break;
                        case "1" :
                            fenceEnable.setChecked(true);
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onEPLeftClick(int id, WDEditParaView paraView, String value, float last, int type) {
        // Same order as the battery screen: connection check, then a bound parameter, then the
        // write.
        if (isDisconnectedDrone()) return;

        if (paraView != null) {
            if(paraView.getParameter() == null){
                showRefreshParams();
                return;
            }
            Parameter parameter = paraView.getParameter();
            // The entered value replaces the bound parameter's value in place before the one-item
            // list is written.
            parameter.setValue(last);
            List<Parameter> modifiedParams = new ArrayList<>();
            modifiedParams.add(parameter);
            writeModifiedParametersToDrone(modifiedParams);
        }
    }

    @Override
    protected boolean hasMenu() {
        return true;
    }
}
