/*
 * Extends the temporary-landing delivery with a final return-to-launch item. It packs four items
 * in order: waypoint, land, takeoff and return.
 */
package org.britevel.services.android.impl.core.mission.delivery;

import com.MAVLink.common.msg_mission_item;
import com.MAVLink.enums.MAV_CMD;
import com.raltatix.services.android.lib.coordinate.LatLongAlt;

import org.britevel.services.android.impl.core.mission.MissionImpl;

import java.util.List;

/**
 * Delivers like a temporary landing, then returns to launch (MAV_CMD_NAV_RETURN_TO_LAUNCH, 20).
 */
public class ReturnDeliveryImpl extends TempLandDeliveryImpl {

    public ReturnDeliveryImpl(MissionImpl mission, LatLongAlt coordinate, double takeoffPitch) {
        super(mission, coordinate, takeoffPitch);
    }

    @Override
    public List<msg_mission_item> packMissionItem() {
        // Relies on the parent returning a mutable ArrayList; the singletonList that the
        // single-item classes return would reject the add.
        final List<msg_mission_item> items = super.packMissionItem();
        // Appended last, so the return is flown after the takeoff from the delivery point.
        items.add(newMissionItem(MAV_CMD.MAV_CMD_NAV_RETURN_TO_LAUNCH, MAV_FRAME_MISSION));
        return items;
    }
}
