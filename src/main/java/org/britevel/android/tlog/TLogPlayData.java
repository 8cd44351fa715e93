package org.britevel.android.tlog;

import com.MAVLink.Messages.MAVLinkMessage;
import com.raltatix.android.client.utils.data.tlog.TLogParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One frame of flight-log playback, handed to TLogViewerUi subscribers: the newest event per
 * status key, the positions and autopilot texts since the last frame, the home, and the frame's
 * index among the loaded events.
 */
public class TLogPlayData {
    private final HashMap<String, TLogParser.Event> statusEventMap;
    private final ArrayList<TLogParser.Event> gpsEventList;
    private final ArrayList<TLogParser.Event> textEventList;
    private final TLogParser.Event homeEvent;
    private final long timestamp;
    private final int position;
    private final boolean isEnd;

    public TLogPlayData(HashMap<String, TLogParser.Event> statusEventMap, ArrayList<TLogParser.Event> gpsEventList,
                        ArrayList<TLogParser.Event> textEventList, TLogParser.Event homeEvent,
                        long timestamp, int position, boolean isEnd) {
        this.statusEventMap = statusEventMap;
        this.gpsEventList = gpsEventList;
        this.textEventList = textEventList;
        this.homeEvent = homeEvent;
        this.timestamp = timestamp;
        this.position = position;
        this.isEnd = isEnd;
    }

    public HashMap<String, TLogParser.Event> getStatusEventMap() {
        return statusEventMap;
    }

    public ArrayList<TLogParser.Event> getTextEventList() {
        return textEventList;
    }

    public TLogParser.Event getHomeEvent() {
        return homeEvent;
    }

    public int getPosition() {
        return position;
    }

    public boolean isEnd() {
        return isEnd;
    }

    /**
     * The message of the frame's newest event under the key, or null when the frame has none.
     */
    public MAVLinkMessage getStatusMavLinkMessage(String key) {
        TLogParser.Event event = statusEventMap == null ? null : statusEventMap.get(key);
        return event == null ? null : event.getMavLinkMessage();
    }
}
