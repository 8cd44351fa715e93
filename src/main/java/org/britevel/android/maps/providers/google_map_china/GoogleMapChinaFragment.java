/*
 * Implements the DPMap map interface as an Android Fragment on top of an osmdroid MapView that
 * shows satellite tiles. Callers pass in MarkerInfo, PolylineInfo, path sources and footprints. It
 * converts their LatLong coordinates to osmdroid GeoPoints, adds native overlays to the view, and
 * keeps maps from each native marker or polyline back to its info object, so taps, drags and later
 * updates can be routed both ways. The view is inflated in onCreateView and configured in
 * onActivityCreated, so most methods do nothing until the map exists. Camera follow depends on the
 * shared auto-pan mode: drone GPS broadcasts move the camera in DRONE mode, and phone location
 * fixes move it in USER mode.
 */
package org.britevel.android.maps.providers.google_map_china;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baidu.mapapi.map.Stroke;
import com.raltatix.android.client.Drone;
import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.coordinate.LatLongAlt;
import com.raltatix.services.android.lib.drone.property.FootPrint;
import com.raltatix.services.android.lib.drone.property.Gps;
import com.galbedex.tower.basekit.utils.common.ToastShow;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.britevel.android.BriteVelApp;
import org.britevel.android.R;
import org.britevel.android.graphic.map.GraphicHome;
import org.britevel.android.maps.DPMap;
import org.britevel.android.maps.MarkerInfo;
import org.britevel.android.maps.PolylineInfo;
import org.britevel.android.maps.providers.DPMapProvider;
import org.britevel.android.maps.providers.google_map.tiles.mapbox.offline.MapDownloader;
import org.britevel.android.proxy.mission.item.markers.PolygonMarkerInfo;
import com.raltatix.services.android.lib.util.LatLongBounds;
import org.britevel.android.utils.MapUtils;
import org.britevel.android.utils.prefs.AutoPanMode;
import org.britevel.android.utils.prefs.BriteVelPrefs;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.IMyLocationConsumer;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;

/**
 * Every DPMap call that touches overlays first checks getMap(), which is null until onCreateView
 * has run, so earlier calls are dropped rather than queued. Native overlays added here are kept in
 * fields and maps so that the clear and remove methods can take them off the MapView later.
 */
public class GoogleMapChinaFragment extends Fragment implements
        DPMap {

    private static final String TAG = GoogleMapChinaFragment.class
            .getSimpleName();

    /**
     * Selectors for updatePath that choose the stroke style of a newly created path polyline.
     */
    public static final int LEASH_PATH = 0;
    public static final int MISSION_PATH = 1;
    public static final int FLIGHT_PATH = 2;

    /**
     * Source-only IntDef, so lint flags an int passed as the type argument of updatePath that is
     * not one of the three path constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LEASH_PATH, MISSION_PATH, FLIGHT_PATH})
    private @interface PolyLineType {
    }

    /**
     * Shared by all instances. The static block fills it once with the drone GPS position action
     * and the map rotation preference action, both delivered through LocalBroadcastManager.
     */
    private static final IntentFilter mEventFilter = new IntentFilter();

    static {
        mEventFilter.addAction("com.raltatix.services.android.lib.attribute.event.GPS_POSITION");
        mEventFilter.addAction("org.britevel.android.ACTION_MAP_ROTATION_PREFERENCE_UPDATED");
    }

    /**
     * When polygon and footprint overlays are built, their strokeWidth and color are read off
     * these two Stroke objects field by field.
     */
    private static final Stroke mPolygonStroke = new Stroke(1, Color.BLACK);
    private static final Stroke mFootprintStroke = new Stroke(2, 0);
    /**
     * Created in setupMapUI. It stays null if the map view was never found, which is why the
     * lifecycle methods test it before use.
     */
    private MyGcjLocationNewOverlay myLocationOverlay;
    private GpsMyLocationProvider myGpsMyLocationProvider;
    private MyGpsLocationListener mGpsLocListener = new MyGpsLocationListener();
    protected BriteVelApp mDpApp;
    /**
     * Holds the current camera follow mode, starting at DISABLED. The broadcast receiver reads it
     * for DRONE, MyGpsLocationListener reads it for USER, and selectAutoPanMode swaps it.
     */
    private final AtomicReference<AutoPanMode> mPanMode = new AtomicReference<>(AutoPanMode.DISABLED);
    private MapView mMapView;
    /**
     * Keyed by the native osmdroid marker, because click and drag callbacks only receive the
     * native marker and must find the MarkerInfo to report. Entries are added in addMarker and
     * addMarkers and dropped by removeMarker and clearMarkers.
     */
    private final Map<Marker, MarkerInfo> mMarkersMap = new HashMap<>();
    /**
     * Same role as mMarkersMap, for polylines added through addPolyline.
     */
    private final Map<Polyline, PolylineInfo> mPolyLinesMap = new HashMap<>();
    /**
     * Accumulated flight track. The same list is handed to the flight path polyline on every
     * refresh, and clearFlightPath empties it.
     */
    private List<GeoPoint> mFlightPathPoints = new LinkedList<>();
    private Polyline mFlightPath;
    /**
     * Holds the two-point paths from updatePolygonsPaths, drawn as lines because a polygon needs
     * at least three vertices. clearPolygonPaths empties this list and mPolygonsPaths.
     */
    private List<Polyline> mErrPolygonsLines = new ArrayList<>();
    private List<Polygon> mPolygonsPaths = new ArrayList<>();
    private Polyline mDroneLeashPath;
    private Polyline mMissionPath;
    private Polygon mFootprintPoly;
    /**
     * Height of the mission control bar in pixels, added to every bottom padding passed to
     * setMapPadding.
     */
    private int baseBottomPadding;
    /**
     * Read from the fragment arguments. When false, addFlightPathPoint discards points and
     * updateFlightPath does nothing.
     */
    private boolean showFlightPath;
    private BriteVelPrefs mAppPrefs;

    /**
     * Registered in onStart and unregistered in onStop, so broadcasts reach it only while the
     * fragment is started.
     */
    private final BroadcastReceiver mEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.raltatix.services.android.lib.attribute.event.GPS_POSITION":
                    // A drone GPS update moves the camera only in DRONE pan mode, and only when
                    // the drone is connected and reports a valid fix. updateCamera(LatLong) keeps
                    // the current zoom level.
                    if (mPanMode.get() == AutoPanMode.DRONE) {
                        Drone drone = getDroneApi();
                        if (!drone.isConnected())
                            break;
                        Gps droneGps = drone
                                .getAttribute("com.raltatix.services.android.lib.attribute.GPS");
                        if (droneGps != null && droneGps.isValid()) {
                            LatLong droneLocation = droneGps
                                    .getPosition();
                            updateCamera(droneLocation);
                        }
                    }
                    break;
                // The rotation preference action is in the filter, but matching it here has no
                // effect on the map.
                case "org.britevel.android.ACTION_MAP_ROTATION_PREFERENCE_UPDATED":
                    break;
            }
        }
    };
    /**
     * These native listener objects are built in setupMapListeners. Markers added before setupMap
     * has run get null listeners and never forward clicks or drags.
     */
    private Marker.OnMarkerClickListener mOSMMarkerClickListener;
    private DPMap.OnMarkerDragListener mMarkerDragListener;
    private Marker.OnMarkerDragListener mOSMMarkerDragListener;

    /**
     * Builds a fresh Location with a fixed provider name and copies only latitude and longitude,
     * so accuracy, altitude, bearing and time do not reach the listener. A null location or a
     * missing listener means no call.
     */
    private void notifyToLocatorActivity(Location location) {
        if (location != null && mLocationListener != null) {
            Location loc = new Location("GoogleChinaMap");
            loc.setLongitude(location.getLongitude());
            loc.setLatitude(location.getLatitude());
            mLocationListener.onLocationChanged(loc);
        }
    }

    private DPMap.OnMapClickListener mMapClickListener;
    private DPMap.OnMapLongClickListener mMapLongClickListener;
    private LocationListener mLocationListener;
    private DPMap.OnMarkerClickListener mMarkerClickListener;


    @Override
    public DPMapProvider getProvider() {
        return DPMapProvider.GOOGLE_MAP_CHINA;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Requires the hosting application to be a BriteVelApp; getDroneApi reads the drone
        // from it.
        mDpApp = (BriteVelApp) activity.getApplication();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final Context context = getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_googlemap_china, container, false);
        // mMapView is assigned here. From this point getMap() is non-null for the rest of the
        // fragment's life, unless the layout lacks the view.
        mMapView = view.findViewById(R.id.map_osm);
        // getDimension returns a float pixel value and the cast truncates it, so 112.5 px becomes
        // 112.
        baseBottomPadding = (int) getResources().getDimension(R.dimen.mission_control_bar_height);

        mAppPrefs = BriteVelPrefs.getInstance(context);

        // Without arguments, showFlightPath keeps its default of false and no flight path is
        // drawn.
        Bundle args = getArguments();
        if (args != null) {
            showFlightPath = args.getBoolean(EXTRA_SHOW_FLIGHT_PATH);
        }
        return view;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup runs here because it needs the view that onCreateView created, plus getActivity()
        // for the location provider and resources.
        setupMap();
    }


    @Override
    public void onStart() {
        super.onStart();

        final Context context = getActivity().getApplicationContext();
        // Local broadcasts only reach receivers inside this app process.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.registerReceiver(mEventReceiver, mEventFilter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Following the user's location is switched off in onPause and back on here, so the
        // overlay recenters the map only while the fragment is resumed.
        if (myLocationOverlay != null) {
            myLocationOverlay.enableFollowLocation();

        }
        //noinspection ConstantConditions
        if (getMap() != null) {
            // MapView has its own onResume and onPause, which this fragment forwards to it.
            getMap().onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (myLocationOverlay != null) {
            myLocationOverlay.disableFollowLocation();
        }
        //noinspection ConstantConditions
        if (getMap() != null) {
            getMap().onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        final Context context = getActivity().getApplicationContext();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.unregisterReceiver(mEventReceiver);

    }

    @Override
    public void clearAll() {
        clearMarkers();
        clearPolylines();
        clearFlightPath();
        clearMissionPath();
        clearFootPrints();
        clearPolygonPaths();
        clearDroneLeashPath();
    }

    @Override
    public void clearMarkers() {
        // Each MarkerInfo detaches through its own proxy. The map is cleared only after the loop,
        // because removing entries while iterating over values() would throw
        // ConcurrentModificationException.
        for (MarkerInfo info : mMarkersMap.values()) {
            info.removeProxyMarker();
        }
        mMarkersMap.clear();
    }

    @Override
    public void clearPolylines() {
        for (PolylineInfo info : mPolyLinesMap.values()) {
            info.removeProxy();
        }
        mPolyLinesMap.clear();
    }

    @Override
    public void clearFlightPath() {
        // The point list is emptied even when no polyline exists yet, so the next
        // addFlightPathPoint starts a new track from a single point.
        mFlightPathPoints.clear();
        if (mFlightPath != null) {
            removeMapOverlay(mFlightPath);
            mFlightPath = null;
        }
    }

    private void clearMissionPath() {
        if (mMissionPath != null) {
            removeMapOverlay(mMissionPath);
            mMissionPath = null;
        }
    }

    private void clearFootPrints() {
        if (mFootprintPoly != null) {
            removeMapOverlay(mFootprintPoly);
            mFootprintPoly = null;
        }
    }

    /**
     * Removes both the filled polygons and the two-point lines drawn by updatePolygonsPaths.
     */
    private void clearPolygonPaths() {
        for (Polygon polygon : mPolygonsPaths) {
            removeMapOverlay(polygon);
        }
        mPolygonsPaths.clear();
        for (Polyline polyline : mErrPolygonsLines) {
            removeMapOverlay(polyline);
        }
        mErrPolygonsLines.clear();
    }

    private void clearDroneLeashPath() {
        if (mDroneLeashPath != null) {
            removeMapOverlay(mDroneLeashPath);
            mDroneLeashPath = null;
        }
    }

    @Override
    public void addFlightPathPoint(LatLongAlt latLongAlt) {
        if (getMap() == null) return;

        // The point is converted before the showFlightPath check, but when the path is hidden it
        // is thrown away, so no history builds up to show later.
        GeoPoint newPoint = MapUtils.coordToOsmdroidPoint(latLongAlt);
        if (!showFlightPath)
            return;
        mFlightPathPoints.add(newPoint);
        // A polyline needs two points. The first call only stores its point, the second creates
        // and adds the polyline, and later calls pass the grown list to setPoints again so the
        // drawn line picks up the new point.
        if (mFlightPathPoints.size() >= 2) {
            if (mFlightPath == null) {
                Polyline flightPath = new Polyline();
                flightPath.setColor(-169665);
                flightPath.setWidth(6f);
                flightPath.setPoints(mFlightPathPoints);
                //noinspection ConstantConditions
                getMap().getOverlayManager().add(flightPath);
                mFlightPath = flightPath;
            } else {
                mFlightPath.setPoints(mFlightPathPoints);
            }
        } else {
            // Reached when only one point is stored. Removes a polyline left over from an earlier
            // track, if there is one.
            if (mFlightPath != null) {
                removeMapOverlay(mFlightPath);
                mFlightPath = null;
            }
        }

    }

    @Override
    public void addMarker(MarkerInfo markerInfo) {
        // The isOnMap test stops the same MarkerInfo being drawn twice. A MarkerInfo without a
        // position makes fromMarkerInfo return null and is skipped.
        if (getMap() == null || markerInfo == null || markerInfo.isOnMap()) {
            return;
        }

        Marker nativeMarker = fromMarkerInfo(markerInfo);
        if (nativeMarker == null) {
            return;
        }
        nativeMarker.setOnMarkerClickListener(mOSMMarkerClickListener);
        nativeMarker.setOnMarkerDragListener(mOSMMarkerDragListener);
        //noinspection ConstantConditions
        getMap().getOverlayManager().add(nativeMarker);
        // The proxy lets later changes made through the MarkerInfo reach this native marker. The
        // map entry lets native callbacks reach the MarkerInfo.
        markerInfo.setProxyMarker(new ProxyMapMarker(nativeMarker, getMap()));
        mMarkersMap.put(nativeMarker, markerInfo);
    }

    @Override
    public void addMarkers(List<MarkerInfo> markerInfoList, boolean dragEnabled) {
        if (getMap() == null || markerInfoList == null || markerInfoList.isEmpty()) {
            return;
        }

        // The first pass builds native markers into an array aligned with the input list by index,
        // so the second pass can pair each marker with the MarkerInfo at the same position.
        int size = markerInfoList.size();
        Marker[] markerList = new Marker[size];
        for (int i = 0; i < size; i++) {
            MarkerInfo info = markerInfoList.get(i);
            // A PolygonMarkerInfo that is not draggable is always built with dragging off, and it
            // skips the isOnMap test the other entries get. Any other entry already on the map
            // leaves a null slot. For example, with dragEnabled true and a list of [A already on
            // map, B new], the array ends as [null, draggable marker for B].
            if (info instanceof PolygonMarkerInfo && !info.isDraggable()) {
                markerList[i] = fromMarkerInfo(info, false);
            } else {
                markerList[i] = info.isOnMap() ? null : fromMarkerInfo(info, dragEnabled);
            }
        }

        for (int i = 0; i < size; i++) {
            Marker nativeMarker = markerList[i];
            // Null slots come from entries already on the map or entries without a position.
            if (nativeMarker == null)
                continue;

            nativeMarker.setOnMarkerClickListener(mOSMMarkerClickListener);
            nativeMarker.setOnMarkerDragListener(mOSMMarkerDragListener);
            //noinspection ConstantConditions
            getMap().getOverlayManager().add(nativeMarker);
            MarkerInfo markerInfo = markerInfoList.get(i);
            markerInfo.setProxyMarker(new ProxyMapMarker(nativeMarker, getMap()));
            mMarkersMap.put(nativeMarker, markerInfo);
        }
    }

    @Override
    public void addPolyline(PolylineInfo polylineInfo) {
        if (getMap() == null || polylineInfo == null || polylineInfo.isOnMap()) {
            return;
        }

        // Fewer than two converted points yield null, and such a PolylineInfo is neither drawn nor
        // tracked.
        Polyline polyline = fromPolylineInfo(polylineInfo);
        if (polyline == null) {
            return;
        }

        //noinspection ConstantConditions
        getMap().getOverlayManager().add(polyline);
        polylineInfo.setProxyPolyline(new ProxyMapPolyline(polyline, getMap()));
        mPolyLinesMap.put(polyline, polylineInfo);
    }

    private Polyline fromPolylineInfo(PolylineInfo polylineInfo) {
        // Color, visibility and width are copied from the info object here; later changes go
        // through ProxyMapPolyline.
        List<GeoPoint> geoPoints = MapUtils.coordToOsmdroidPoint(polylineInfo
                .getPoints());
        if (geoPoints.size() <= 1) {
            return null;
        }
        final Polyline polyline = new Polyline();
        polyline.setPoints(geoPoints);
        polyline.setColor(polylineInfo.getColor());
        polyline.setVisible(polylineInfo.isVisible());
        polyline.setWidth(polylineInfo.getWidth());

        return polyline;
    }

    /**
     * Copies every display property of the MarkerInfo onto a new osmdroid marker, with enabledDrag
     * overriding the info's own draggable flag. Returns null when the map is missing or the info
     * has no position.
     */
    private Marker fromMarkerInfo(MarkerInfo markerInfo, boolean enabledDrag) {
        LatLong coord = markerInfo.getPosition();
        if (getMap() == null || coord == null) {
            return null;
        }
        Marker nativeMarker = new Marker(getMap());
        nativeMarker.setPosition(MapUtils.coordToOsmdroidPoint(coord));
        nativeMarker.setDraggable(enabledDrag);
        nativeMarker.setAlpha(markerInfo.getAlpha());
        nativeMarker.setInfoWindowAnchor(markerInfo.getInfoWindowAnchorU(),
                markerInfo.getInfoWindowAnchorV());
        nativeMarker.setAnchor(markerInfo.getAnchorU(),
                markerInfo.getAnchorV());
        nativeMarker.setRotation(markerInfo.getRotation());
        nativeMarker.setSnippet(markerInfo.getSnippet());
        nativeMarker.setTitle(markerInfo.getTitle());
        nativeMarker.setFlat(markerInfo.isFlat());
        nativeMarker.setVisible(markerInfo.isVisible());
        // When the info supplies no icon, the waypoint drawable ic_wp_map is decoded and used. If
        // that decode also returns null, the marker keeps osmdroid's default icon.
        Bitmap icon = markerInfo.getIcon(getResources());
        if (icon != null) {
            nativeMarker.setIcon(new BitmapDrawable(getResources(), icon));
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wp_map);
            if (bitmap != null) {
                nativeMarker.setIcon(new BitmapDrawable(getResources(), bitmap));
                new BitmapDrawable();
            }
        }
        return nativeMarker;
    }

    private Marker fromMarkerInfo(MarkerInfo markerInfo) {
        // Uses the MarkerInfo's own draggable flag.
        return fromMarkerInfo(markerInfo, markerInfo.isDraggable());
    }

    @Override
    public List<LatLong> projectPathIntoMap(List<LatLong> path) {
        List<LatLong> coords = new ArrayList<LatLong>();
        if (getMap() == null) {
            return coords;
        }

        Projection projection = getMap().getProjection();
        for (LatLong coord : path) {
            IGeoPoint gp = projection.fromPixels((int) coord.getLatitude(), (int) coord.getLongitude());
            LatLong pathCoord = MapUtils.osmdroidLatLngToCoord(gp);
            coords.add(pathCoord);
        }

        return coords;
    }

    @Override
    public void removeMarkers(Collection<MarkerInfo> markerInfos) {
        // Each entry is passed to removeMarker, which itself skips null entries and entries not on
        // the map.
        if (getMap() == null || markerInfos == null || markerInfos.isEmpty()) {
            return;
        }

        for (MarkerInfo markerInfo : markerInfos) {
            removeMarker(markerInfo);
        }
    }

    @Override
    public void removePolyline(PolylineInfo polylineInfo) {
        if (getMap() == null || polylineInfo == null || !polylineInfo.isOnMap()) {
            return;
        }

        // The proxy is read before removeProxy is called, because its polyline field is the key
        // into mPolyLinesMap. The cast assumes the proxy was created by addPolyline.
        ProxyMapPolyline proxy = (ProxyMapPolyline) polylineInfo.getProxyPolyline();
        polylineInfo.removeProxy();
        mPolyLinesMap.remove(proxy.polyline);
    }

    @Override
    public void removeMarker(MarkerInfo markerInfo) {
        if (getMap() == null || markerInfo == null || !markerInfo.isOnMap()) {
            return;
        }

        // The proxy is read before removeProxyMarker is called, because its marker field is the
        // key into mMarkersMap. The cast assumes the proxy was created by addMarker or addMarkers.
        ProxyMapMarker proxy = (ProxyMapMarker) markerInfo.getProxyMarker();
        markerInfo.removeProxyMarker();
        mMarkersMap.remove(proxy.marker);
    }

    /**
     * Returns the polyline the caller should store. That is the same object updated in place, a
     * new one added to the map, or null when the source has fewer than two points, in which case
     * any existing path has been removed. A null pathSource or a missing map returns path
     * unchanged.
     */
    private Polyline updatePath(Polyline path, PathSource pathSource, @PolyLineType int type) {
        if (getMap() == null || pathSource == null) {
            return path;
        }

        final List<LatLong> coords = pathSource.getPathPoints();

        final List<GeoPoint> flightPathPoints = new ArrayList<GeoPoint>(coords.size());
        for (LatLong coord : coords) {
            flightPathPoints.add(MapUtils.coordToOsmdroidPoint(coord));
        }

        if (flightPathPoints.size() < 2) {
            if (path != null) {
                removeMapOverlay(path);
                path = null;
            }
            return path;
        }

        if (path == null) {
            Polyline polyline = new Polyline();
            // Style is set only when a polyline is created; later updates change only its points.
            // Leash width is 2 dp scaled to pixels, and mission width is a fixed 4 px.
            switch (type) {
                case LEASH_PATH:
                    polyline.setColor(Color.WHITE);
                    polyline.setWidth(MapUtils.scaleDpToPixels(2, getResources()));
                    polyline.setPoints(flightPathPoints);
                    break;
                case MISSION_PATH:
                    polyline.setColor(Color.WHITE);
                    polyline.setWidth(4f);
                    polyline.setPoints(flightPathPoints);
                    break;
            }

            //noinspection ConstantConditions
            getMap().getOverlayManager().add(polyline);
            return polyline;
        } else {
            path.setPoints(flightPathPoints);
            return path;
        }
    }

    @Override
    public void updateDroneLeashPath(PathSource pathSource) {
        // Storing the return value keeps the field in step with what is on the map, including null
        // after a removal.
        mDroneLeashPath = updatePath(mDroneLeashPath, pathSource, LEASH_PATH);
    }

    @Override
    public void updateMissionPath(PathSource pathSource) {
        mMissionPath = updatePath(mMissionPath, pathSource, MISSION_PATH);
    }


    @Override
    public void updatePolygonsPaths(List<List<LatLong>> paths) {
        // Every call replaces all previous polygon paths.
        if (getMap() == null) return;
        clearPolygonPaths();
        for (List<LatLong> points : paths) {
            Polygon polygon = new Polygon();
            polygon.setFillColor(POLYGONS_FILL_COLOR);
            polygon.setStrokeWidth(mPolygonStroke.strokeWidth);
            polygon.setStrokeColor(mPolygonStroke.color);
            List<GeoPoint> polyPath = new ArrayList<>(points.size());
            for (LatLong point : points) {
                polyPath.add(MapUtils.coordToOsmdroidPoint(point));
            }
            // Paths with fewer than two points are skipped. Exactly two points become a line in
            // mErrPolygonsLines, and three or more become a filled polygon in mPolygonsPaths. In
            // the first two cases the polygon created above is discarded.
            if (points == null || points.size() < 2)
                continue;

            if (points.size() == 2) {
                Polyline line = new Polyline();
                line.setColor(mPolygonStroke.color);
                line.setWidth(mPolygonStroke.strokeWidth);
                line.setPoints(polyPath);
                //noinspection ConstantConditions
                getMap().getOverlayManager().add(line);
                mErrPolygonsLines.add(line);
            } else {
                polygon.setPoints(polyPath);
                //noinspection ConstantConditions
                getMap().getOverlayManager().add(polygon);
                mPolygonsPaths.add(polygon);
            }
        }
    }

    @Override
    public void updateFlightPath() {
        // Redraws from the stored points without adding one, using the same style and the same
        // two-point rule as addFlightPathPoint.
        if (getMap() == null) return;
        if (!showFlightPath)
            return;
        if (mFlightPathPoints.size() >= 2) {
            if (mFlightPath == null) {
                Polyline flightPath = new Polyline();
                flightPath.setColor(-169665);
                flightPath.setWidth(6f);
                flightPath.setPoints(mFlightPathPoints);
                //noinspection ConstantConditions
                getMap().getOverlayManager().add(flightPath);
                mFlightPath = flightPath;
            } else {
                mFlightPath.setPoints(mFlightPathPoints);
            }
        } else {
            if (mFlightPath != null) {
                removeMapOverlay(mFlightPath);
                mFlightPath = null;
            }
        }

    }

    @Override
    public void addCameraFootprint(FootPrint footPrint) {
        if (getMap() == null) return;
        // Each call adds a separate footprint polygon. It is not kept in any field, so clearAll
        // does not remove it.
        Polygon polygon = new Polygon();
        polygon.setStrokeWidth(mFootprintStroke.strokeWidth);
        polygon.setStrokeColor(mFootprintStroke.color);
        polygon.getFillPaint().setColor(FOOTPRINT_FILL_COLOR);
        List<GeoPoint> polyPath = new ArrayList<>();
        for (LatLong point : footPrint.getVertexInGlobalFrame()) {
            polyPath.add(MapUtils.coordToOsmdroidPoint(point));
        }
        polyPath.add(polyPath.get(0));//闭合
        polygon.setPoints(polyPath);
        //noinspection ConstantConditions
        getMap().getOverlayManager().add(polygon);
    }

    @Override
    public void saveCameraPosition() {
        if (getMap() == null) return;
        // The zoom is truncated before the check, so a zoom of 0.8 becomes 0 and nothing is saved,
        // while 1.2 passes. The value stored is still the untruncated zoom.
        int mapZoom = (int) getMapZoomLevel();
        // Don't save a position that is zoomed out below level 1
        if (mapZoom < 1) {
            return;
        }
        // Latitude, longitude, bearing and zoom go into SharedPreferences as floats, so
        // coordinates keep only about seven significant digits.
        mAppPrefs.prefs.edit()
                .putFloat("pref_map_lat", (float) getMapCenter().getLatitude())
                .putFloat("pref_map_lng", (float) getMapCenter().getLongitude())
                .putFloat("pref_map_bea", getMap().getMapOrientation())
                .putFloat("pref_map_zoom", getMapZoomLevel()).apply();
    }

    @Override
    public void loadCameraPosition() {
        if (getMap() == null) return;
        SharedPreferences settings = mAppPrefs.prefs;

        // Missing keys fall back to bearing 0, zoom 17 and a fixed default center. The orientation
        // is applied directly, while the center and zoom go through updateMapStatus.
        getMap().setMapOrientation(settings.getFloat("pref_map_bea", 0));
        float initZoom = settings.getFloat("pref_map_zoom", 17.0F);
        updateMapStatus(new LatLong(settings.getFloat("pref_map_lat",
                37.85755F), settings.getFloat("pref_map_lng",
                -122.29277F)), (double) initZoom);
    }

    @Override
    public void zoomToFit(List<LatLong> coords) {
        if (getMap() == null) return;
        // An empty list leaves the camera as it is. One point centers on it at the current zoom,
        // and two or more zoom the view to their bounding box.
        if (!coords.isEmpty()) {
            if (coords.size() == 1) {
                updateMapStatus(coords.get(0), null);
            } else {
                final BoundingBox bounds = getBounds(coords);
                // zoomToBoundingBox needs the view's measured size, so before the first layout the
                // work is deferred to a global layout listener.
                if (getMap().getHeight() > 0) {
                    getMap().zoomToBoundingBox(bounds, false);
                    updateMapStatus(
                            MapUtils.osmdroidLatLngToCoord(bounds
                                    .getCenterWithDateLine()), null);
                } else {
                    getMap().getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    getMap().zoomToBoundingBox(bounds,
                                            false);
                                    updateMapStatus(
                                            MapUtils.osmdroidLatLngToCoord(bounds
                                                    .getCenterWithDateLine()),
                                            null);
                                    // The listener removes itself after its first run, so later
                                    // layouts do not zoom the map back to these bounds. Below
                                    // Jelly Bean the older method name is used, because the newer
                                    // one does not exist there.
                                    ViewTreeObserver viewTreeObserver = getMap()
                                            .getViewTreeObserver();
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        viewTreeObserver
                                                .removeGlobalOnLayoutListener(this);
                                    } else {
                                        viewTreeObserver
                                                .removeOnGlobalLayoutListener(this);
                                    }
                                }
                            });
                }
            }
        }
    }

    @Override
    public void zoomToFitMyLocation(List<LatLong> coord) {
    }

    @Override
    public void goToMyLocation() {
        if (getMap() == null) return;
        // Takes the phone's last fix from the GPS provider, centers on it at the current zoom and
        // passes it to the location listener. With no fix, nothing happens.
        if (myGpsMyLocationProvider != null) {
            Location lastKnowLocation = myGpsMyLocationProvider
                    .getLastKnownLocation();
            if (lastKnowLocation != null) {
                updateMapStatus(new LatLong(lastKnowLocation.getLatitude(),
                                lastKnowLocation.getLongitude()),
                        null);
                notifyToLocatorActivity(lastKnowLocation);
            }
        }
    }

    @Override
    public void goToDroneLocation() {
        @SuppressWarnings("ConstantConditions")
        Drone drone = getDroneApi();
        // A disconnected drone is ignored silently, while a connected drone without a valid fix
        // shows a toast.
        if (getMap() == null || !drone.isConnected()) {
            return;
        }
        Gps gps = drone
                .getAttribute("com.raltatix.services.android.lib.attribute.GPS");
        if (gps == null || !gps.isValid()) {
            ToastShow.INSTANCE.showMsg(R.string.drone_no_location);
            return;
        }
        // The zoom is truncated before it widens to the float parameter of updateCamera, so 15.7
        // becomes 15 and centering on the drone can drop the zoom by its fractional part.
        double zoom = getMapZoomLevel();
        updateCamera(gps.getPosition(), (int) zoom);
    }

    /**
     * Computes the enclosing bounds of coords, converts the corners to GeoPoints and builds the
     * osmdroid box in its north, east, south, west argument order.
     */
    private BoundingBox getBounds(List<LatLong> coords) {
        final LatLongBounds latLongBounds = LatLongBounds.getBounds(coords, true);
        final GeoPoint northeast = MapUtils.coordToOsmdroidPoint(latLongBounds.northeast);
        final GeoPoint southwest = MapUtils.coordToOsmdroidPoint(latLongBounds.southwest);
        final BoundingBox bounds = new BoundingBox(LatLongBounds.getCoordinate(northeast.getLatitude()), LatLongBounds.getCoordinate(northeast.getLongitude()),
                LatLongBounds.getCoordinate(southwest.getLatitude()), LatLongBounds.getCoordinate(southwest.getLongitude()));
        return bounds;
    }

    public double getMapRotation() {
        // Reads the View's rotation property, not the map orientation set by updateCameraBearing,
        // and returns 0 without a map. setupMapUI sets that rotation to 0.
        @SuppressWarnings("ConstantConditions")
        double rotationVal = getMap() == null ? 0 : getMap().getRotation();
        return rotationVal;
    }

    @Override
    public void updateRealTimeFootprint(FootPrint footPrint) {
        if (getMap() == null) return;
        // A null footprint counts as having no vertices, so it removes the current live footprint.
        final List<LatLong> vertices = footPrint == null ? Collections
                .<LatLong>emptyList() : footPrint.getVertexInGlobalFrame();
        // Only one live footprint polygon is kept. It is removed on empty input, created on the
        // first non-empty input, and otherwise updated in place with the new vertices. Unlike
        // addCameraFootprint, the ring is not closed by repeating the first vertex.
        if (vertices.isEmpty()) {
            if (mFootprintPoly != null) {
                removeMapOverlay(mFootprintPoly);
                mFootprintPoly = null;
            }
        } else if (mFootprintPoly == null) {
            Polygon polygon = new Polygon();
            polygon.setStrokeColor(mFootprintStroke.color);
            polygon.setStrokeWidth(mFootprintStroke.strokeWidth);
            polygon.setFillColor(FOOTPRINT_FILL_COLOR);
            List<GeoPoint> polyPath = new ArrayList<>();
            for (LatLong point : vertices) {
                polyPath.add(MapUtils.coordToOsmdroidPoint(point));
            }
            polygon.setPoints(polyPath);
            //noinspection ConstantConditions
            getMap().getOverlayManager().add(polygon);
            mFootprintPoly = polygon;
        } else {
            List<GeoPoint> polyPath = new ArrayList<>();
            for (LatLong point : vertices) {
                polyPath.add(MapUtils.coordToOsmdroidPoint(point));
            }
            mFootprintPoly.setPoints(polyPath);
        }
    }

    private void setupMap() {
        // Order matters here: setupMapUI adds the location overlay before setupMapListeners adds
        // the tap overlay. setupMapListeners also creates the native marker listeners that
        // addMarker and addMarkers attach.
        if (getMap() == null) return;
        setupMapUI(getMap());
        setupMapOverlay();
        setupMapListeners(getMap());
    }

    private void setupMapUI(MapView map) {
        // Pinch zoom is turned on and the built-in zoom buttons are hidden. The view starts at
        // zoom 15, with a maximum of 23, and uses satellite tiles.
        map.setMultiTouchControls(true);
        map.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        map.setPressed(true);
        map.setRotation(0);

        map.setMaxZoomLevel(23d);
        IMapController mapController = map.getController();
        mapController.setZoom(15d);
        map.setTileSource(GoogleTileSource.byGoogleSat);

        this.myGpsMyLocationProvider = new GpsMyLocationProvider(getActivity());

        // The overlay follows the phone's GPS and feeds each fix to mGpsLocListener, which handles
        // USER pan mode and the location listener.
        this.myLocationOverlay = new MyGcjLocationNewOverlay(myGpsMyLocationProvider, map);
        myLocationOverlay.setDrawAccuracyEnabled(false);
        myLocationOverlay.enableMyLocation();
        myLocationOverlay.enableFollowLocation();
        myLocationOverlay.registerLocationListener(mGpsLocListener);
        //头像图标
        Bitmap locBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.icon_google_location);
        myLocationOverlay.setDirectionArrow(locBitmap, locBitmap);//第一张是站立不动时的图标，第二张是移动时的图标
        map.getOverlays().add(myLocationOverlay);
    }

    private void setupMapListeners(MapView map) {
        if (map == null) return;
        // Taps and long presses are converted to LatLong and forwarded when a listener is set.
        // Returning true consumes the event even when no listener is set.
        map.getOverlays().add(new MapEventsOverlay(new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint geoPoint) {
                if (mMapClickListener != null) {
                    mMapClickListener.onMapClick(MapUtils.osmdroidLatLngToCoord(geoPoint));
                }
                return true;
            }

            @Override
            public boolean longPressHelper(GeoPoint geoPoint) {
                if (mMapLongClickListener != null) {
                    mMapLongClickListener.onMapLongClick(MapUtils.osmdroidLatLngToCoord(geoPoint));
                }
                return true;
            }
        }));

        // Looks up the MarkerInfo for the tapped native marker. It returns true for every tap, so
        // the click counts as handled whether or not it was forwarded.
        mOSMMarkerClickListener = new Marker.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(org.osmdroid.views.overlay.Marker marker, MapView mapView) {

                if (mMarkerClickListener != null) {
                    MarkerInfo info = mMarkersMap.get(marker);
                    if (info != null) {
                        mMarkerClickListener.onMarkerClick(info);
                    }
                }
                return true;
            }
        };

        // Before each drag callback, the MarkerInfo's position is overwritten with the native
        // marker's current position, so listeners read the dragged location from the info. Start
        // and move events are not forwarded for GraphicHome markers, but the end event is
        // forwarded for all markers.
        mOSMMarkerDragListener = new Marker.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(org.osmdroid.views.overlay.Marker marker) {
                if (mMarkerDragListener != null) {
                    MarkerInfo info = mMarkersMap.get(marker);
                    if (!(info instanceof GraphicHome)) {
                        info.setPosition(MapUtils.osmdroidLatLngToCoord(marker.getPosition()));
                        mMarkerDragListener.onMarkerDragStart(info);
                    }
                }
            }

            @Override
            public void onMarkerDrag(org.osmdroid.views.overlay.Marker marker) {
                if (mMarkerDragListener != null) {
                    MarkerInfo info = mMarkersMap.get(marker);
                    if (!(info instanceof GraphicHome)) {
                        info.setPosition(MapUtils.osmdroidLatLngToCoord(marker.getPosition()));
                        mMarkerDragListener.onMarkerDrag(info);
                    }
                }

            }

            @Override
            public void onMarkerDragEnd(org.osmdroid.views.overlay.Marker marker) {
                if (mMarkerDragListener != null) {
                    MarkerInfo info = mMarkersMap.get(marker);
                    info.setPosition(MapUtils.osmdroidLatLngToCoord(marker.getPosition()));
                    mMarkerDragListener.onMarkerDragEnd(info);
                }
            }
        };
    }

    @Override
    public DPMap.VisibleMapArea getVisibleMapArea() {
        return null;
    }

    @Override
    public LatLong getMapCenter() {
        // Without a map, the fixed default center is returned, the same one loadCameraPosition
        // falls back to.
        return getMap() == null ? new LatLong(37.85755F, -122.29277F) : MapUtils.osmdroidLatLngToCoord(getMap()
                .getMapCenter());
    }

    @Override
    public float getMapZoomLevel() {
        // Without a map, this and the min and max zoom getters all return 17.
        return getMap() == null ? 17.0F : (float) getMap().getZoomLevelDouble();
    }

    @Override
    public float getMaxZoomLevel() {
        return getMap() == null ? 17.0F : (float) getMap().getMaxZoomLevel();
    }

    @Override
    public float getMinZoomLevel() {
        return getMap() == null ? 17.0F : (float) getMap().getMinZoomLevel();
    }

    @Override
    public void selectAutoPanMode(AutoPanMode target) {
        // A target equal to the current mode is ignored. compareAndSet applies the change only if
        // the mode still holds the value just read, so a concurrent change made between the two
        // calls wins and this call has no effect.
        AutoPanMode current = mPanMode.get();
        if (current == target)
            return;
        mPanMode.compareAndSet(current, target);

    }

    @Override
    public void setMapPadding(int left, int top, int right, int bottom) {
        if (getMap() == null) return;
        // baseBottomPadding is always added, so a bottom of 10 with a bar height of 56 px gives
        // 66.
        getMap().setPadding(left, top, right, bottom + baseBottomPadding);
    }

    @Override
    public void setOnMapClickListener(DPMap.OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    @Override
    public void setOnMapLongClickListener(DPMap.OnMapLongClickListener listener) {
        mMapLongClickListener = listener;

    }

    @Override
    public void setOnMarkerDragListener(DPMap.OnMarkerDragListener listener) {
        mMarkerDragListener = listener;
    }

    @Override
    public void setOnMarkerClickListener(DPMap.OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    @Override
    public void setLocationListener(LocationListener listener) {
        // Setting a listener immediately centers the map on the last known phone fix, if there is
        // one, and reports that fix to the new listener. notifyToLocatorActivity ignores a null
        // fix.
        mLocationListener = listener;
        if (myGpsMyLocationProvider != null) {
            Location lastKnowLocation = myGpsMyLocationProvider
                    .getLastKnownLocation();
            if (lastKnowLocation != null) {
                updateMapStatus(new LatLong(lastKnowLocation.getLatitude(), lastKnowLocation.getLongitude()), null);
            }
            notifyToLocatorActivity(lastKnowLocation);
        }

    }

    @Override
    public void downloadMapTiles(MapDownloader downloader, VisibleMapArea vma, int minZoom, int maxZoom) {

    }

    /**
     * Keeps the current zoom by passing it explicitly to updateMapStatus.
     */
    private void updateCamera(LatLong coord) {
        if (getMap() == null || coord == null)
            return;
        updateMapStatus(coord, getMap().getZoomLevelDouble());
    }

    @Override
    public void updateCamera(LatLong coord, float zoomLevel) {
        if (getMap() == null || coord == null)
            return;
        // A non-null zoom makes updateMapStatus use the animateTo overload that sets the zoom as
        // well as the center.
        updateMapStatus(coord, (double) zoomLevel);
    }

    @Override
    public void updateCameraBearing(float bearing) {
        if (getMap() == null)
            return;
        getMap().setMapOrientation(bearing);
    }

    /**
     * A null zoom animates only the center and leaves the zoom as it is. A non-null zoom uses the
     * overload that also takes the zoom level and a 0L speed argument. Nothing happens when the
     * fragment is detached, the map is missing or coord is null.
     */
    private void updateMapStatus(LatLong coord, Double zoomLevel) {
        if (getMap() != null && coord != null && getActivity() != null) {
            if (zoomLevel == null) {
                getMap().getController().animateTo(MapUtils.coordToOsmdroidPoint(coord));
            } else {
                getMap().getController().animateTo(MapUtils.coordToOsmdroidPoint(coord), zoomLevel, 0L);
            }
        }
    }

    @Override
    public void invalidateMapView() {
        if (getMap() == null)
            return;
        getMap().invalidate();
    }

    /**
     * mDpApp is set in onAttach. getDrone is called on every use instead of caching the Drone.
     */
    private Drone getDroneApi() {
        return mDpApp.getDrone();
    }

    private MapView getMap() {
        return mMapView;
    }

    /**
     * Forwards PolylineInfo changes to one native polyline. It keeps the MapView so that remove
     * can take the overlay off it.
     */
    private static class ProxyMapPolyline implements PolylineInfo.ProxyPolyline {

        private final Polyline polyline;
        private final MapView mapView;

        private ProxyMapPolyline(Polyline polyline, MapView mapView) {
            this.polyline = polyline;
            this.mapView = mapView;
        }

        @Override
        public void setPoints(List<? extends LatLong> pointsCoords) {
            // A null list or one with fewer than two points is ignored, leaving the previous
            // points drawn.
            if (pointsCoords != null && pointsCoords.size() > 1) {
                polyline.setPoints(MapUtils.coordToOsmdroidPoint(pointsCoords));
            }
        }

        @Override
        public void color(int fillColor) {
            polyline.setColor(fillColor);
        }

        @Override
        public void clickable(boolean clickable) {

        }

        @Override
        public void geodesic(boolean geodesic) {
            polyline.setGeodesic(geodesic);
        }

        @Override
        public void visible(boolean visible) {
            polyline.setVisible(visible);
        }

        @Override
        public void width(float width) {
            polyline.setWidth(width);
        }

        @Override
        public void remove() {
            //noinspection ConstantConditions
            mapView.getOverlayManager().remove(polyline);
        }

        @Override
        public void zIndex(float zIndex) {
        }
    }

    /**
     * Forwards MarkerInfo changes to one native marker. The MapView is needed for icon resources
     * and for removal.
     */
    private static class ProxyMapMarker implements MarkerInfo.ProxyMarker {


        private final Marker marker;
        private final MapView mapView;

        ProxyMapMarker(Marker nativeMarker, MapView map) {
            this.marker = nativeMarker;
            this.mapView = map;
        }

        @Override
        public void setAlpha(float alpha) {
            marker.setAlpha(alpha);
        }

        @Override
        public void setAnchor(float anchorRatioU, float anchorRatioV) {
            marker.setAnchor(anchorRatioU, anchorRatioV);
        }

        @Override
        public void setDraggable(boolean draggable) {
            marker.setDraggable(draggable);
        }

        @Override
        public void setFlat(boolean flat) {
            marker.setFlat(flat);
        }

        @Override
        public void setIcon(Bitmap icon) {
            // A null icon keeps the current one.
            if (icon != null) {
                marker.setIcon(new BitmapDrawable(mapView.getResources(), icon));
            }
        }

        @Override
        public void setInfoWindowAnchor(float anchorRatioU, float anchorRatioV) {
            marker.setInfoWindowAnchor(anchorRatioU, anchorRatioV);
        }

        @Override
        public void setPosition(LatLong coord) {
            // A null coordinate leaves the marker where it is.
            if (coord != null)
                marker.setPosition(MapUtils.coordToOsmdroidPoint(coord));
        }

        @Override
        public void setRotation(float rotation) {
            marker.setRotation(rotation);
        }

        @Override
        public void setSnippet(String snippet) {
            marker.setSnippet(snippet);
        }

        @Override
        public void setTitle(String title) {
            marker.setTitle(title);
        }

        @Override
        public void setVisible(boolean visible) {
            marker.setVisible(visible);
        }

        @Override
        public void removeMarker() {
            marker.remove(mapView);
        }

        /**
         * Two proxies are equal when they wrap the same native marker, and hashCode matches that
         * rule, so proxies behave consistently as set elements or map keys.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof ProxyMapMarker)) {
                return false;
            }

            ProxyMapMarker other = (ProxyMapMarker) obj;
            return marker.equals(other.marker);
        }

        @Override
        public int hashCode() {
            return marker.hashCode();
        }
    }

    /**
     * Ignores a missing map or a null overlay, so callers can pass a field that may not hold an
     * overlay.
     */
    public void removeMapOverlay(Overlay overlay) {
        if (getMap() == null || overlay == null) return;
        //noinspection ConstantConditions
        getMap().getOverlayManager().remove(overlay);
    }

    private void setupMapOverlay() {

    }

    /**
     * Receives the phone fixes from the location overlay. In USER pan mode it centers on each fix
     * at the current zoom, and in every mode it reports the fix to the location listener.
     */
    public class MyGpsLocationListener implements IMyLocationConsumer {
        @Override
        public void onLocationChanged(Location location, IMyLocationProvider source) {
            if (getMap() == null || location == null || getActivity() == null) {
                return;
            }
            if (mPanMode.get() == AutoPanMode.USER) {
                updateMapStatus(
                        new LatLong(location.getLatitude(), location
                        .getLongitude()), null);
            }
            notifyToLocatorActivity(location);
        }
    }
}
