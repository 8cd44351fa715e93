/*
 * Packs a delivery that flies to a point, lands there and takes off again. It produces three
 * mission items in flying order from one coordinate and a takeoff pitch.
 */
package org.britevel.services.android.impl.core.mission.delivery;

import com.MAVLink.common.msg_mission_item;
import com.MAVLink.enums.MAV_CMD;
import com.raltatix.services.android.lib.coordinate.LatLongAlt;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Lands at the coordinate to deliver, then takes off again: MAV_CMD_NAV_WAYPOINT (16), NAV_LAND
 * (21) and NAV_TAKEOFF (22, param1 the pitch, back to the coordinate's altitude).
 */
public class TempLandDeliveryImpl extends MissionItemImpl {

    private final LatLongAlt coordinate;
    private final double takeoffPitch;

    public TempLandDeliveryImpl(MissionImpl mission, LatLongAlt coordinate, double takeoffPitch) {
        super(mission);
        this.coordinate = coordinate;
        this.takeoffPitch = takeoffPitch;
    }

    @Override
    public List<msg_mission_item> packMissionItem() {
        final List<msg_mission_item> items = new ArrayList<>();
        // The waypoint and the landing share the coordinate in the home-relative frame; a null
        // coordinate puts both at 0, 0, 0.
        items.add(newMissionItem(MAV_CMD.MAV_CMD_NAV_WAYPOINT, coordinate));
        items.add(newMissionItem(MAV_CMD.MAV_CMD_NAV_LAND, coordinate));
        // Built with the frame-only factory, so the takeoff carries no latitude or longitude, only
        // the climb height in z.
        final msg_mission_item takeoff = newMissionItem(MAV_CMD.MAV_CMD_NAV_TAKEOFF, MAV_FRAME_GLOBAL_RELATIVE_ALT);
        takeoff.param1 = (float) takeoffPitch;
        // Climbs back to the coordinate's altitude: a point at 30 m gives z 30.0f, and a null
        // coordinate gives 0, matching the waypoint.
        takeoff.z = coordinate == null ? 0 : (float) coordinate.getAltitude();
        items.add(takeoff);
        // The list is mutable because ReturnDeliveryImpl appends to it.
        return items;
    }
}
