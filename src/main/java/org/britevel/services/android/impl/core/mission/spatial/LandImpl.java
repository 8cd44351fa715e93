/*
 * Packs a landing at a point as a single home-relative mission item.
 */
package org.britevel.services.android.impl.core.mission.spatial;

import com.MAVLink.common.msg_mission_item;
import com.MAVLink.enums.MAV_CMD;
import com.raltatix.services.android.lib.coordinate.LatLongAlt;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;

import java.util.Collections;
import java.util.List;

/**
 * MAV_CMD_NAV_LAND (21) at the coordinate.
 */
public class LandImpl extends MissionItemImpl {

    private final LatLongAlt coordinate;

    public LandImpl(MissionImpl mission, LatLongAlt coordinate) {
        super(mission);
        this.coordinate = coordinate;
    }

    @Override
    public List<msg_mission_item> packMissionItem() {
        // Only the coordinate fills the item and every param stays 0. A null coordinate gives
        // latitude, longitude and altitude of 0.
        return Collections.singletonList(newMissionItem(MAV_CMD.MAV_CMD_NAV_LAND, coordinate));
    }
}
