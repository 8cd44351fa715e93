/*
 * Packs one mission item with no position that sets a servo output to a PWM value when the mission
 * reaches it.
 */
package org.britevel.services.android.impl.core.mission.command;

import com.MAVLink.common.msg_mission_item;
import com.MAVLink.enums.MAV_CMD;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;

import java.util.Collections;
import java.util.List;

/**
 * MAV_CMD_DO_SET_SERVO (183): param1 the servo output number, param2 the PWM.
 */
public class SetServoImpl extends MissionItemImpl {

    private final int channel;
    private final int pwm;

    public SetServoImpl(MissionImpl mission, int channel, int pwm) {
        super(mission);
        this.channel = channel;
        this.pwm = pwm;
    }

    @Override
    public List<msg_mission_item> packMissionItem() {
        final msg_mission_item item = newMissionItem(MAV_CMD.MAV_CMD_DO_SET_SERVO, MAV_FRAME_MISSION);
        // Both ints widen to float exactly for values up to 16777216. For example, channel 9 and
        // PWM 1900 become 9.0f and 1900.0f.
        item.param1 = channel;
        item.param2 = pwm;
        return Collections.singletonList(item);
    }
}
