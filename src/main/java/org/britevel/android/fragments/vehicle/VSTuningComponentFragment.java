/*
 * Shows a page of tuning controls whose tags name flight-controller parameters. A refresh fills
 * each control from the drone's parameter set, or hides the control when that parameter is absent.
 * When the user confirms an edit, onEPLeftClick turns the control's value into one or two
 * parameters and sends them with writeModifiedParametersToDrone. Both methods tell the controls
 * apart by their position in mWDEditParaViewList, which follows the order of List_Item_Id.
 */
package org.britevel.android.fragments.vehicle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltatix.services.android.lib.drone.property.Parameter;
import com.raltatix.services.android.lib.drone.property.Parameters;

import java.util.ArrayList;
import java.util.List;

import org.britevel.android.R;
import org.britevel.android.view.WDEditParaView;

/**
 * 调参组件
 */
public class VSTuningComponentFragment extends VSBaseFragment implements WDEditParaView.OnEPClick {

    /**
     * Parameter names that onEPLeftClick addresses by index; it uses only indices 0 to 5, 12 and
     * 13, two at a time for each paired control.
     */
    private static final String[] List_Parameter_Name = {
            "ATC_RAT_RLL_P",
            "ATC_RAT_RLL_I",
            "ATC_RAT_PIT_P",
            "ATC_RAT_PIT_I",
            "PSC_ACCZ_P",
            "PSC_ACCZ_I",
            "ATC_INPUT_TC",
            "ATC_ACCEL_Y_MAX",
            "LOIT_ACC_MAX",
            "LOIT_BRK_ACCEL",
            "LOIT_BRK_DELAY",
            "ANGLE_MAX",
            "INS_GYRO_FILTER",
            "INS_ACCEL_FILTER",
            "MOT_SPIN_ARM",
            "MOT_SPIN_MIN"
    };

    /**
     * View ids in the order the controls are stored in mWDEditParaViewList; onEPLeftClick and the
     * stick-feel cap in onVSRefreshView compare by these positions, so reordering this array
     * changes which control each branch handles.
     */
    private static final int[] List_Item_Id = {
            R.id.roll_sensitivity_ep,         //横滚灵敏度
            R.id.pitch_sensitivity_ep,        //俯仰灵敏度
            R.id.climb_sensitivity_ep,        //上升与下降灵敏度
            R.id.rc_roll_pitch_feel_ep,       //摇杆反馈
            R.id.steering_sensitivity_ep,     //转向灵敏度
            R.id.loit_acc_max_ep,             //定点最大水平加速度
            R.id.loit_brk_accel_ep,           //定点制动加速度
            R.id.loit_brk_delay_ep,           //定点制动延迟
            R.id.angle_max_ep,                //最大倾斜角度
            R.id.filter_parameter_ep,         //陀螺仪与加速度计滤波
    };

    private WDEditParaView[] mWDEditParaViewList;

    private TextView mTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drawerlayout_vehicle_set_tuning_component,
                container, false);
        // Every id must resolve in the inflated layout, because each lookup result is used at once
        // to register this fragment as its click listener.
        mWDEditParaViewList = new WDEditParaView[List_Item_Id.length];

        for (int i = 0; i < mWDEditParaViewList.length; i++) {
            mWDEditParaViewList[i] = (WDEditParaView) rootView.findViewById(List_Item_Id[i]);
            mWDEditParaViewList[i].setEPClickListener(this);
        }

        mTextView = (TextView) rootView.findViewById(R.id.minimum_thrust_tip_err);

        return rootView;
    }

    @Override
    protected void onVSRefreshView(String action) {
        Parameters parameters = (Parameters) getDrone().getAttribute("com.raltatix.services.android.lib.attribute.PARAMETERS");

        // There is nothing to show before the views exist or before the drone reports a parameter
        // set; an empty parameter list also leaves the controls unchanged.
        if (mWDEditParaViewList == null || mWDEditParaViewList.length < 1 || parameters == null) {
            return;
        }

        List<Parameter> parameterList = parameters.getParameters();
        if (parameterList == null || parameterList.isEmpty()) {
            return;
        }

        for (int i = 0; i < mWDEditParaViewList.length; i++) {
            WDEditParaView wDEditParaView = mWDEditParaViewList[i];

            if (wDEditParaView == null) continue;

            // The view's tag holds the parameter name; a view with no tag is looked up under an
            // empty name.
            String names = wDEditParaView.getTag() != null ? wDEditParaView.getTag().toString() : "";
            Parameter parameter = parameters.getParameter(names);

            // A control whose parameter the drone does not report is set to GONE rather than shown
            // without a value.
            if (parameter != null) {

                // Index 3 is the stick-feel control: a reported value above 1, such as 1.5, is set
                // to 1 on the Parameter before it reaches the view.
                if (i == 3 && parameter.getValue() > 1) {//当前摇杆反馈如果固件是>1则显示1
                    parameter.setValue(1);
                }

                wDEditParaView.setParameter(parameter);

                wDEditParaView.setVisibility(View.VISIBLE);
            } else {
                wDEditParaView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onEPLeftClick(int clickType, WDEditParaView mWDEditParaView, String temp, float tempParameterValue,
                              int progress) {

        // Edits are dropped while no drone is connected.
        if (isDisconnectedDrone()) {
            return;
        }

        // A control that never received a parameter from a refresh cannot be written, so
        // showRefreshParams is called instead.
        if (mWDEditParaView == null || mWDEditParaView.getParameter() == null) {
            showRefreshParams();
            return;
        }

        List<Parameter> list = new ArrayList<>();
        if (mWDEditParaView == mWDEditParaViewList[0]) {//横滚
            list.add(new Parameter(List_Parameter_Name[0], tempParameterValue, 9));
            list.add(new Parameter(List_Parameter_Name[1], tempParameterValue * 2, 9));

        } else if (mWDEditParaView == mWDEditParaViewList[1]) {//俯仰
            list.add(new Parameter(List_Parameter_Name[2], tempParameterValue, 9));
            list.add(new Parameter(List_Parameter_Name[3], tempParameterValue, 9));

        } else if (mWDEditParaView == mWDEditParaViewList[2]) {//上升和下降
            list.add(new Parameter(List_Parameter_Name[4], tempParameterValue, 9));
            list.add(new Parameter(List_Parameter_Name[5], tempParameterValue * 2, 9));

        } else if (mWDEditParaView == mWDEditParaViewList[9]) {//陀螺仪与加速度计滤波设置
            list.add(new Parameter(List_Parameter_Name[12], tempParameterValue, 9));
            list.add(new Parameter(List_Parameter_Name[13], tempParameterValue, 9));

        } else if (mWDEditParaView == mWDEditParaViewList[3]
                || mWDEditParaView == mWDEditParaViewList[4]
                || mWDEditParaView == mWDEditParaViewList[5]
                || mWDEditParaView == mWDEditParaViewList[6]
                || mWDEditParaView == mWDEditParaViewList[7]
                || mWDEditParaView == mWDEditParaViewList[8]
                ) {
            // Single-parameter controls reuse the Parameter held by the view and replace only its
            // value before sending.
            Parameter parameter = mWDEditParaView.getParameter();
            parameter.setValue(tempParameterValue);
            list.add(parameter);
        }

        // A view that matches no branch leaves the list empty, and nothing is written.
        if (list.size() > 0) {
            writeModifiedParametersToDrone(list);
        }

    }

    @Override
    protected boolean hasMenu() {
        return true;
    }


}
