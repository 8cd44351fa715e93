/*
 * Battery settings screen with nine editable rows, each bound through its view tag to a vehicle
 * parameter and shown only when the vehicle reports that parameter. Each redraw rebinds the rows
 * and reads BATT_MONITOR; setCapacityView then hides or shows the three capacity rows. An EventBus
 * battery-monitor notification can rerun that last step without a full redraw. Editing a row
 * writes that single parameter back through the base class.
 */
package org.britevel.android.fragments.vehicle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltatix.services.android.lib.drone.property.Parameter;
import com.raltatix.services.android.lib.drone.property.Parameters;
import com.galbedex.tower.basekit.model.NotificationBattMonitor;

import java.util.ArrayList;
import java.util.List;

import org.britevel.android.R;
import org.britevel.android.view.WDEditParaView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VSBatterySetFragment extends VSBaseFragment implements WDEditParaView.OnEPClick {

    /**
     * Filled in onCreateView in List_Item_Id order and null until then, which onVSRefreshView
     * checks before using it.
     */
    private WDEditParaView[] mWDEditParaViewList;
    private static final int[] List_Item_Id = {
            R.id.battery_voltage_forced_return_ep,
            R.id.battery_voltage_forced_land_ep,
            R.id.battery_capacity_ep,
            R.id.battery_capacity_forced_return_ep,
            R.id.battery_capacity_land_return_ep,
            R.id.battery_volt_base_ep,
            R.id.battery_volt_rec_ep,
            R.id.battery_war_low_volt_ep,
            R.id.battery_war_crt_volt_ep,
    };

    /**
     * Last known BATT_MONITOR value, taken from the parameter set or from EventBus. It starts at
     * 0, so the capacity rows follow parameter presence until a value arrives.
     */
    protected int battMonitor;
    /**
     * Set once the view exists, so EventBus events that arrive earlier cannot touch rows that are
     * not built yet.
     */
    private boolean isInit;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawerlayout_vehicle_set_battery_set, parent, false);
        mWDEditParaViewList = new WDEditParaView[List_Item_Id.length];
        for (int i = 0; i < List_Item_Id.length; i++) {
            mWDEditParaViewList[i] = (WDEditParaView) view.findViewById(List_Item_Id[i]);
            mWDEditParaViewList[i].setEPClickListener(this);
            // Every row starts hidden until a redraw finds its parameter.
            mWDEditParaViewList[i].setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registered in onCreate and unregistered in onDestroy, which keeps the subscription tied
        // to the fragment's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isInit = true;
    }

    @Override
    protected void onVSRefreshView(final String event) {
        Parameters parameters = this.getDrone().getAttribute("com.raltatix.services.android.lib.attribute.PARAMETERS");
        if (mWDEditParaViewList != null && mWDEditParaViewList.length >= 1 && parameters != null) {
            List<Parameter> mParameterInfoList = parameters.getParameters();
            if (mParameterInfoList != null && !mParameterInfoList.isEmpty()) {
                for (WDEditParaView view : mWDEditParaViewList) {
                    if (view == null) continue;
                    // The row's tag holds a parameter name; the row is bound and shown only when
                    // the cached set has that name.
                    String tag = view.getTag() != null ? view.getTag().toString() : "";
                    Parameter parameter = parameters.getParameter(tag);
                    if (parameter != null) {
                        view.setParameter(parameter);
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
                Parameter parameter = parameters.getParameter("BATT_MONITOR");
                if (parameter != null) {
                    // The cast truncates, so a value of 3.0 becomes 3.
                    battMonitor = (int)parameter.getValue();
                }
                // Runs after the loop so that the capacity rule overrides the visibility the loop
                // has just set.
                setCapacityView();
            }
        }
    }

    private void setCapacityView() {
        // BATT_MONITOR 3 hides the three capacity views, and any other value shows those whose
        // parameter the vehicle has.
        if (battMonitor == 3) {
            // Only the three capacity ids change here; every other row keeps the visibility the
            // redraw gave it.
            for (WDEditParaView view : mWDEditParaViewList) {
                switch (view.getId()) {
                    case R.id.battery_capacity_ep:
                    case R.id.battery_capacity_forced_return_ep:
                    case R.id.battery_capacity_land_return_ep:
                        view.setVisibility(View.GONE);
                        break;
                }
            }
        } else {
            for (WDEditParaView view : mWDEditParaViewList) {
                switch (view.getId()) {
                    case R.id.battery_capacity_ep:
                    case R.id.battery_capacity_forced_return_ep:
                    case R.id.battery_capacity_land_return_ep:
                        // Uses the parameter bound to the row, so a capacity row that was never
                        // bound stays hidden.
                        view.setVisibility(view.getParameter() != null ? View.VISIBLE : View.GONE);
                        break;
                }
            }
        }
    }

    @Override
    public void onEPLeftClick(int id, WDEditParaView paraView, String value, float last, int type) {
        // Checks run in order: connection first, then a bound parameter, then the write.
        if (isDisconnectedDrone()) return;
        if (paraView != null) {
            if(paraView.getParameter() == null) {
                showRefreshParams();
                return;
            }
            Parameter parameter = paraView.getParameter();
            // Changes the bound Parameter object in place to the entered value before sending it
            // as a one-item list.
            parameter.setValue(last);
            List<Parameter> modifiedParams = new ArrayList<>();
            modifiedParams.add(parameter);
            writeModifiedParametersToDrone(modifiedParams);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NotificationBattMonitor notify) {
        // Ignored before the view is created, because setCapacityView walks the row array.
        if (!isInit) return;
        battMonitor = notify.getBattMonitor();
        setCapacityView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean hasMenu() {
        return true;
    }
}
