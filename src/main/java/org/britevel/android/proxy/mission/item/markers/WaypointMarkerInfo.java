/*
 * Marks a mission item with the waypoint pin and a number drawn onto it. The number is the item's
 * place in the mission, counted from 1.
 */
package org.britevel.android.proxy.mission.item.markers;

import org.britevel.android.R;
import org.britevel.android.proxy.mission.item.MissionItemProxy;

/**
 * The map marker of a Waypoint item, numbered in the mission's order.
 */
class WaypointMarkerInfo extends MissionItemMarkerInfo {

    WaypointMarkerInfo(MissionItemProxy origin) {
        super(origin);
    }

    @Override
    public android.graphics.Bitmap getIcon(android.content.res.Resources res) {
        // The number is looked up each time the icon is built, so it follows reordering: the third
        // item shows "3". The detail text is left empty.
        return org.britevel.android.maps.MarkerWithText.getMarkerWithTextAndDetail(
                mMarkerOrigin.isSelection() ? getSelectedIconResource() : getIconResource(),
                Integer.toString(mMarkerOrigin.getMissionProxy().getOrderFrom1(mMarkerOrigin)), "", res);
    }

    @Override
    protected int getIconResource() {
        return R.drawable.ic_wp_map;
    }

    @Override
    protected int getSelectedIconResource() {
        return R.drawable.ic_wp_map_selected;
    }
}
