/*
 * Lets the user pick the vehicle frame class from the grid and keeps it in step with the drone's
 * FRAME_CLASS and FRAME_TYPE parameters. onCreateView builds a new adapter on each inflation.
 * onVSRefreshView reads both parameters and moves the highlight. onItemClick changes both
 * parameters and sends them together. The two Parameter fields are shared between refresh and
 * click, so a click before a successful refresh only prompts for a parameter refresh.
 */
package org.britevel.android.fragments.vehicle;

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

import java.util.ArrayList;
import java.util.List;

import org.britevel.android.R;

/**
 * 机架选择
 */
public class VSFrameClassFragment extends VSBaseFragment implements OnItemClickListener {
    /**
     * Names looked up in the drone's parameter set.
     */
    private static final String Parameter_Name_Frame_Class = "FRAME_CLASS";
    private static final String Parameter_Name_Frame_Type = "FRAME_TYPE";
    private VSFrameClassAdapter mFrameClassAdapter;
    private Parameter mFrameClassParameter;
    private Parameter mFrameTypeParameter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawerlayout_vehicle_set_frame_class, viewGroup, false);
        RecyclerView mRecyclerView = view.findViewById(R.id.setup_vehicle_set_frame_class_RecyclerView);
        TextView mTextView = view.findViewById(R.id.frame_class_current_tv);
        mFrameClassAdapter = VSFrameClassAdapter.newInstance(mTextView);
        // Parameters fetched before the view was recreated restore the highlight straight away,
        // without waiting for the next refresh.
        if (mFrameClassParameter != null) {
            mFrameClassAdapter.setCurrentPosition(mFrameClassParameter);
        }
        (mRecyclerView).setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        (mRecyclerView).setAdapter(mFrameClassAdapter);
        // The listener is attached on every inflation, together with the new adapter.
        mFrameClassAdapter.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected void onVSRefreshView(String eventName) {
        Parameters parameters = getDrone().getAttribute("com.raltatix.services.android.lib.attribute.PARAMETERS");
        // Before onCreateView there is no adapter to update.
        if (mFrameClassAdapter == null) {
            return;
        }
        List<Parameter> mParameterList = parameters.getParameters();
        if (mParameterList == null || mParameterList.isEmpty()) {
            return;
        }
        // Either lookup can yield null. setCurrentPosition ignores null, and onItemClick checks
        // for it.
        mFrameClassParameter = parameters.getParameter(Parameter_Name_Frame_Class);
        mFrameTypeParameter = parameters.getParameter(Parameter_Name_Frame_Type);//FRAME_TYPE
        mFrameClassAdapter.setCurrentPosition(mFrameClassParameter);
        // A full rebind is needed so convert repaints both the old and the new selected rows and
        // updates the header.
        mFrameClassAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean hasMenu() {
        return true;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (isDisconnectedDrone()) {
            return;
        }
        // Every write sends both parameters, so both must have been loaded by a refresh.
        if (mFrameClassParameter == null || mFrameTypeParameter == null) {
            showRefreshParams();
            return;
        }
        // An out-of-range position yields the placeholder entry with value 0.
        VSFrameClassAdapter.DataBean dataBean = mFrameClassAdapter.getCurrentData(position);
        mFrameClassParameter.setValue(dataBean.getValue());

        // The entry with value 5 (Y6) sets FRAME_TYPE to 10, and any other choice sets it to 1.
        if (dataBean.getValue() == 5) {
            mFrameTypeParameter.setValue(10d);
        } else {
            mFrameTypeParameter.setValue(1d);
        }

        // The same Parameter objects that were changed above are sent. This method does not move
        // the highlight itself.
        List<Parameter> mParameterList = new ArrayList<>();
        mParameterList.add(mFrameClassParameter);
        mParameterList.add(mFrameTypeParameter);
        writeModifiedParametersToDrone(mParameterList);
    }
}
