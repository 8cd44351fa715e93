/*
 * Detail editing panel for a return-to-launch item; on API connection the type spinner is set to
 * the RETURN_TO_LAUNCH entry, and getResource names its layout.
 */
package org.britevel.android.proxy.mission.item.fragments;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;

import org.britevel.android.R;

/**
 * Provides the RTL editing detail panel.
 */
public class MissionRTLFragment extends MissionDetailFragment {
    @Override
    public void onApiConnected(){
        super.onApiConnected();
        typeSpinner.setSelection(commandAdapter.getPosition(MissionItemType.RETURN_TO_LAUNCH));
    }

    @Override
    protected int getResource() {
        return R.layout.fragment_editor_detail_rtl;
    }
}
