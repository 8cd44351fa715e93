package org.britevel.android.proxy.mission.item.markers;

import org.britevel.android.proxy.mission.item.MissionItemProxy;

/**
 * The map marker of a Land item: the numbered waypoint marker.
 */
class LandMarkerInfo extends WaypointMarkerInfo {

    LandMarkerInfo(MissionItemProxy origin) {
        super(origin);
    }
}
