/*
 * Settings page for RTK antenna setup. A two-column grid of angle options is bound to
 * GPS_FIX_ANGLE, and an edit-parameter view shows whichever parameter its tag names.
 * onVSRefreshView reads the drone's parameter set to mark the current angle and fill the edit
 * view. A grid tap writes GPS_FIX_ANGLE. The edit view's left click writes its own parameter, then
 * writes it again together with nine GPS, compass and serial parameters chosen by the new value.
 * If a send fails, stopProgress clears the edit view.
 */
package org.britevel.android.fragments.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.raltatix.services.android.lib.drone.property.Parameter;
import com.raltatix.services.android.lib.drone.property.Parameters;
import com.galbedex.tower.basekit.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.britevel.android.R;
import org.britevel.android.model.HeadOrientationInfo;
import org.britevel.android.ui.adapter.VSHeadOrientationAdapter;
import org.britevel.android.view.WDEditParaView;

public class VSAntennaSetFragment extends VSBaseFragment implements OnItemClickListener, WDEditParaView.OnEPClick {
    private VSHeadOrientationAdapter mHeadOrientationAdapter;
    /**
     * Last GPS_FIX_ANGLE read from the drone. It is kept so a newly created view can mark the
     * selection before the next refresh.
     */
    private Parameter mRTKInstallParameter;

    private WDEditParaView mDualRtkConfigWDEditParaView;
    /**
     * Paired by index with both value arrays. All three arrays hold nine entries, so the loop
     * reads name i with value i.
     */
    private static final String[] List_Parameter_Name = {"EK3_MAG_CAL","EK3_ALT_SOURCE","GPS_AC_GPS","GPS_AUTO_CONFIG","GPS_AUTO_SWITCH","GPS_TYPE","COMPASS_USE","SERIAL2_BAUD","SERIAL2_PROTOCOL"};
    /**
     * Single RTK values in name order; for example, index 5 sets GPS_TYPE to 2 and index 6 sets
     * COMPASS_USE to 1.
     */
    private static final double[] List_Parameter_Value_RTK = {3,0,0,1,1,2,1,115,5};
    /**
     * Dual RTK values; for example, GPS_TYPE becomes 15 and COMPASS_USE becomes 0.
     */
    private static final double[] List_Parameter_Value_DUAL_RTK = {5,2,0,0,0,15,0,115,5};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_drawerlayout_vehicle_antenna_set, container, false);
        TextView mCurrent_tv = root.findViewById(R.id.antenna_set_current_tv);
        // A new adapter is bound to each new view. The click listeners below are attached again
        // on every call.
        mHeadOrientationAdapter = VSHeadOrientationAdapter.newInstanceRTK(mCurrent_tv);
        if (mRTKInstallParameter != null) {
            mHeadOrientationAdapter.setCurrentPosition(mRTKInstallParameter);
        }
        RecyclerView antennaSetRV = root.findViewById(R.id.setup_vehicle_antenna_set_RecyclerView);
        antennaSetRV.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        antennaSetRV.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));
        antennaSetRV.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        antennaSetRV.setAdapter(mHeadOrientationAdapter);
        mHeadOrientationAdapter.setOnItemClickListener(this);
        mDualRtkConfigWDEditParaView = root.findViewById(R.id.setup_vehicle_antenna_set_dual_rtk_config_ep);
        mDualRtkConfigWDEditParaView.setEPClickListener(this);
        // The edit view starts with no parameter until a refresh supplies one.
        mDualRtkConfigWDEditParaView.setParameter(null);
        return root;
    }

    @Override
    protected void onVSRefreshView(String action, Intent intent) {
        Parameters parameters = (Parameters) getDrone().getAttribute("com.raltatix.services.android.lib.attribute.PARAMETERS");
        List<Parameter> list = parameters.getParameters();
        // A null or empty parameter list leaves the current display untouched.
        if (list == null || list.isEmpty()) return;

        mRTKInstallParameter = parameters.getParameter("GPS_FIX_ANGLE");
        if (mRTKInstallParameter != null) {
            mHeadOrientationAdapter.setCurrentPosition(mRTKInstallParameter);
            mHeadOrientationAdapter.notifyDataSetChanged();
        }
        if(mDualRtkConfigWDEditParaView != null){
            // The view's tag names the parameter it edits. With no tag, the empty string is looked
            // up.
            String rtkParamTag = mDualRtkConfigWDEditParaView.getTag()!=null?mDualRtkConfigWDEditParaView.getTag().toString():"";
            Parameter para = parameters.getParameter(rtkParamTag);
            mDualRtkConfigWDEditParaView.setParameter(para);
        }
    }

    @Override
    protected void stopProgress(boolean success) {
        super.stopProgress(success);
        if(!success){//发送失败还原界面显示
            mDualRtkConfigWDEditParaView.setParameter(null);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (isDisconnectedDrone()) return;
        HeadOrientationInfo headOrientationInfo = mHeadOrientationAdapter.getCurrentData(position);
        List<Parameter> newList = new ArrayList<>();
        // The tapped grid position is mapped through the adapter to its angle value.
        newList.add(new Parameter("GPS_FIX_ANGLE", headOrientationInfo.getValue(), 4));
        writeModifiedParametersToDrone(newList);
    }

    @Override
    public void onEPLeftClick(int viewParaPrecision, WDEditParaView mEdit, String mNewValueStr, float mNewValue, int operation) {
        if (isDisconnectedDrone()) return;
        if(mEdit!=null) {
            if (TextUtils.isEmpty(mEdit.getTag().toString())) return;
            List<Parameter> newList = new ArrayList<>();
            // The edited parameter is written alone first.
            newList.add(new Parameter(mEdit.getTag().toString(), mNewValue, 2));
            writeModifiedParametersToDrone(newList);
            // 0 selects the single RTK parameter set, anything else the dual RTK set
            double[] mList = (mNewValue==0) ? List_Parameter_Value_RTK : List_Parameter_Value_DUAL_RTK;
            // Appends to the same list that already holds the edited parameter, so the second
            // write sends ten entries.
            for(int i=0;i<mList.length;i++){
                newList.add(new Parameter(List_Parameter_Name[i], mList[i], 2));
            }
            if (newList.size() > 0) {
                LogUtils.INSTANCE.test("writeModifiedParametersToDrone="+newList);
                writeModifiedParametersToDrone(newList);
            }
        }
    }

    @Override
    protected int getMenuStyle() {
        return 1;
    }
}
