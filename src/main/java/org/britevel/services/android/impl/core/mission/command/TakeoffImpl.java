/*
 * Packs a takeoff to a set altitude as one mission item in the home-relative frame, with no
 * latitude or longitude.
 */
package org.britevel.services.android.impl.core.mission.command;

import com.MAVLink.common.msg_mission_item;
import com.MAVLink.enums.MAV_CMD;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;

import java.util.Collections;
import java.util.List;

/**
 * MAV_CMD_NAV_TAKEOFF (22): climb to altitude, param1 the pitch in degrees.
 */
public class TakeoffImpl extends MissionItemImpl {

    private final double altitude;
    private final double pitch;

    public TakeoffImpl(MissionImpl mission, double altitude, double pitch) {
        super(mission);
        this.altitude = altitude;
        this.pitch = pitch;
    }

    @Override
    public List<msg_mission_item> packMissionItem() {
        final msg_mission_item item = newMissionItem(MAV_CMD.MAV_CMD_NAV_TAKEOFF, MAV_FRAME_GLOBAL_RELATIVE_ALT);
        // Pitch goes to param1 and altitude to z, which the frame reads as height above home; x
        // and y stay 0.
        item.param1 = (float) pitch;
        // For example, an altitude of 20 packs as z 20.0f, meaning 20 m above home.
        item.z = (float) altitude;
        return Collections.singletonList(item);
    }
}
