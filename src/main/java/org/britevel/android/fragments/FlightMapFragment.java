/*
 * Makes the map's auto-pan selection public, so the hosting screen can choose what the map
 * follows.
 */
package org.britevel.android.fragments;

import org.britevel.android.maps.providers.google_map_china.GoogleMapChinaFragment;
import org.britevel.android.utils.prefs.AutoPanMode;

/**
 * The map beside a maximised widget (WidgetActivity).
 */
public class FlightMapFragment extends GoogleMapChinaFragment {

    public void setAutoPanMode(AutoPanMode mode) {
        selectAutoPanMode(mode);
    }
}
