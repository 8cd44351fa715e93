package org.britevel.services.android.impl.core.mission;

import com.MAVLink.common.msg_mission_item;
import com.raltatix.services.android.lib.coordinate.LatLongAlt;

import java.util.List;

/**
 * The vehicle-side form of a mission item: it packs itself into MAVLink MISSION_ITEM messages.
 */
public abstract class MissionItemImpl {

    /** MAV_FRAME_MISSION: the item has no position. */
    protected static final short MAV_FRAME_MISSION = 2;
    /** MAV_FRAME_GLOBAL_RELATIVE_ALT: latitude, longitude and altitude above home. */
    protected static final short MAV_FRAME_GLOBAL_RELATIVE_ALT = 3;
    /** MAV_FRAME_GLOBAL_TERRAIN_ALT: latitude, longitude and altitude above the terrain. */
    protected static final short MAV_FRAME_GLOBAL_TERRAIN_ALT = 10;

    protected final MissionImpl mission;

    protected MissionItemImpl(MissionImpl mission) {
        this.mission = mission;
    }

    public MissionImpl getMission() {
        return mission;
    }

    /**
     * This item as MAVLink mission items, in flying order. seq is left 0 for the mission to
     * number.
     */
    public abstract List<msg_mission_item> packMissionItem();

    /**
     * A mission item for the given MAV_CMD and frame, for vehicle 1 component 1, continuing to
     * the next item when done.
     */
    protected static msg_mission_item newMissionItem(int command, short frame) {
        final msg_mission_item item = new msg_mission_item();
        item.target_system = 1;
        item.target_component = 1;
        item.command = command;
        item.frame = frame;
        item.current = 0;
        item.autocontinue = 1;
        item.mission_type = 0;
        return item;
    }

    /**
     * A mission item at the coordinate, its altitude above home (a null coordinate gives 0, 0,
     * 0).
     */
    protected static msg_mission_item newMissionItem(int command, LatLongAlt coordinate) {
        final msg_mission_item item = newMissionItem(command, MAV_FRAME_GLOBAL_RELATIVE_ALT);
        if (coordinate != null) {
            item.x = (float) coordinate.getLatitude();
            item.y = (float) coordinate.getLongitude();
            item.z = (float) coordinate.getAltitude();
        }
        return item;
    }
}
