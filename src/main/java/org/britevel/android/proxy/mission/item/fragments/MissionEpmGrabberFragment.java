/*
 * Detail editing panel for an EPM gripper mission item, tied to its own layout resource.
 */
package org.britevel.android.proxy.mission.item.fragments;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;

import org.britevel.android.R;

/**
 * Provides the EPM grabber editing detail panel.
 */
public class MissionEpmGrabberFragment extends MissionDetailFragment {

    @Override
    public void onApiConnected(){
        super.onApiConnected();
        // Runs after the base setup, then points the type spinner at the EPM_GRIPPER entry.
        typeSpinner.setSelection(commandAdapter.getPosition(MissionItemType.EPM_GRIPPER));
    }

    @Override
    protected int getResource() {
        return R.layout.fragment_editor_detail_epm_grabber;
    }
}
