package org.britevel.services.android.impl.core.mission;

import com.MAVLink.common.msg_mission_item;

import java.util.ArrayList;
import java.util.List;

/**
 * A mission as the vehicle gets it: the list of item implementations, packed in order.
 */
public class MissionImpl {

    private final List<MissionItemImpl> items = new ArrayList<>();

    public List<MissionItemImpl> getItems() {
        return items;
    }

    /**
     * Every item packed in order and numbered from seq 1; seq 0 is the vehicle's home.
     */
    public List<msg_mission_item> packMissionItems() {
        final List<msg_mission_item> packed = new ArrayList<>();
        for (MissionItemImpl item : items) {
            packed.addAll(item.packMissionItem());
        }
        for (int i = 0; i < packed.size(); i++) {
            packed.get(i).seq = i + 1;
        }
        return packed;
    }
}
