/*
 * Packs a loiter of a set number of turns around a point as one mission item in the home-relative
 * frame.
 */
package org.britevel.services.android.impl.core.mission.spatial;

import com.MAVLink.common.msg_mission_item;
import com.raltatix.services.android.lib.coordinate.LatLongAlt;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;

import java.util.Collections;
import java.util.List;

/**
 * MAV_CMD_NAV_LOITER_TURNS (18) at the coordinate: param1 the turns, param3 the radius in meters.
 */
public class CircleImpl extends MissionItemImpl {

    private final LatLongAlt coordinate;
    private final double radius;
    private final int turns;

    public CircleImpl(MissionImpl mission, LatLongAlt coordinate, double radius, int turns) {
        super(mission);
        this.coordinate = coordinate;
        this.radius = radius;
        this.turns = turns;
    }

    @Override
    public List<msg_mission_item> packMissionItem() {
        // Uses the raw command number 18 with the coordinate factory, so x, y and z hold the
        // centre's latitude, longitude and height above home.
        final msg_mission_item item = newMissionItem(18, coordinate);
        // For example, 3 turns at radius 25 give param1 3.0f and param3 25.0f; param2 and param4
        // stay 0.
        item.param1 = turns;
        item.param3 = (float) radius;
        return Collections.singletonList(item);
    }
}
