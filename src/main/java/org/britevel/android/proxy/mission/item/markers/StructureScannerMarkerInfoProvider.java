package org.britevel.android.proxy.mission.item.markers;

import org.britevel.android.proxy.mission.item.MissionItemProxy;

/**
 * The map marker of a StructureScanner item: the numbered waypoint marker.
 */
class StructureScannerMarkerInfoProvider extends WaypointMarkerInfo {

    StructureScannerMarkerInfoProvider(MissionItemProxy origin) {
        super(origin);
    }
}
