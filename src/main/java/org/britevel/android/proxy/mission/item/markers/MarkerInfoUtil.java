/*
 * Builds the map markers for one mission item proxy, with one static method per item family:
 * survey polygons, fly tracks, and single-point items. Each method casts the proxy's item to the
 * expected type and returns a new list. The survey builder also sets the proxy's build flag from
 * whether grid points exist. The single-point builder may add an insert marker halfway to the
 * previous spatial item.
 */
package org.britevel.android.proxy.mission.item.markers;

import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.coordinate.LatLongAlt;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;
import com.raltatix.services.android.lib.drone.mission.item.complex.FlyTrack;
import com.raltatix.services.android.lib.drone.mission.item.complex.Survey;
import com.galbedex.tower.basekit.utils.common.CacheHelper;

import java.util.ArrayList;
import java.util.List;

import org.britevel.android.maps.MarkerInfo;
import org.britevel.android.proxy.mission.item.MissionItemProxy;

public class MarkerInfoUtil {

    /**
     * The proxy's item must be a Survey. An empty polygon gives an empty list and leaves the
     * proxy's build flag untouched.
     */
    public static List<MarkerInfo> getSurveyMarkerInfoList(MissionItemProxy itemProxy) {
        final List<MarkerInfo> markerInfoList = new ArrayList<>();

        final Survey surveyItem = (Survey) itemProxy.getMissionItem();
        final List<LatLong> polygonPoints = surveyItem.getPolygonPoints();

        if (!polygonPoints.isEmpty()) {
            final int lastIndex = polygonPoints.size() - 1;
            // Edge markers pair each point with the next one; with 4 points this adds edges 0-1,
            // 1-2 and 2-3.
            for (int i = 0; i < lastIndex; i++) {
                markerInfoList.add(new PolygonMarkerInfo(polygonPoints.get(i), polygonPoints.get(i + 1), itemProxy, surveyItem, i));
            }

            // Last polygon point
            if (lastIndex > 1) {
                // The closing edge back to point 0 is added only when there are at least 3 points;
                // e.g. 4 points add edge 3, from point 3 to point 0.
                markerInfoList.add(new PolygonMarkerInfo(polygonPoints.get(lastIndex), polygonPoints.get(0), itemProxy, surveyItem, lastIndex));
            }

            List<LatLong> polygonGridPoints = surveyItem.getGridPoints();
            // Start and end markers come from the first and last grid points, both with index 0. A
            // null or empty grid instead sets the build flag to true.
            if (polygonGridPoints != null && !polygonGridPoints.isEmpty()) {
	            markerInfoList.add(new PolygonMarkerInfo(polygonGridPoints.get(0), itemProxy,
			            surveyItem,0, PolygonMarkerInfo.TYPE_GRID_START));

	            markerInfoList.add(new PolygonMarkerInfo(polygonGridPoints.get(polygonGridPoints.size() -1),
			            itemProxy, surveyItem,0, PolygonMarkerInfo.TYPE_GRID_END));
	            itemProxy.setBuildComplexUpdate(false);
            } else {
	            itemProxy.setBuildComplexUpdate(true);
            }


            // Vertex markers are added after edges and grid markers, one per polygon point with
            // its index.
            for (int i = 0, size = polygonPoints.size(); i < size; i++) {
                markerInfoList.add(new PolygonMarkerInfo(polygonPoints.get(i), itemProxy, surveyItem, i));
            }
        }

        return markerInfoList;
    }

    public static List<MarkerInfo> getFlyTrackMarkerInfoList(MissionItemProxy itemProxy) {
        final List<MarkerInfo> markerInfoList = new ArrayList<>();

        final FlyTrack flyTrack = (FlyTrack) itemProxy.getMissionItem();
        final List<LatLongAlt> polygonPoints = flyTrack.getVertexPoints();

	    // A valid fly track shows its built points as type 6 markers; otherwise its vertex points
	    // show as type 5. Each marker is indexed by its list position.
	    if(flyTrack.checkIfValid()) {
		    List<LatLongAlt> builtPoints = flyTrack.getBuiltPoints();
		    for (int i = 0; i < builtPoints.size(); i++) {
			    markerInfoList.add(new FlyTrackMarkerInfo(builtPoints.get(i), itemProxy, flyTrack,
					    i, 6));
		    }
	    } else {
		    for (int i = 0; i < polygonPoints.size(); i++) {
			    markerInfoList.add(new FlyTrackMarkerInfo(polygonPoints.get(i), itemProxy,
					    flyTrack, i, 5));
		    }
	    }

        return markerInfoList;
    }

    public static List<MarkerInfo> getNormalMarkerInfoList(MissionItemProxy itemProxy) {
        final List<MarkerInfo> markerInfoList = new ArrayList<>();
        final MissionItem missionItem = itemProxy.getMissionItem();
        // Item types outside these cases return an empty list and never get an insert marker.
        switch (missionItem.getType()) {
            case WAYPOINT:
                markerInfoList.add(new WaypointMarkerInfo(itemProxy));
                break;

            case CIRCLE:
                markerInfoList.add(new LoiterMarkerInfo(itemProxy));
                break;

            case STRUCTURE_SCANNER:
                markerInfoList.add(new StructureScannerMarkerInfoProvider(itemProxy));
                break;

            case LAND:
                markerInfoList.add(new LandMarkerInfo(itemProxy));
                break;

            case REGION_OF_INTEREST:
                markerInfoList.add(new ROIMarkerInfo(itemProxy));
                break;
            case SPLINE_WAYPOINT:
                markerInfoList.add(new SplineWaypointMarkerInfo(itemProxy));
                break;
            case TEMP_LAND_DELIVERY:
                markerInfoList.add(new TempLandDeliveryMarkerInfo(itemProxy));
                break;
            case RETURN_DELIVERY:
                markerInfoList.add(new ReturnDeliveryMarkerInfo(itemProxy));
                break;
            default:
                return markerInfoList;
        }
        // Insert markers are added only while the cache helper's fetch flag is enabled.
        if(!CacheHelper.INSTANCE.getEnableFetch()){
            return markerInfoList;
        }
        final MissionItemProxy latestSpatialItemProxy = itemProxy.getLastSpatialItemProxy();
        if (latestSpatialItemProxy != null) {

            final LatLong latestSpatialItemCoordinate = latestSpatialItemProxy.getMissionItem().getFirstPoint();
            final LatLong currentItemCoordinate = itemProxy.getMissionItem().getFirstPoint();

            // No insert marker is added if either item lacks a first point.
            if(latestSpatialItemCoordinate == null || currentItemCoordinate == null){
                return markerInfoList;
            }

            // Plain average of latitude and longitude, e.g. (10, 20) and (12, 24) give (11, 22).
            final LatLong insertMarkerInfoCoordinate = new LatLong((latestSpatialItemCoordinate.getLatitude() + currentItemCoordinate.getLatitude()) / 2, (latestSpatialItemCoordinate.getLongitude() + currentItemCoordinate.getLongitude()) / 2);
            markerInfoList.add(new InsertMarkerInfo(insertMarkerInfoCoordinate, itemProxy));
        }

        return markerInfoList;
    }
}
