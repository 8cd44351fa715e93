package org.britevel.android.proxy.mission.item;

import com.raltatix.services.android.lib.drone.mission.item.MissionItem;
import com.raltatix.services.android.lib.drone.mission.item.complex.FlyTrack;
import com.raltatix.services.android.lib.drone.mission.item.complex.Survey;

import org.britevel.android.maps.MarkerInfo;
import org.britevel.android.proxy.mission.MissionProxy;
import org.britevel.android.proxy.mission.item.markers.MarkerInfoUtil;

import java.util.List;

/**
 * One mission item inside the editor's mission: the item, its place in the mission and its map
 * markers.
 */
public class MissionItemProxy {

    private final MissionProxy mMission;
    private final MissionItem mMissionItem;
    private boolean buildComplexUpdate;

    public MissionItemProxy(MissionProxy mission, MissionItem missionItem) {
        this.mMission = mission;
        this.mMissionItem = missionItem;
    }

    public MissionProxy getMissionProxy() {
        return mMission;
    }

    public MissionItem getMissionItem() {
        return mMissionItem;
    }

    public boolean isSelection() {
        return mMission.selectionContains(this);
    }

    /** True while a complex item still needs its points built. */
    public boolean isBuildComplexUpdate() {
        return buildComplexUpdate;
    }

    public void setBuildComplexUpdate(boolean buildComplexUpdate) {
        this.buildComplexUpdate = buildComplexUpdate;
    }

    /**
     * The markers that show this item on the map.
     */
    public List<MarkerInfo> getMarkerInfos() {
        if (mMissionItem instanceof Survey) {
            return MarkerInfoUtil.getSurveyMarkerInfoList(this);
        }
        if (mMissionItem instanceof FlyTrack) {
            return MarkerInfoUtil.getFlyTrackMarkerInfoList(this);
        }
        return MarkerInfoUtil.getNormalMarkerInfoList(this);
    }

    /**
     * The nearest item before this one that has a position, or null.
     */
    public MissionItemProxy getLastSpatialItemProxy() {
        final List<MissionItemProxy> items = mMission.getItems();
        for (int i = items.indexOf(this) - 1; i >= 0; i--) {
            if (items.get(i).getMissionItem().getFirstPoint() != null) {
                return items.get(i);
            }
        }
        return null;
    }
}
