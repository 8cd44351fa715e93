package org.britevel.android.proxy.mission.item.markers;

import org.britevel.android.proxy.mission.item.MissionItemProxy;

/**
 * The map marker of a Loiter item: the numbered waypoint marker.
 */
class LoiterMarkerInfo extends WaypointMarkerInfo {

    LoiterMarkerInfo(MissionItemProxy origin) {
        super(origin);
    }
}
