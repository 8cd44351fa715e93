/*
 * Runs the mission editor on the shared MissionProxy instance. onCreate reuses or creates the map
 * fragment and wires map taps, marker taps and drag ends, and the four buttons, to that proxy.
 * Between onStart and onStop the activity listens to the proxy, and each onMissionUpdate redraws
 * every marker and the path, then swaps the detail card when the first selected item changes. A
 * route applied in the air-route manager arrives through the @Subscribe handler and is read from
 * its file as the mission.
 */
package org.britevel.android.activities;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galbedex.routelib.utils.UserRouterUtils;
import com.galbedex.tower.basekit.model.NotificationMissionFileListEvent;
import com.galbedex.tower.basekit.model.NotificationUpdateMissionFileEvent;

import org.britevel.android.R;
import org.britevel.android.dialogs.BaseDialogFragment;
import org.britevel.android.dialogs.InputWaypointDialog;
import org.britevel.android.dialogs.SupportSaveMissionDialog;
import org.britevel.android.dialogs.openfile.FileListDialog;
import org.britevel.android.fragments.actionbar.ActionBarEditFragment;
import org.britevel.android.maps.DPMap;
import org.britevel.android.maps.MarkerInfo;
import org.britevel.android.maps.providers.google_map_china.GoogleMapChinaFragment;
import org.britevel.android.model.FileOperateEvent;
import org.britevel.android.proxy.mission.MissionProxy;
import org.britevel.android.proxy.mission.item.MissionItemProxy;
import org.britevel.android.proxy.mission.item.fragments.MissionDetailFragment;
import org.britevel.android.proxy.mission.item.markers.MissionItemMarkerInfo;

import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.drone.mission.item.spatial.TerrainPoint;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The mission editor screen, under the editor's action bar: the mission on the map (a tap adds a
 * waypoint, a marker tap selects its item), the card of the selected item, and buttons to open a
 * waypoint file, save the mission to one, and add a waypoint at typed coordinates, and the air-route
 * manager (local and cloud route lists) whose "apply" loads a route file as the mission.
 */
public class EditorActivity extends DrawerNavigationUI implements MissionProxy.OnMissionUpdateListener {

    /**
     * On recreation this is the fragment found by container id; otherwise it is a newly added map
     * fragment.
     */
    private DPMap map;
    /**
     * Card owner from the last update, compared by reference so the card is rebuilt only when the
     * first selected item changes.
     */
    private MissionItemProxy shownItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, because the drawer layout this fills is inflated there.
        setContentView(R.layout.activity_editor);
        final FragmentManager fm = getSupportFragmentManager();
        // The fragment manager restores the map fragment after recreation, so a new one is created
        // only when none is found.
        map = (DPMap) fm.findFragmentById(R.id.editor_map_container);
        if (map == null) {
            final GoogleMapChinaFragment mapFragment = new GoogleMapChinaFragment();
            // commitNow runs the transaction synchronously, so the fragment is in place before the
            // listeners are set on it.
            fm.beginTransaction().add(R.id.editor_map_container, mapFragment).commitNow();
            map = mapFragment;
        }
        map.setOnMapClickListener(coord -> {
            final MissionProxy mission = getMissionProxy();
            // The new waypoint becomes the selection, so its card is shown on the next update.
            mission.setSelection(mission.addWaypoint(coord));
        });
        map.setOnMarkerClickListener(info -> {
            // Only mission item markers are consumed here; false leaves taps on other markers
            // unhandled by this listener.
            if (info instanceof MissionItemMarkerInfo) {
                getMissionProxy().setSelection(((MissionItemMarkerInfo) info).getMarkerOrigin());
                return true;
            }
            return false;
        });
        map.setOnMarkerDragListener(new DPMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(MarkerInfo markerInfo) {
            }

            @Override
            public void onMarkerDragEnd(MarkerInfo markerInfo) {
                // Only the end of a drag notifies listeners, so the map is redrawn once per drag
                // rather than on every move.
                getMissionProxy().notifyMissionUpdate();
            }

            @Override
            public void onMarkerDragStart(MarkerInfo markerInfo) {
            }
        });
        findViewById(R.id.editor_open_mission_button).setOnClickListener(v ->
                FileListDialog.newInstanceAndShowFile(this, FileListDialog.LIST_FILE_MISSION_DIALOG_TAG, null,
                        (tag, object, position) -> {
                            final FileOperateEvent event = (FileOperateEvent) object;
                            // Other event types from the file list are ignored.
                            if (event.type == FileListDialog.LIST_FILE_SELECTED) {
                                getMissionProxy().readMissionFromFile(new File(event.fullFileName));
                            }
                        }));
        findViewById(R.id.editor_save_mission_button).setOnClickListener(v ->
                SupportSaveMissionDialog.newInstanceAndShow(this, getMissionProxy(), firstTerrainPoint(),
                        SupportSaveMissionDialog.MISSION_SAVE_CHECK_DIALOG_TAG,
                        (tag, object, position) -> {
                            // Writes only when the save dialog calls back; the argument is passed
                            // as null.
                            getMissionProxy().writeMissionToFile(null);
                            // The local route list reloads with the new file.
                            EventBus.getDefault().post(new NotificationMissionFileListEvent());
                        }));
        findViewById(R.id.editor_input_waypoint_button).setOnClickListener(v ->
                InputWaypointDialog.newInstanceAndShow(this, (tag, object, position) -> {
                    final MissionProxy mission = getMissionProxy();
                    mission.setSelection(mission.addWaypoint((LatLong) object));
                }));
        findViewById(R.id.editor_air_route_button).setOnClickListener(v -> toggleAirRoutes());
    }

    /** Shows the air-route manager beside the map, or hides it when it is shown. */
    private void toggleAirRoutes() {
        final FragmentManager fm = getSupportFragmentManager();
        final View panel = findViewById(R.id.editor_air_route_container);
        final Fragment shown = fm.findFragmentById(R.id.editor_air_route_container);
        // A second press removes the shown manager and hides its container, so the button toggles.
        if (shown != null) {
            fm.beginTransaction().remove(shown).commitAllowingStateLoss();
            panel.setVisibility(View.GONE);
            return;
        }
        final Fragment routes = UserRouterUtils.INSTANCE.getAirRouteFragment();
        // With no route fragment available, the panel stays hidden and nothing is added.
        if (routes == null) return;
        panel.setVisibility(View.VISIBLE);
        // commitAllowingStateLoss lets the toggle run even after state has been saved, at the cost
        // that the change may not be restored.
        fm.beginTransaction().add(R.id.editor_air_route_container, routes).commitAllowingStateLoss();
    }

    /** A route applied in the air-route manager becomes the mission. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMissionFile(NotificationUpdateMissionFileEvent event) {
        // An event with a null path is ignored.
        if (event.getPath() != null) {
            getMissionProxy().readMissionFromFile(new File(event.getPath()));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getMissionProxy().addListener(this);
        // Draws the current mission right away instead of waiting for the next change.
        onMissionUpdate(getMissionProxy());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After onStop the map and card no longer follow mission changes until the next onStart.
        getMissionProxy().removeListener(this);
    }

    public MissionProxy getMissionProxy() {
        return MissionProxy.getInstance();
    }

    public DPMap getMap() {
        return map;
    }

    /** The mission's first terrain point, whose terrain settings the save dialog edits; null if none. */
    private TerrainPoint firstTerrainPoint() {
        for (MissionItemProxy item : getMissionProxy().getItems()) {
            // Items are scanned in mission order, so the first terrain point wins and later ones
            // are ignored.
            if (item.getMissionItem() instanceof TerrainPoint) return (TerrainPoint) item.getMissionItem();
        }
        return null;
    }

    /** Redraws the mission's markers and path, and shows the card of a newly selected item. */
    @Override
    public void onMissionUpdate(MissionProxy missionProxy) {
        // Every update clears the map and redraws all markers. For example, three items with first
        // points give three path points, while an item whose first point is null adds its markers
        // but no path point.
        map.clearMarkers();
        final List<MarkerInfo> markers = new ArrayList<>();
        final List<LatLong> path = new ArrayList<>();
        for (MissionItemProxy item : missionProxy.getItems()) {
            markers.addAll(item.getMarkerInfos());
            if (item.getMissionItem().getFirstPoint() != null) {
                path.add(item.getMissionItem().getFirstPoint());
            }
        }
        map.addMarkers(markers, true);
        map.updateMissionPath(() -> path);

        final List<MissionItemProxy> selection = missionProxy.getSelection();
        final MissionItemProxy first = selection.isEmpty() ? null : selection.get(0);
        // The same first selection, including none twice in a row, leaves the card untouched.
        if (first == shownItem) return;
        shownItem = first;
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment card = fm.findFragmentById(R.id.editor_detail_container);
        if (first == null) {
            // Clearing the selection removes the card if one is shown.
            if (card != null) fm.beginTransaction().remove(card).commitAllowingStateLoss();
        } else {
            // The card is chosen by the item's type and rebuilt whenever the first selection
            // changes, even to another item of the same type.
            fm.beginTransaction().replace(R.id.editor_detail_container,
                    MissionDetailFragment.newInstance(first.getMissionItem().getType()))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void addToolbarFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        // Skips adding when the fragment manager has already restored the action bar, so
        // recreation does not add a second one.
        if (fm.findFragmentById(getToolbarId()) == null) {
            fm.beginTransaction().add(getToolbarId(), new ActionBarEditFragment()).commit();
        }
    }

    @Override
    protected int getNavigationDrawerMenuItemId() {
        // Resource ids are non-zero, so no drawer item matches 0, and the editor entry runs the
        // router's startEditorActivity instead of only closing the drawer.
        return 0;
    }
}
