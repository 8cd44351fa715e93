/*
 * Declares what the app needs from any map provider: camera moves and zoom, adding and removing
 * markers and polylines, drawing paths and footprints, listener hooks, and tile downloads over a
 * visible area. Paths are read through a PathSource rather than passed as lists. Markers come as
 * MarkerInfo objects, whose ProxyMarker carries their later changes to the map.
 */
package org.britevel.android.maps;

import android.location.LocationListener;

import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.coordinate.LatLongAlt;
import com.raltatix.services.android.lib.drone.property.FootPrint;

import org.britevel.android.maps.providers.DPMapProvider;
import org.britevel.android.maps.providers.google_map.tiles.mapbox.offline.MapDownloader;
import org.britevel.android.utils.prefs.AutoPanMode;

import java.util.Collection;
import java.util.List;

/**
 * A map the app draws on: markers, polylines, mission and flight paths, footprints, and the camera.
 */
public interface DPMap {

    /**
     * Key string for the flight-path display flag.
     */
    String EXTRA_SHOW_FLIGHT_PATH = "extra_show_flight_path";
    /**
     * ARGB ints: alpha 0x40 over white for polygons, alpha 0x30 over green for camera footprints.
     */
    int POLYGONS_FILL_COLOR = 0x40ffffff;
    int FOOTPRINT_FILL_COLOR = 0x3000ff00;

    /**
     * Lets updateMissionPath and updateDroneLeashPath read the current points from their source.
     */
    interface PathSource {
        List<LatLong> getPathPoints();
    }

    /** The corners of the map's visible area. */
    class VisibleMapArea {
        /**
         * downloadMapTiles takes this same type as its region.
         */
        public LatLong farLeft;
        public LatLong nearLeft;
        public LatLong nearRight;
        public LatLong farRight;
    }

    interface OnMapClickListener {
        void onMapClick(LatLong coord);
    }

    interface OnMapLongClickListener {
        void onMapLongClick(LatLong coord);
    }

    interface OnMarkerClickListener {
        boolean onMarkerClick(MarkerInfo markerInfo);
    }

    interface OnMarkerDragListener {
        void onMarkerDrag(MarkerInfo markerInfo);

        void onMarkerDragEnd(MarkerInfo markerInfo);

        void onMarkerDragStart(MarkerInfo markerInfo);
    }

    DPMapProvider getProvider();

    VisibleMapArea getVisibleMapArea();

    LatLong getMapCenter();

    float getMapZoomLevel();

    float getMaxZoomLevel();

    float getMinZoomLevel();

    void selectAutoPanMode(AutoPanMode mode);

    /**
     * Padding comes in the order left, top, right, bottom, as in Android view padding.
     */
    void setMapPadding(int left, int top, int right, int bottom);

    void invalidateMapView();

    void clearAll();

    void clearMarkers();

    void clearPolylines();

    void clearFlightPath();

    void addMarker(MarkerInfo markerInfo);

    /**
     * dragEnabled applies to the whole list at once.
     */
    void addMarkers(List<MarkerInfo> markerInfoList, boolean dragEnabled);

    void removeMarker(MarkerInfo markerInfo);

    void removeMarkers(Collection<MarkerInfo> markerInfos);

    void addPolyline(PolylineInfo polylineInfo);

    void removePolyline(PolylineInfo polylineInfo);

    /**
     * Takes one point at a time, with altitude, unlike the path updates, which take lists.
     */
    void addFlightPathPoint(LatLongAlt coord);

    List<LatLong> projectPathIntoMap(List<LatLong> pathPoints);

    void updateDroneLeashPath(PathSource pathSource);

    void updateMissionPath(PathSource pathSource);

    /**
     * One inner list per polygon outline.
     */
    void updatePolygonsPaths(List<List<LatLong>> paths);

    void updateFlightPath();

    void addCameraFootprint(FootPrint footPrint);

    void updateRealTimeFootprint(FootPrint footPrint);

    void saveCameraPosition();

    void loadCameraPosition();

    void zoomToFit(List<LatLong> coords);

    void zoomToFitMyLocation(List<LatLong> coords);

    void goToMyLocation();

    void goToDroneLocation();

    void updateCamera(LatLong coord, float zoomLevel);

    void updateCameraBearing(float bearing);

    void setOnMapClickListener(OnMapClickListener listener);

    void setOnMapLongClickListener(OnMapLongClickListener listener);

    void setOnMarkerDragListener(OnMarkerDragListener listener);

    void setOnMarkerClickListener(OnMarkerClickListener listener);

    void setLocationListener(LocationListener listener);

    /**
     * minimumZ and maximumZ bound the zoom levels requested for mapRegion.
     */
    void downloadMapTiles(MapDownloader downloader, VisibleMapArea mapRegion, int minimumZ, int maximumZ);
}
