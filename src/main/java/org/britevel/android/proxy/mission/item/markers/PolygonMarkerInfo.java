/*
 * The markers drawn for a survey's polygon, each fixed to one point and tagged with a type. Only
 * vertex markers can be dragged, and a drag writes the new point back into the survey's polygon
 * list at the marker's index. Edge, grid start and grid end markers are virtual: they only show
 * where something is or could be added. The type picks both the icon and this behaviour.
 */
package org.britevel.android.proxy.mission.item.markers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.drone.mission.item.complex.Survey;

import org.britevel.android.R;
import org.britevel.android.maps.MarkerInfo;
import org.britevel.android.proxy.mission.item.MissionItemProxy;

/**
 * A marker of a survey polygon: a vertex (draggable), an edge midpoint, or the grid's start or
 * end.
 */
public class PolygonMarkerInfo extends MarkerInfo {

    /**
     * Values returned by getMarkerType; getIcon, setPosition, isDraggable and isVirtualPoint each
     * branch on them.
     */
    public static final int TYPE_VERTEX = 0;
    public static final int TYPE_GRID_START = 1;
    public static final int TYPE_GRID_END = 2;
    public static final int TYPE_EDGE = 3;

    private final MissionItemProxy markerOrigin;
    private final Survey survey;
    private final int index;
    private final int type;
    /**
     * Held apart from the survey so that every type can report a position; only for vertices is it
     * kept in step with the polygon.
     */
    private LatLong point;

    /** The midpoint of the edge from a to b. */
    public PolygonMarkerInfo(LatLong a, LatLong b, MissionItemProxy origin, Survey survey, int edgeIndex) {
        // A plain average of the two coordinates: a at (10, 20) and b at (12, 24) gives a marker
        // at (11, 22), indexed by the edge.
        this(new LatLong((a.getLatitude() + b.getLatitude()) / 2, (a.getLongitude() + b.getLongitude()) / 2),
                origin, survey, edgeIndex, TYPE_EDGE);
    }

    public PolygonMarkerInfo(LatLong point, MissionItemProxy origin, Survey survey, int index, int type) {
        this.point = point;
        this.markerOrigin = origin;
        this.survey = survey;
        this.index = index;
        this.type = type;
    }

    /** A polygon vertex. */
    public PolygonMarkerInfo(LatLong point, MissionItemProxy origin, Survey survey, int vertexIndex) {
        this(point, origin, survey, vertexIndex, TYPE_VERTEX);
    }

    public Survey getSurvey() {
        return survey;
    }

    public int getIndex() {
        return index;
    }

    public MissionItemProxy getMarkerOrigin() {
        return markerOrigin;
    }

    @Override
    public int getMarkerType() {
        return type;
    }

    @Override
    public Bitmap getIcon(Resources res) {
        final int icon;
        // Start and end share one icon. The default branch covers TYPE_VERTEX and any other value.
        switch (type) {
            case TYPE_GRID_START:
            case TYPE_GRID_END:
                icon = R.drawable.ic_wp_icon_start;
                break;
            case TYPE_EDGE:
                icon = R.drawable.ic_wp_map_polygon_add;
                break;
            default:
                icon = R.drawable.ic_wp_map_polygon;
        }
        return BitmapFactory.decodeResource(res, icon);
    }

    @Override
    public LatLong getPosition() {
        return point;
    }

    @Override
    public void setPosition(LatLong coord) {
        point = coord;
        // The bounds check skips the write-back when the polygon has fewer points than the index,
        // for example after points were removed. In that case, and for non-vertex types, only this
        // marker moves.
        if (type == TYPE_VERTEX && index < survey.getPolygonPoints().size()) {
            survey.getPolygonPoints().set(index, coord);
        }
    }

    @Override
    public boolean isDraggable() {
        return type == TYPE_VERTEX;
    }

    @Override
    public boolean isVirtualPoint() {
        // Every type except a vertex is virtual, matching isDraggable's rule the other way round.
        return type != TYPE_VERTEX;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public float getAnchorV() {
        return 0.5f;
    }
}
