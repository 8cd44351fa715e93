/*
 * Shows a map on the playback screen and redraws the flown track on demand. The fragment supplies
 * its own container view and puts a map child fragment inside it. dragTLogEvent clears the path,
 * then adds every position point from the events up to the chosen index. Calls made before the map
 * exists are ignored.
 */
package org.britevel.android.tlog.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.MAVLink.common.msg_global_position_int;
import com.raltatix.android.client.utils.data.tlog.TLogParser;
import com.raltatix.services.android.lib.coordinate.LatLongAlt;

import java.util.List;

import org.britevel.android.R;
import org.britevel.android.maps.DPMap;
import org.britevel.android.maps.providers.google_map_china.GoogleMapChinaFragment;
import org.britevel.android.tlog.TLogEventData;

/**
 * The map of the playback screen: it draws the track the vehicle flew up to the playback
 * position.
 */
public class TLogEventMapFragment extends Fragment {

    private DPMap mapFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        // The id lets the child fragment be added into this view and found again by id.
        view.setId(R.id.tlog_map_container);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager has already restored the map, so it is
        // looked up first. This avoids stacking a second map on top.
        mapFragment = (DPMap) getChildFragmentManager().findFragmentById(R.id.tlog_map_container);
        if (mapFragment == null) {
            final GoogleMapChinaFragment map = new GoogleMapChinaFragment();
            Bundle args = new Bundle();
            args.putBoolean(DPMap.EXTRA_SHOW_FLIGHT_PATH, true);
            map.setArguments(args);
            // commitNow attaches the map at once, so mapFragment is ready before any drag call
            // arrives.
            getChildFragmentManager().beginTransaction().add(R.id.tlog_map_container, map).commitNow();
            mapFragment = map;
        }
    }

    /**
     * Redraws the track from the positions of events 0 to pos.
     */
    public void dragTLogEvent(List<TLogEventData> events, int pos) {
        if (mapFragment == null) return;
        mapFragment.clearFlightPath();
        // The index is clamped: pos 10 with 4 events draws events 0 to 3. A negative pos or an
        // empty list draws nothing after the clear.
        int last = Math.min(pos, events.size() - 1);
        for (int i = 0; i <= last; i++) {
            for (TLogParser.Event event : events.get(i).getGpsEventList()) {
                // The cast holds because TLogEventData puts only global-position messages into the
                // GPS list.
                msg_global_position_int position = (msg_global_position_int) event.getMavLinkMessage();
                // MAVLink sends lat and lon as degrees times 10^7 and relative_alt in millimetres.
                // So 473977418 becomes 47.3977418° and 12000 becomes 12.0 m.
                mapFragment.addFlightPathPoint(new LatLongAlt(position.lat / 1E7, position.lon / 1E7,
                        position.relative_alt / 1000.0));
            }
        }
    }

    public void onClearTLogData() {
        if (mapFragment != null) {
            mapFragment.clearFlightPath();
        }
    }
}
