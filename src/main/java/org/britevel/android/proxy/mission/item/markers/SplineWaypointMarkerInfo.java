package org.britevel.android.proxy.mission.item.markers;

import org.britevel.android.proxy.mission.item.MissionItemProxy;

/**
 * The map marker of a SplineWaypoint item: the numbered waypoint marker.
 */
class SplineWaypointMarkerInfo extends WaypointMarkerInfo {

    SplineWaypointMarkerInfo(MissionItemProxy origin) {
        super(origin);
    }
}
