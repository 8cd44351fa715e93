/*
 * Packs a heading change as one condition item with no position. It is built from an angle and a
 * flag that chooses a relative or absolute heading.
 */
package org.britevel.services.android.impl.core.mission.command;

import com.MAVLink.common.msg_mission_item;
import com.MAVLink.enums.MAV_CMD;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;

import java.util.Collections;
import java.util.List;

/**
 * MAV_CMD_CONDITION_YAW (115): param1 the angle in degrees, param3 1 = clockwise, param4 1 = relative to the current heading, 0 = from north.
 */
public class YawConditionImpl extends MissionItemImpl {

    private final double angle;
    private final boolean relative;

    public YawConditionImpl(MissionImpl mission, double angle, boolean relative) {
        super(mission);
        this.angle = angle;
        this.relative = relative;
    }

    @Override
    public List<msg_mission_item> packMissionItem() {
        final msg_mission_item item = newMissionItem(MAV_CMD.MAV_CMD_CONDITION_YAW, MAV_FRAME_MISSION);
        item.param1 = (float) angle;
        // The turn direction is set to clockwise for every item; nothing passed in changes it.
        item.param3 = 1;
        // With relative true, param4 is 1, so an angle of 90 turns 90 degrees from the current
        // heading. With false, 90 means a heading of east, measured from north.
        item.param4 = relative ? 1 : 0;
        return Collections.singletonList(item);
    }
}
