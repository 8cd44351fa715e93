package org.britevel.android.graphic.map;

import com.raltatix.services.android.lib.coordinate.LatLong;

import org.britevel.android.maps.MarkerInfo;

/**
 * The vehicle's home on the map; the map does not move it by dragging.
 */
public class GraphicHome extends MarkerInfo {

    private LatLong position;

    @Override
    public LatLong getPosition() {
        return position;
    }

    @Override
    public void setPosition(LatLong coord) {
        position = coord;
    }

    @Override
    public boolean isVisible() {
        return position != null;
    }
}
