/*
 * Packs a jump to another item as one mission item with no position. The target and repeat count
 * are stored as given.
 */
package org.britevel.services.android.impl.core.mission.command;

import com.MAVLink.common.msg_mission_item;
import com.MAVLink.enums.MAV_CMD;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;

import java.util.Collections;
import java.util.List;

/**
 * MAV_CMD_DO_JUMP (177): param1 the item number to jump to, param2 the repeat count (-1 = indefinitely).
 */
public class DoJumpImpl extends MissionItemImpl {

    private final int waypoint;
    private final int repeatCount;

    public DoJumpImpl(MissionImpl mission, int waypoint, int repeatCount) {
        super(mission);
        this.waypoint = waypoint;
        this.repeatCount = repeatCount;
    }

    @Override
    public List<msg_mission_item> packMissionItem() {
        final msg_mission_item item = newMissionItem(MAV_CMD.MAV_CMD_DO_JUMP, MAV_FRAME_MISSION);
        // Stored unchanged, with no translation between positions in the item list and packed seq
        // numbers. One MissionItemImpl can pack into several messages; a structure scan of 3 steps
        // packs 5.
        item.param1 = waypoint;
        // A repeat count of -1 passes through as -1.0f.
        item.param2 = repeatCount;
        return Collections.singletonList(item);
    }
}
