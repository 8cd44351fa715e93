/*
 * A map marker tied to one positioned mission item: the position it reports and the position set
 * by a drag both go straight to the item's own coordinate, so the marker holds no copy of its own.
 * The base picks the icon from the item's selection flag, and each subclass supplies the two
 * drawable ids.
 */
package org.britevel.android.proxy.mission.item.markers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.coordinate.LatLongAlt;
import com.raltatix.services.android.lib.drone.mission.item.spatial.BaseSpatialItem;

import org.britevel.android.maps.MarkerInfo;
import org.britevel.android.proxy.mission.item.MissionItemProxy;

/**
 * The marker of a mission item with a position; dragging it moves the item.
 */
public abstract class MissionItemMarkerInfo extends MarkerInfo {

    protected final MissionItemProxy mMarkerOrigin;

    protected MissionItemMarkerInfo(MissionItemProxy origin) {
        this.mMarkerOrigin = origin;
    }

    public MissionItemProxy getMarkerOrigin() {
        return mMarkerOrigin;
    }

    @Override
    public LatLong getPosition() {
        // The cast assumes the origin wraps a spatial item; any other mission item would throw
        // ClassCastException here and in setPosition.
        return ((BaseSpatialItem) mMarkerOrigin.getMissionItem()).getCoordinate();
    }

    @Override
    public void setPosition(LatLong coord) {
        final BaseSpatialItem item = (BaseSpatialItem) mMarkerOrigin.getMissionItem();
        // The dragged point carries only latitude and longitude, so the old altitude is kept: an
        // item at 30 m dragged elsewhere stays at 30 m. An item with no coordinate yet gets
        // altitude 0.
        final LatLongAlt old = item.getCoordinate();
        item.setCoordinate(new LatLongAlt(coord.getLatitude(), coord.getLongitude(),
                old == null ? 0 : old.getAltitude()));
    }

    @Override
    public Bitmap getIcon(Resources res) {
        // Selection is read on every call, so the icon follows the item's selection without the
        // marker tracking it.
        return BitmapFactory.decodeResource(res,
                mMarkerOrigin.isSelection() ? getSelectedIconResource() : getIconResource());
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public float getAnchorV() {
        // 0.5 puts the icon's vertical centre, not its bottom edge, on the coordinate.
        return 0.5f;
    }

    protected abstract int getIconResource();

    protected abstract int getSelectedIconResource();
}
