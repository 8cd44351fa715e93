/*
 * Packs a single return-to-launch mission item with no position. ReturnDeliveryImpl appends the
 * same item after its delivery steps.
 */
package org.britevel.services.android.impl.core.mission.command;

import com.MAVLink.common.msg_mission_item;
import com.MAVLink.enums.MAV_CMD;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;

import java.util.Collections;
import java.util.List;

/**
 * MAV_CMD_NAV_RETURN_TO_LAUNCH (20).
 */
public class ReturnToLaunchImpl extends MissionItemImpl {

    public ReturnToLaunchImpl(MissionImpl mission) {
        super(mission);
    }

    @Override
    public List<msg_mission_item> packMissionItem() {
        // No location or param is set, so every field beyond command, frame and the factory's
        // fixed values stays 0.
        return Collections.singletonList(newMissionItem(MAV_CMD.MAV_CMD_NAV_RETURN_TO_LAUNCH, MAV_FRAME_MISSION));
    }
}
