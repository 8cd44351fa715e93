/*
 * Hosts the flight map and a button that centres it on the vehicle, and keeps a drone marker on
 * the map in step with the vehicle's GPS. While the fragment is started, a local broadcast
 * receiver listens for GPS position events. Each event re-reads the GPS attribute from the
 * application's drone and moves the marker, or adds it on the first valid fix. The map is created
 * once as a child fragment in onCreateView and must exist before onStart selects drone auto-pan.
 */
package org.britevel.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.drone.property.Gps;

import org.britevel.android.BriteVelApp;
import org.britevel.android.R;
import org.britevel.android.maps.DPMap;
import org.britevel.android.maps.MarkerInfo;
import org.britevel.android.maps.providers.google_map_china.GoogleMapChinaFragment;
import org.britevel.android.utils.prefs.AutoPanMode;

/**
 * The flight screen's main area, under the action bar, whose shadow follows the bar's bottom.
 */
public class FlightDataFragment extends Fragment {

    /**
     * Local broadcast action the receiver filters on; each such broadcast triggers a marker
     * refresh.
     */
    private static final String GPS_POSITION = "com.raltatix.services.android.lib.attribute.event.GPS_POSITION";

    private View actionbarShadow;
    private DPMap mapFragment;
    /**
     * One marker instance lives as long as the fragment, so later fixes move it instead of adding
     * new markers.
     */
    private final DroneMarker droneMarker = new DroneMarker();

    /** Moves the drone's marker to each new vehicle position. */
    private final BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateDroneMarker();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flight_data, container, false);
        actionbarShadow = view.findViewById(R.id.actionbar_shadow);
        view.findViewById(R.id.drone_location_button).setOnClickListener(v -> goToDrone());
        // After recreation the child fragment manager has already restored the map, so looking it
        // up first avoids adding a second one.
        mapFragment = (DPMap) getChildFragmentManager().findFragmentById(R.id.flight_map_container);
        if (mapFragment == null) {
            final GoogleMapChinaFragment map = new GoogleMapChinaFragment();
            // commitNow runs the transaction at once, so the map is attached before onStart uses
            // it.
            getChildFragmentManager().beginTransaction().add(R.id.flight_map_container, map).commitNow();
            mapFragment = map;
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mapFragment.selectAutoPanMode(AutoPanMode.DRONE);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(gpsReceiver, new IntentFilter(GPS_POSITION));
        // Draws the last known position at once instead of waiting for the next broadcast.
        updateDroneMarker();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(gpsReceiver);
    }

    public DPMap getMapFragment() {
        return mapFragment;
    }

    /** Centres the map on the vehicle. */
    public void goToDrone() {
        mapFragment.goToDroneLocation();
    }

    private void updateDroneMarker() {
        final BriteVelApp app = (BriteVelApp) requireActivity().getApplication();
        // With no drone or no valid fix, the marker keeps its last position and nothing is added.
        if (app.getDrone() == null) return;
        final Gps gps = app.getDrone().getAttribute("com.raltatix.services.android.lib.attribute.GPS");
        if (gps == null || !gps.isValid()) return;
        droneMarker.position = gps.getPosition();
        // The first valid fix adds the marker; later fixes only redraw it at the new position.
        if (droneMarker.isOnMap()) {
            droneMarker.updateMarker(getResources());
        } else {
            mapFragment.addMarker(droneMarker);
        }
    }

    /** The vehicle on the map. */
    public static class DroneMarker extends MarkerInfo {
        private LatLong position;

        @Override
        public LatLong getPosition() {
            return position;
        }

        @Override
        public Bitmap getIcon(Resources res) {
            return BitmapFactory.decodeResource(res, R.drawable.ic_drone_map);
        }

        @Override
        public boolean isVisible() {
            // Hidden until a position has been set.
            return position != null;
        }

        @Override
        public float getAnchorV() {
            // Anchors the icon at its vertical middle, so the symbol is centred on the position
            // rather than standing on it.
            return 0.5f;
        }
    }

    public void updateActionbarShadow(int shadowHeight) {
        // Calls made before the view exists are ignored.
        if (actionbarShadow == null) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) actionbarShadow.getLayoutParams();
        // Only a changed height triggers a new layout pass.
        if (params.topMargin != shadowHeight) {
            params.topMargin = shadowHeight;
            actionbarShadow.requestLayout();
        }
    }

    public void onDrawerOpened() {
    }

    public void onDrawerClosed() {
    }
}
