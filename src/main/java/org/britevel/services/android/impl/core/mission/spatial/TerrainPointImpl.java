/*
 * Packs one navigation waypoint at the stored coordinate through the inherited newMissionItem and
 * returns it as the only item. When followTerrain is set, the frame that newMissionItem set is
 * replaced with MAV_FRAME_GLOBAL_TERRAIN_ALT, so the altitude is read against the terrain.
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
 * MAV_CMD_NAV_WAYPOINT (16) at the coordinate; with followTerrain its altitude is above the terrain
 * (MAV_FRAME_GLOBAL_TERRAIN_ALT).
 */
public class TerrainPointImpl extends MissionItemImpl {

    private final LatLongAlt coordinate;
    private final boolean followTerrain;

    public TerrainPointImpl(MissionImpl mission, LatLongAlt coordinate, boolean followTerrain) {
        super(mission);
        this.coordinate = coordinate;
        this.followTerrain = followTerrain;
    }

    @Override
    public List<msg_mission_item> packMissionItem() {
        final msg_mission_item item = newMissionItem(MAV_CMD.MAV_CMD_NAV_WAYPOINT, coordinate);
        if (followTerrain) {
            // Only the frame changes here. The coordinate fields that newMissionItem filled in are
            // left as they are.
            item.frame = MAV_FRAME_GLOBAL_TERRAIN_ALT;
        }
        // singletonList returns an immutable one-element list, so a caller that tries to add to
        // the result gets an exception.
        return Collections.singletonList(item);
    }
}
