/*
 * Shows four rangefinder parameter rows and writes an edited value back to the vehicle. On each
 * refresh from the base class, every row is bound to the parameter named by its tag and shown only
 * when the vehicle has that parameter. A value confirmed in a row is set on that Parameter and
 * sent alone.
 */
package org.britevel.android.fragments.vehicle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltatix.services.android.lib.drone.property.Parameter;
import com.raltatix.services.android.lib.drone.property.Parameters;

import java.util.ArrayList;
import java.util.List;

import org.britevel.android.R;
import org.britevel.android.view.WDEditParaView;

/**
 * Rangefinder (laser) settings. Each row's tag names its RNGFND parameter; a row stays hidden
 * while the vehicle lacks that parameter.
 */
public class VSLaserSetFragment extends VSBaseFragment implements WDEditParaView.OnEPClick {

    /**
     * Row order; mWDEditParaViewList holds the views in the same order.
     */
    private static final int[] List_Item_Id = {R.id.laser_type_ep, R.id.laser_min_ep, R.id.laser_max_ep, R.id.laser_orient_ep};

    private WDEditParaView[] mWDEditParaViewList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawerlayout_vehicle_set_laser, parent, false);
        mWDEditParaViewList = new WDEditParaView[List_Item_Id.length];
        for (int i = 0; i < List_Item_Id.length; i++) {
            mWDEditParaViewList[i] = view.findViewById(List_Item_Id[i]);
            mWDEditParaViewList[i].setEPClickListener(this);
            // Rows start hidden, so none shows before the parameters are read.
            mWDEditParaViewList[i].setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    protected void onVSRefreshView(String event) {
        Parameters parameters = getDrone().getAttribute("com.raltatix.services.android.lib.attribute.PARAMETERS");
        // Without loaded parameters, the rows keep their current state.
        if (mWDEditParaViewList == null || parameters == null) return;
        for (WDEditParaView view : mWDEditParaViewList) {
            Parameter parameter = parameters.getParameter(view.getTag() != null ? view.getTag().toString() : "");
            view.setParameter(parameter);
            view.setVisibility(parameter != null ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onEPLeftClick(int id, WDEditParaView paraView, String value, float data, int index) {
        if (isDisconnectedDrone()) return;
        // A row without a parameter asks for a parameter reload instead of writing.
        if (paraView == null || paraView.getParameter() == null) {
            showRefreshParams();
            return;
        }
        Parameter parameter = paraView.getParameter();
        // data is the edit view's value; only this one parameter goes into the write list.
        parameter.setValue(data);
        List<Parameter> modifiedParams = new ArrayList<>();
        modifiedParams.add(parameter);
        writeModifiedParametersToDrone(modifiedParams);
    }

    @Override
    protected boolean hasMenu() {
        return true;
    }
}
