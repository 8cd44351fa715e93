/*
 * Detail editor for a RESET_ROI mission item. It supplies its layout and, once the API connects,
 * points the type spinner at the adapter's RESET_ROI entry.
 */
package org.britevel.android.proxy.mission.item.fragments

import com.raltatix.services.android.lib.drone.mission.MissionItemType
import org.britevel.android.R

class MissionResetROIFragment : MissionDetailFragment() {

    override fun getResource(): Int {
        return R.layout.fragment_editor_detail_reset_roi
    }

    override fun onApiConnected() {
        super.onApiConnected()
        typeSpinner.setSelection(commandAdapter.getPosition(MissionItemType.RESET_ROI))
    }
}
