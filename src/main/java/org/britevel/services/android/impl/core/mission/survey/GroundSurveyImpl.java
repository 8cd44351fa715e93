/*
 * Turns a polygon into a back-and-forth grid survey. getGridPoints projects the polygon onto a
 * flat metre plane around its first vertex and rotates it by the survey angle. It then sweeps
 * parallel lines spaced by the ground footprint width less the sidelap, and converts each line's
 * outermost edge crossings back to latitude and longitude. packMissionItem emits one waypoint per
 * grid point at the survey altitude, puts a distance-trigger camera command before or after the
 * first waypoint, and appends a second trigger command whose param1 is not set here.
 */
package org.britevel.services.android.impl.core.mission.survey;

import com.MAVLink.common.msg_mission_item;
import com.MAVLink.enums.MAV_CMD;
import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.coordinate.LatLongAlt;
import com.raltatix.services.android.lib.drone.mission.item.complex.SurveyDetail;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lawn-mower survey of a polygon: parallel flight lines at the SurveyDetail angle, spaced by the
 * picture width less the sidelap, flown back and forth at the survey altitude as
 * MAV_CMD_NAV_WAYPOINT (16) items, with the camera triggered every picture length less the
 * overlap (MAV_CMD_DO_SET_CAM_TRIGG_DIST, 206) and stopped at the end.
 */
public class GroundSurveyImpl extends MissionItemImpl {

    /**
     * Metres per degree of latitude on a sphere with the WGS84 equatorial radius, about 111319.5.
     * Longitude scales this by the cosine of the origin latitude.
     */
    private static final double METERS_PER_DEGREE = 6378137.0 * Math.PI / 180;

    private final List<LatLong> polygonPoints;
    private final boolean startCameraBeforeFirstWaypoint;
    private final SurveyDetail surveyDetail;

    public GroundSurveyImpl(MissionImpl mission, List<LatLong> polygonPoints,
                            boolean startCameraBeforeFirstWaypoint, SurveyDetail surveyDetail) {
        super(mission);
        this.polygonPoints = polygonPoints;
        this.startCameraBeforeFirstWaypoint = startCameraBeforeFirstWaypoint;
        this.surveyDetail = surveyDetail;
    }

    /**
     * Start and end point of each flight line, in flying order; empty for fewer than three
     * polygon points.
     */
    public List<LatLong> getGridPoints() {
        final List<LatLong> grid = new ArrayList<>();
        // Spacing is the footprint width on the ground (altitude times sensor width over focal
        // length), reduced by the sidelap percentage. For example, altitude 100, sensor width 6,
        // focal length 4 and no sidelap give 150 between lines.
        final double spacing = surveyDetail.getAltitude() * surveyDetail.getSensorWidth()
                / surveyDetail.getFocalLength() * (1 - surveyDetail.getSidelap() / 100);
        // The test !(spacing > 0) also catches NaN, such as zero over zero. It also catches a zero
        // spacing, which would keep the sweep loop below from ever advancing.
        if (polygonPoints == null || polygonPoints.size() < 3 || !(spacing > 0)) {
            return grid;
        }
        // Local plane in meters around the first point, rotated so flight lines run along v.
        final LatLong origin = polygonPoints.get(0);
        // A single longitude scale, taken at the origin's latitude, is used for every vertex of
        // the polygon.
        final double lngScale = METERS_PER_DEGREE * Math.cos(Math.toRadians(origin.getLatitude()));
        final double angle = Math.toRadians(surveyDetail.getAngle());
        final double cos = Math.cos(angle);
        final double sin = Math.sin(angle);
        final int size = polygonPoints.size();
        final double[] u = new double[size];
        final double[] v = new double[size];
        double minU = Double.MAX_VALUE;
        double maxU = -Double.MAX_VALUE;
        for (int i = 0; i < size; i++) {
            double x = (polygonPoints.get(i).getLongitude() - origin.getLongitude()) * lngScale;
            double y = (polygonPoints.get(i).getLatitude() - origin.getLatitude()) * METERS_PER_DEGREE;
            // Rotating by the survey angle makes each flight line a constant u, with v running
            // along the line. toLatLong applies the inverse rotation.
            u[i] = x * cos - y * sin;
            v[i] = x * sin + y * cos;
            minU = Math.min(minU, u[i]);
            maxU = Math.max(maxU, u[i]);
        }
        boolean forward = true;
        // The first line sits half a spacing inside minU so the strips are centred, and the loop
        // stops past maxU. For example, a width of 300 with spacing 150 gives lines at 75 and 225.
        for (double line = minU + spacing / 2; line <= maxU; line += spacing) {
            final List<Double> crossings = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                int j = (i + 1) % size;
                // The half-open test (<= on one side, > on the other) counts a vertex lying
                // exactly on the line only once. It also skips edges parallel to the line, so the
                // division never has u[j] equal to u[i].
                if ((u[i] <= line && u[j] > line) || (u[j] <= line && u[i] > line)) {
                    crossings.add(v[i] + (line - u[i]) * (v[j] - v[i]) / (u[j] - u[i]));
                }
            }
            // A line that meets the polygon in fewer than two places yields no segment.
            if (crossings.size() < 2) {
                continue;
            }
            // Only the smallest and largest crossings are kept, so each segment spans the
            // polygon's outermost extent on that line.
            double start = Collections.min(crossings);
            double end = Collections.max(crossings);
            // Reversing every other line puts the end of one line next to the start of the
            // following line.
            if (!forward) {
                double swap = start;
                start = end;
                end = swap;
            }
            grid.add(toLatLong(origin, lngScale, cos, sin, line, start));
            grid.add(toLatLong(origin, lngScale, cos, sin, line, end));
            forward = !forward;
        }
        return grid;
    }

    private static LatLong toLatLong(LatLong origin, double lngScale, double cos, double sin,
                                     double u, double v) {
        // Undoes the rotation from the projection loop, then turns metres back into degrees with
        // the same two scales.
        double x = u * cos + v * sin;
        double y = -u * sin + v * cos;
        return new LatLong(origin.getLatitude() + y / METERS_PER_DEGREE,
                origin.getLongitude() + x / lngScale);
    }

    @Override
    public List<msg_mission_item> packMissionItem() {
        final List<msg_mission_item> items = new ArrayList<>();
        final List<LatLong> grid = getGridPoints();
        if (grid.isEmpty()) {
            return items;
        }
        // Trigger distance uses the same formula as spacing, but with the sensor height and the
        // overlap percentage, so photos are spaced along the track.
        final double triggerDistance = surveyDetail.getAltitude() * surveyDetail.getSensorHeight()
                / surveyDetail.getFocalLength() * (1 - surveyDetail.getOverlap() / 100);
        final msg_mission_item startCamera = newMissionItem(MAV_CMD.MAV_CMD_DO_SET_CAM_TRIGG_DIST, MAV_FRAME_MISSION);
        startCamera.param1 = (float) triggerDistance;
        if (startCameraBeforeFirstWaypoint) {
            items.add(startCamera);
        }
        for (int i = 0; i < grid.size(); i++) {
            LatLong point = grid.get(i);
            items.add(newMissionItem(MAV_CMD.MAV_CMD_NAV_WAYPOINT, new LatLongAlt(point.getLatitude(), point.getLongitude(),
                    surveyDetail.getAltitude())));
            // With the flag off, the trigger command is placed right after the first waypoint, so
            // triggering starts at the start of the first line.
            if (i == 0 && !startCameraBeforeFirstWaypoint) {
                items.add(startCamera);
            }
        }
        // This second trigger command, with no param1 set here, follows the last grid waypoint.
        items.add(newMissionItem(MAV_CMD.MAV_CMD_DO_SET_CAM_TRIGG_DIST, MAV_FRAME_MISSION));
        return items;
    }
}
