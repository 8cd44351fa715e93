/*
 * Wraps one parsed flight-log event and files it by message kind for playback. The status map
 * always gets the event under the prefix plus the message's name(). At most one of the GPS list,
 * the text list or the home slot also gets it. The getters hand out the live collections, not
 * copies.
 */
package org.britevel.android.tlog;

import com.MAVLink.common.msg_global_position_int;
import com.MAVLink.common.msg_mission_item;
import com.MAVLink.common.msg_statustext;
import com.raltatix.android.client.utils.data.tlog.TLogParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One loaded flight-log event, sorted the way playback reads it: every message under its status
 * key ("t_log_MAVLINK_MSG_ID_<NAME>"), positions in gpsEventList, autopilot text in
 * textEventList, and mission item 0 (the home) as homeEvent.
 */
public class TLogEventData {

    public static final String STATUS_KEY_PREFIX = "t_log_MAVLINK_MSG_ID_";

    private final long lastTimestamp;
    private final Map<String, TLogParser.Event> statusEventMap = new HashMap<>();
    private final List<TLogParser.Event> gpsEventList = new ArrayList<>();
    private final List<TLogParser.Event> textEventList = new ArrayList<>();
    private TLogParser.Event homeEvent;

    public TLogEventData(TLogParser.Event event) {
        lastTimestamp = event.getTimestamp();
        // For a message whose name() is "HEARTBEAT", the key is "t_log_MAVLINK_MSG_ID_HEARTBEAT".
        // Each instance holds exactly one entry.
        statusEventMap.put(STATUS_KEY_PREFIX + event.getMavLinkMessage().name(), event);
        // The branches are exclusive and checked in order. A message of any other kind is found
        // only in the status map.
        if (event.getMavLinkMessage() instanceof msg_global_position_int) {
            gpsEventList.add(event);
        } else if (event.getMavLinkMessage() instanceof msg_statustext) {
            textEventList.add(event);
        } else if (event.getMavLinkMessage() instanceof msg_mission_item
                && ((msg_mission_item) event.getMavLinkMessage()).seq == 0) {
            // Only mission item sequence 0 becomes home. Other mission items leave homeEvent null.
            homeEvent = event;
        }
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public Map<String, TLogParser.Event> getStatusEventMap() {
        return statusEventMap;
    }

    public List<TLogParser.Event> getGpsEventList() {
        return gpsEventList;
    }

    public List<TLogParser.Event> getTextEventList() {
        return textEventList;
    }

    public TLogParser.Event getHomeEvent() {
        return homeEvent;
    }
}
