package org.britevel.services.android.impl.core.mission.survey;

import com.MAVLink.common.msg_mission_item;
import com.MAVLink.enums.MAV_CMD;
import com.raltatix.services.android.lib.coordinate.LatLongAlt;
import com.raltatix.services.android.lib.util.MathUtils;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Flies a recorded track: the raw points simplified with the tolerance (divided by 1E07, in
 * degrees, as FlyTrack does) as MAV_CMD_NAV_WAYPOINT (16) items. Without raw points the bounding
 * vertices are flown. With addTakeoffAndRtl a NAV_TAKEOFF (22) to the first point's altitude
 * comes first and a NAV_RETURN_TO_LAUNCH (20) last.
 */
public class FlyTrackImpl extends MissionItemImpl {

    private final int trackTolerance;
    private final boolean addTakeoffAndRtl;
    private final List<LatLongAlt> rawPoints;
    private final List<LatLongAlt> vertexPoints;

    public FlyTrackImpl(MissionImpl mission, int trackTolerance, boolean addTakeoffAndRtl,
                        List<LatLongAlt> rawPoints, List<LatLongAlt> vertexPoints) {
        super(mission);
        this.trackTolerance = trackTolerance;
        this.addTakeoffAndRtl = addTakeoffAndRtl;
        this.rawPoints = rawPoints;
        this.vertexPoints = vertexPoints;
    }

    /**
     * The points the track is flown through.
     */
    public List<LatLongAlt> getBuiltPoints() {
        if (rawPoints == null || rawPoints.isEmpty()) {
            return vertexPoints == null ? new ArrayList<LatLongAlt>() : vertexPoints;
        }
        return MathUtils.simplify(rawPoints, trackTolerance / 1E07);
    }

    @Override
    public List<msg_mission_item> packMissionItem() {
        final List<LatLongAlt> points = getBuiltPoints();
        final List<msg_mission_item> items = new ArrayList<>();
        if (points.isEmpty()) {
            return items;
        }
        if (addTakeoffAndRtl) {
            final msg_mission_item takeoff = newMissionItem(MAV_CMD.MAV_CMD_NAV_TAKEOFF, MAV_FRAME_GLOBAL_RELATIVE_ALT);
            takeoff.z = (float) points.get(0).getAltitude();
            items.add(takeoff);
        }
        for (LatLongAlt point : points) {
            items.add(newMissionItem(MAV_CMD.MAV_CMD_NAV_WAYPOINT, point));
        }
        if (addTakeoffAndRtl) {
            items.add(newMissionItem(MAV_CMD.MAV_CMD_NAV_RETURN_TO_LAUNCH, MAV_FRAME_MISSION));
        }
        return items;
    }
}
