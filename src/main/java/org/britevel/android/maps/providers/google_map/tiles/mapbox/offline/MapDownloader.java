package org.britevel.android.maps.providers.google_map.tiles.mapbox.offline;

/**
 * Downloads a map area's tiles for offline use. No map provider here downloads tiles.
 */
public interface MapDownloader {
}
