/*
 * Grid version of the head orientation setting. A two-column list of options is highlighted from
 * AHRS_ORIENTATION on each refresh. Tapping an option writes its value at once. On rover or boat
 * firmware, a tip dialog follows a write that was sent.
 */
package org.britevel.android.fragments.vehicle;

import android.content.Intent;
import android.os.Bundle;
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
import com.galbedex.tower.basekit.utils.common.CacheHelper;

import java.util.ArrayList;
import java.util.List;

import org.britevel.android.R;
import org.britevel.android.dialogs.SupportYesNoDialog;
import org.britevel.android.model.HeadOrientationInfo;
import org.britevel.android.ui.adapter.VSHeadOrientationAdapter;

/**
 * 启动方向
 */
public class VSHeadOrientationFragment extends VSBaseFragment implements OnItemClickListener {
    private VSHeadOrientationAdapter mHeadOrientationAdapter;
    /**
     * Last AHRS_ORIENTATION read. It lets a freshly built adapter show the selection before the
     * next refresh.
     */
    private Parameter mHeadOrientationParameter;

    /**
     * Fragment tag under which the tip dialog is added to the child fragment manager.
     */
    private static final String HEAD_ORIENTATION_CALIBRATION_DIALOG_TAG ="Head_Orientation_Calibration_Dialog_TAG";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_drawerlayout_vehicle_set_head_orientation, container, false);
        // A new adapter and grid are built for each new view, together with the item click listener.
        TextView mCurrent_tv = root.findViewById(R.id.head_orientation_current_tv);
        mHeadOrientationAdapter = VSHeadOrientationAdapter.newInstance(mCurrent_tv,false);
        if (mHeadOrientationParameter != null) {
            mHeadOrientationAdapter.setCurrentPosition(mHeadOrientationParameter);
        }
        RecyclerView head_orientationRV = root.findViewById(R.id.setup_vehicle_set_head_orientation_RecyclerView);
        // Two columns, with dividers drawn in both directions.
        head_orientationRV.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        head_orientationRV.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));
        head_orientationRV.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        head_orientationRV.setAdapter(mHeadOrientationAdapter);
        mHeadOrientationAdapter.setOnItemClickListener(this);
        return root;
    }

    @Override
    protected void onVSRefreshView(String action, Intent intent) {
        Parameters parameters = (Parameters) getDrone().getAttribute("com.raltatix.services.android.lib.attribute.PARAMETERS");
        List<Parameter> list = parameters.getParameters();
        // A null or empty parameter list keeps the previous highlight.
        if (list == null || list.isEmpty()) return;

        mHeadOrientationParameter = parameters.getParameter("AHRS_ORIENTATION");
        if (mHeadOrientationParameter != null) {
            mHeadOrientationAdapter.setCurrentPosition(mHeadOrientationParameter);
            // Redraws the grid so the new highlight appears.
            mHeadOrientationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Taps are ignored while the drone is disconnected.
        if (isDisconnectedDrone()) return;
        // The tapped grid position is mapped through the adapter to its orientation value.
        HeadOrientationInfo headOrientationInfo = mHeadOrientationAdapter.getCurrentData(position);
        List<Parameter> newList = new ArrayList<>();
        newList.add(new Parameter("AHRS_ORIENTATION", headOrientationInfo.getValue(), 2));
        // The tip dialog depends on this result, so a write that was not sent shows nothing.
        boolean isSend = writeModifiedParametersToDrone(newList);
        if(isSend){
            if(CacheHelper.INSTANCE.getAppConfig().isRoverOrBoatFirmware) {
                SupportYesNoDialog.newInstanceAndShowTransparent(getChildFragmentManager(),
                        HEAD_ORIENTATION_CALIBRATION_DIALOG_TAG,
                        context.getString(R.string.setup_vehicle_set_head_orientation).replace(":","").replace("：",""),
                        context.getString(R.string.setup_vehicle_set_head_orientation_successful_tip),
                        false,false,null);
            }
        }
    }

    @Override
    protected int getMenuStyle() {
        return 1;
    }
}
