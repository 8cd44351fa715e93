/*
 * Clears the camera's point of interest with a single mission item. StructureScannerImpl ends its
 * scan with the same item.
 */
package org.britevel.services.android.impl.core.mission.command;

import com.MAVLink.common.msg_mission_item;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;

import java.util.Collections;
import java.util.List;

/**
 * MAV_CMD_DO_SET_ROI (201) with no location: stop pointing at a region of interest.
 */
public class ResetROIImpl extends MissionItemImpl {

    public ResetROIImpl(MissionImpl mission) {
        super(mission);
    }

    @Override
    public List<msg_mission_item> packMissionItem() {
        // The frame-only factory leaves x, y, z and every param at 0, so the item carries no
        // location.
        return Collections.singletonList(newMissionItem(201, MAV_FRAME_MISSION));
    }
}
