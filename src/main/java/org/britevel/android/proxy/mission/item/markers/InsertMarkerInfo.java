/*
 * Map marker for a flat, non-draggable virtual point. It always shows the add icon at its position
 * and keeps the mission item proxy it belongs to. MarkerInfoUtil places it halfway between an item
 * and the previous spatial item.
 */
package org.britevel.android.proxy.mission.item.markers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raltatix.services.android.lib.coordinate.LatLong;

import org.britevel.android.R;
import org.britevel.android.maps.MarkerInfo;
import org.britevel.android.proxy.mission.item.MissionItemProxy;

public class InsertMarkerInfo extends MarkerInfo {

    private final MissionItemProxy markerOrigin;
    private LatLong mPoint;

    public InsertMarkerInfo(LatLong point, MissionItemProxy markerOrigin) {
        this.mPoint = point;
        this.markerOrigin = markerOrigin;
    }

    @Override
    public Bitmap getIcon(Resources res) {
        return BitmapFactory.decodeResource(res, R.drawable.ic_wp_map_polygon_add);
    }

    @Override
    public LatLong getPosition() {
        return mPoint;
    }

    @Override
    public void setPosition(LatLong point) {
        this.mPoint = point;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    public MissionItemProxy getMarkerOrigin() {
        return markerOrigin;
    }

    @Override
    public int getMarkerType() {
        // Type code 4 for every insert marker, apart from the 5 and 6 that fly track markers use.
        return 4;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public boolean isFlat() {
        return true;
    }

    @Override
    public boolean isVirtualPoint() {
        return true;
    }
}
