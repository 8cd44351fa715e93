/*
 * A MyLocationNewOverlay that handles each location fix as usual, then passes the same fix and
 * source to one optional consumer set through registerLocationListener.
 */
package org.britevel.android.maps.providers.google_map_china;

import android.location.Location;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.IMyLocationConsumer;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * The phone's location on the map, which also hands each fix to a registered consumer.
 */
public class MyGcjLocationNewOverlay extends MyLocationNewOverlay {

    private IMyLocationConsumer locationListener;

    public MyGcjLocationNewOverlay(IMyLocationProvider provider, MapView mapView) {
        super(provider, mapView);
    }

    public void registerLocationListener(IMyLocationConsumer listener) {
        // Only one consumer is kept: a new registration replaces the old one, and null stops the
        // forwarding.
        this.locationListener = listener;
    }

    @Override
    public void onLocationChanged(Location location, IMyLocationProvider source) {
        // The overlay handles the fix before the consumer sees it.
        super.onLocationChanged(location, source);
        if (locationListener != null) {
            locationListener.onLocationChanged(location, source);
        }
    }
}
