/*
 * Packs a speed change as one mission item with no position. The speed given at construction goes
 * into param2, while the speed type and throttle fields are fixed.
 */
package org.britevel.services.android.impl.core.mission.command;

import com.MAVLink.common.msg_mission_item;
import com.MAVLink.enums.MAV_CMD;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;

import java.util.Collections;
import java.util.List;

/**
 * MAV_CMD_DO_CHANGE_SPEED (178): param1 1 = ground speed, param2 the speed in m/s, param3 -1 = throttle unchanged.
 */
public class ChangeSpeedImpl extends MissionItemImpl {

    private final double speed;

    public ChangeSpeedImpl(MissionImpl mission, double speed) {
        super(mission);
        this.speed = speed;
    }

    @Override
    public List<msg_mission_item> packMissionItem() {
        final msg_mission_item item = newMissionItem(MAV_CMD.MAV_CMD_DO_CHANGE_SPEED, MAV_FRAME_MISSION);
        // Fixed values: the speed always counts as ground speed, and this item never changes the
        // throttle.
        item.param1 = 1;
        // For example, a speed of 5.0 becomes param2 5.0f.
        item.param2 = (float) speed;
        item.param3 = -1;
        return Collections.singletonList(item);
    }
}
