/*
 * Head orientation page in which the options are pages of a view pager instead of a grid. Each
 * refresh reads AHRS_ORIENTATION and moves the pager to the matching page. The step button writes
 * the current page's value as AHRS_ORIENTATION. On rover or boat firmware, a tip dialog follows a
 * send that was accepted. The button stays disabled until onApiConnected finds the drone
 * connected.
 */
package org.britevel.android.fragments.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.raltatix.services.android.lib.drone.property.Parameter;
import com.raltatix.services.android.lib.drone.property.Parameters;
import com.galbedex.tower.basekit.utils.common.CacheHelper;
import com.galbedex.tower.basekit.utils.common.ToastShow;

import java.util.ArrayList;
import java.util.List;

import org.britevel.android.R;
import org.britevel.android.dialogs.SupportYesNoDialog;
import org.britevel.android.helpers.ViewpagerHelper;
import org.britevel.android.model.HeadOrientationInfo;
import org.britevel.android.ui.adapter.VSHeadOrientationAdapter;

public class VSHeadOrientationBigFragment extends VSBaseFragment implements View.OnClickListener {
    /**
     * Created only once, in the first onCreateView, so it keeps the text view of the first
     * inflated layout.
     */
    private VSHeadOrientationAdapter mHeadOrientationAdapter;
    private Parameter mHeadOrientationParameter;

    /**
     * Lives as long as the fragment and is released in onDestroy.
     */
    private final ViewpagerHelper viewpagerHelper = new ViewpagerHelper();
    private Button btnStep;

    private static final String HEAD_ORIENTATION_CALIBRATION_DIALOG_TAG ="Head_Orientation_Calibration_Dialog_TAG";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_drawerlayout_vehicle_set_head_orientation_big, container, false);
        if (mHeadOrientationAdapter == null) {
            TextView mCurrent_tv = root.findViewById(R.id.head_orientation_current_tv);
            mHeadOrientationAdapter = VSHeadOrientationAdapter.newInstance(mCurrent_tv, true);
        }
        // The pager is built from the adapter and its item count.
        viewpagerHelper.initView(root).initData(mHeadOrientationAdapter,mHeadOrientationAdapter.getItemCount());
        btnStep = root.findViewById(R.id.buttonStep);
        btnStep.setEnabled(false);
        btnStep.setOnClickListener(this);
        return root;
    }

    @Override
    public void onApiConnected() {
        super.onApiConnected();
        // Button state is decided only at API connection time, from the drone's connection state
        // then.
        if(getDrone().isConnected()){
            btnStep.setEnabled(true);
        }else{
            btnStep.setEnabled(false);
        }
    }

    @Override
    protected void onVSRefreshView(String action, Intent intent) {
        Parameters parameters = (Parameters) getDrone().getAttribute("com.raltatix.services.android.lib.attribute.PARAMETERS");
        List<Parameter> list = parameters.getParameters();
        // A null or empty parameter list leaves the pager where it is.
        if(list == null || list.isEmpty()) return;

        mHeadOrientationParameter = parameters.getParameter("AHRS_ORIENTATION");
        if (mHeadOrientationParameter != null) {
            // setCurrentPosition returns the adapter index matching the parameter value, which is
            // used to scroll the pager.
            int itemposition = mHeadOrientationAdapter.setCurrentPosition(mHeadOrientationParameter);
            viewpagerHelper.setCurrentItem(itemposition);
            mHeadOrientationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewpagerHelper.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (isDisconnectedDrone()) return;
        int itemposition = viewpagerHelper.getCurrentItem();
        // A negative index means no page is current; a failure toast is shown and nothing is
        // written.
        if(itemposition<0){
            ToastShow.INSTANCE.showLongMsg(R.string.message_tip_operation_failed);
            return;
        }
        HeadOrientationInfo headOrientationInfo = mHeadOrientationAdapter.getCurrentData(itemposition);
        List<Parameter> newList = new ArrayList<>();
        newList.add(new Parameter("AHRS_ORIENTATION", headOrientationInfo.getValue(), 2));

        // The result tells whether the write went out, and the dialog is shown only then.
        boolean isSend = writeModifiedParametersToDrone(newList);
        if(isSend){
            if(CacheHelper.INSTANCE.getAppConfig().isRoverOrBoatFirmware) {
                // The title is the orientation label with both ASCII and full-width colons
                // removed.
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
