/*
 * An osmdroid Polygon that passes single taps and long presses landing inside its shape to a
 * MapEventsReceiver, as geographic points. The receiver's answer is returned, so it decides
 * whether the event is consumed.
 */
package org.britevel.android.maps.providers.google_map_china;

import android.view.MotionEvent;

import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Polygon;

public class PolygonOptions  extends Polygon{



    /**
     * Must be non-null, because both handlers call it without a check.
     */
    private MapEventsReceiver  mReceiver;

    public PolygonOptions( MapEventsReceiver  receiver)
    {

        super();

        mReceiver = receiver;

    }


    @Override
    public boolean onSingleTapConfirmed(final MotionEvent event, final MapView mapView) {
        // Touches outside the polygon return false, so other overlays can still handle them.
        if (!contains(event)) return false;

        final Projection pj = mapView.getProjection();
        // Pixel coordinates are cut to int and converted to a map position through the current
        // projection.
        final GeoPoint eventPos = (GeoPoint) pj.fromPixels((int)event.getX(), (int)event.getY());

        return mReceiver.singleTapConfirmedHelper(eventPos);
    }

    @Override
    public boolean onLongPress(MotionEvent event, MapView mapView) {
        if (!contains(event)) return false;
        final Projection pj = mapView.getProjection();
        final GeoPoint eventPos = (GeoPoint) pj.fromPixels((int)event.getX(), (int)event.getY());
        return mReceiver.longPressHelper(eventPos);

    }
}
