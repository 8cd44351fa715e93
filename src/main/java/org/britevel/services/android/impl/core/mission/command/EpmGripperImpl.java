/*
 * Packs a single gripper command that grabs or releases, using the raw command number 211 and no
 * position.
 */
package org.britevel.services.android.impl.core.mission.command;

import com.MAVLink.common.msg_mission_item;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;

import java.util.Collections;
import java.util.List;

/**
 * MAV_CMD_DO_GRIPPER (211): param1 gripper 1, param2 0 = release, 1 = grab.
 */
public class EpmGripperImpl extends MissionItemImpl {

    private final boolean release;

    public EpmGripperImpl(MissionImpl mission, boolean release) {
        super(mission);
        this.release = release;
    }

    @Override
    public List<msg_mission_item> packMissionItem() {
        final msg_mission_item item = newMissionItem(211, MAV_FRAME_MISSION);
        // Always addresses gripper number 1.
        item.param1 = 1;
        // The flag is inverted into the action code: release true gives 0, and release false gives
        // 1.
        item.param2 = release ? 0 : 1;
        return Collections.singletonList(item);
    }
}
