/*
 * Detail editing panel for a Land mission item; on API connection it shows LAND in the type
 * spinner.
 */
package org.britevel.android.proxy.mission.item.fragments;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;

import org.britevel.android.R;

/**
 * Provides the Land editing detail panel.
 */
public class MissionLandFragment extends MissionDetailFragment {

    @Override
    public void onApiConnected(){
        super.onApiConnected();

        // Without the adapter no spinner position can be looked up, so the selection is skipped.
        if(commandAdapter == null)
            return;

        typeSpinner.setSelection(commandAdapter.getPosition(MissionItemType.LAND));
    }

    @Override
    protected int getResource() {
        return R.layout.fragment_editor_detail_land;
    }

}
