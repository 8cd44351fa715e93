/*
 * Packs a distance-based camera trigger as a single mission item with no position. param1 carries
 * the spacing given at construction.
 */
package org.britevel.services.android.impl.core.mission.command;

import com.MAVLink.common.msg_mission_item;
import com.MAVLink.enums.MAV_CMD;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;

import java.util.Collections;
import java.util.List;

/**
 * MAV_CMD_DO_SET_CAM_TRIGG_DIST (206): param1 the distance between pictures in meters, 0 to stop.
 */
public class CameraTriggerImpl extends MissionItemImpl {

    private final double triggerDistance;

    public CameraTriggerImpl(MissionImpl mission, double triggerDistance) {
        super(mission);
        this.triggerDistance = triggerDistance;
    }

    @Override
    public List<msg_mission_item> packMissionItem() {
        final msg_mission_item item = newMissionItem(MAV_CMD.MAV_CMD_DO_SET_CAM_TRIGG_DIST, MAV_FRAME_MISSION);
        // The double is narrowed to float, the type of every MAVLink param field.
        item.param1 = (float) triggerDistance;
        // The list is immutable; MissionImpl only reads it through addAll.
        return Collections.singletonList(item);
    }
}
