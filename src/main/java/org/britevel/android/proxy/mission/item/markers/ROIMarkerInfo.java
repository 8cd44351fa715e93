package org.britevel.android.proxy.mission.item.markers;

import org.britevel.android.proxy.mission.item.MissionItemProxy;

/**
 * The map marker of a ROI item: the numbered waypoint marker.
 */
class ROIMarkerInfo extends WaypointMarkerInfo {

    ROIMarkerInfo(MissionItemProxy origin) {
        super(origin);
    }
}
