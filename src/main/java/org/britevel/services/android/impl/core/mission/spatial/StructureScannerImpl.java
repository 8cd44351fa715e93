/*
 * Expands one structure scan into stepsCount plus 2 mission items. A region-of-interest item aims
 * at the centre, one single-turn loiter follows per step, and a region-of-interest item with no
 * location closes the scan. Every item built from the coordinate shares the same centre, and each
 * loiter is heightStep higher than the one before.
 */
package org.britevel.services.android.impl.core.mission.spatial;

import com.MAVLink.common.msg_mission_item;
import com.raltatix.services.android.lib.coordinate.LatLongAlt;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Points the camera at the centre (MAV_CMD_DO_SET_ROI, 201), circles it once per step
 * (MAV_CMD_NAV_LOITER_TURNS, 18, param1 turns, param3 radius) climbing heightStep meters each
 * step, then clears the region of interest.
 */
public class StructureScannerImpl extends MissionItemImpl {

    private final LatLongAlt coordinate;
    private final double radius;
    private final double heightStep;
    private final int stepsCount;

    public StructureScannerImpl(MissionImpl mission, LatLongAlt coordinate, double radius,
                                double heightStep, int stepsCount) {
        super(mission);
        this.coordinate = coordinate;
        this.radius = radius;
        this.heightStep = heightStep;
        this.stepsCount = stepsCount;
    }

    @Override
    public List<msg_mission_item> packMissionItem() {
        final List<msg_mission_item> items = new ArrayList<>();
        // Aims the camera at the centre first, so it is set before the first loop.
        items.add(newMissionItem(201, coordinate));
        // A stepsCount of 0 or less packs only the two region-of-interest items.
        for (int i = 0; i < stepsCount; i++) {
            final msg_mission_item circle = newMissionItem(18, coordinate);
            circle.param1 = 1;
            circle.param3 = (float) radius;
            // Adds the step to the coordinate's altitude: starting at 10 m with heightStep 5 and 3
            // steps, the loops fly at 10, 15 and 20 m above home.
            circle.z += (float) (i * heightStep);
            items.add(circle);
        }
        // Ends with the location-less form that ResetROIImpl also packs.
        items.add(newMissionItem(201, MAV_FRAME_MISSION));
        return items;
    }
}
