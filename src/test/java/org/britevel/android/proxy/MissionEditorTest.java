package org.britevel.android.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galbedex.tower.basekit.utils.file.DirectoryPath;
import com.melrefen.imp.AppServiceImp;
import com.raltatix.android.client.Drone;
import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.coordinate.LatLongAlt;
import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;
import com.raltatix.services.android.lib.drone.mission.item.command.Takeoff;
import com.raltatix.services.android.lib.drone.mission.item.complex.FlyTrack;
import com.raltatix.services.android.lib.drone.mission.item.delivery.Delivery;

import org.britevel.android.R;
import org.britevel.android.activities.EditorActivity;
import org.britevel.android.maps.DPMap;
import org.britevel.android.maps.providers.google_map_china.GoogleMapChinaFragment;
import org.britevel.android.maps.providers.google_map_china.GoogleTileSource;
import org.britevel.android.proxy.mission.MissionProxy;
import org.britevel.android.proxy.mission.item.MissionItemProxy;
import org.britevel.android.proxy.mission.item.fragments.MissionDeliveryFragment;
import org.britevel.android.proxy.mission.item.fragments.MissionSimpleFragment;
import org.britevel.android.view.spinnerWheel.CardWheelHorizontalView;
import org.britevel.android.view.spinners.SpinnerSelfSelect;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The mission editor: waypoints from map taps, their markers and cards, type changes, delivery
 * pitch, the waypoint file, and fly-track building.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MissionEditorTest {

    static {
        System.setProperty(GoogleTileSource.TILE_URL_PROPERTY, "http://127.0.0.1:9/");
    }

    private final MissionProxy mission = MissionProxy.getInstance();

    @Before
    public void setUp() {
        mission.clear();
    }

    @Test
    public void mapTapsAddWaypointsWhoseCardsChangeTypeAndPitch() throws Exception {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new AppServiceImp().startEditorActivity(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        EditorActivity editor = (EditorActivity) Robolectric.buildActivity(EditorActivity.class, next).setup().visible().get();
        DPMap.OnMapClickListener tap = (DPMap.OnMapClickListener) field(editor.getMap(), "mMapClickListener");
        tap.onMapClick(new LatLong(22.5, 113.9));
        tap.onMapClick(new LatLong(22.51, 113.91));
        settle();
        assertEquals(2, mission.getItems().size());
        assertEquals(2, markersOnMap(editor).size());
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.editor_detail_container) instanceof MissionSimpleFragment);

        // The card's type spinner turns the second waypoint into a temp-land delivery.
        pickType(editor, MissionItemType.TEMP_LAND_DELIVERY);
        MissionItem item = mission.getItems().get(1).getMissionItem();
        assertEquals(MissionItemType.TEMP_LAND_DELIVERY, item.getType());
        assertEquals(22.51, item.getFirstPoint().getLatitude(), 1e-9);
        View card = editor.getSupportFragmentManager().findFragmentById(R.id.editor_detail_container).getView();
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.editor_detail_container) instanceof MissionDeliveryFragment);
        double pitch = ((Delivery) item).getTakeoffPitch();
        ((CardWheelHorizontalView<?>) card.findViewById(R.id.pitchPicker)).step(5);
        assertEquals(pitch + 5, ((Delivery) item).getTakeoffPitch(), 1e-9);

        // Selecting the first waypoint and making it a takeoff shows the takeoff section.
        mission.setSelection(mission.getItems().get(0));
        settle();
        pickType(editor, MissionItemType.TAKEOFF);
        card = editor.getSupportFragmentManager().findFragmentById(R.id.editor_detail_container).getView();
        assertEquals(View.VISIBLE, card.findViewById(R.id.editor_detail_takeoff_ll).getVisibility());
        ((CardWheelHorizontalView<?>) card.findViewById(R.id.pitchPicker)).step(12);
        assertEquals(12, ((Takeoff) mission.getItems().get(0).getMissionItem()).getTakeoffPitch(), 1e-9);
        assertEquals(1, markersOnMap(editor).size()); // a takeoff has no marker
    }

    @Test
    public void missionFileRoundTripInTheWaypointsFolder() throws Exception {
        Takeoff takeoff = new Takeoff();
        takeoff.setTakeoffPitch(15);
        takeoff.setTakeoffAltitude(30);
        mission.addMissionItem(takeoff);
        mission.addWaypoint(new LatLong(22.5, 113.9));
        mission.addMissionItem(MissionItemType.RETURN_TO_LAUNCH.newInstance());
        assertTrue(mission.hasTakeoffAndLandOrRTL());
        File file = mission.writeMissionToFile("round_trip");
        assertEquals(new File(DirectoryPath.getWaypointsPath()).getCanonicalPath(), file.getParentFile().getCanonicalPath());
        assertTrue(Files.readAllLines(file.toPath()).get(0).startsWith("QGC WPL 110"));
        mission.clear();
        assertTrue(mission.readMissionFromFile(file));
        assertEquals(3, mission.getItems().size());
        Takeoff read = (Takeoff) mission.getItems().get(0).getMissionItem();
        assertEquals(15, read.getTakeoffPitch(), 1e-6);
        assertEquals(30, read.getTakeoffAltitude(), 1e-6);
        assertEquals(MissionItemType.WAYPOINT, mission.getItems().get(1).getMissionItem().getType());
        assertEquals(MissionItemType.RETURN_TO_LAUNCH, mission.getItems().get(2).getMissionItem().getType());
        File notMission = new File(file.getParentFile(), "bad.txt");
        Files.write(notMission.toPath(), "hello".getBytes());
        assertTrue(!mission.readMissionFromFile(notMission));
        assertEquals(3, mission.getItems().size());
    }

    @Test
    public void flyTrackBuildsItsPointsThroughTheDrone() {
        FlyTrack track = new FlyTrack();
        List<LatLongAlt> raw = new ArrayList<>();
        for (int i = 0; i <= 100; i++) raw.add(new LatLongAlt(22.5 + i * 1e-5, 113.9 + i * 1e-5, 30));
        track.setRawPoints(raw);
        track.setTrackTolerance(200);
        MissionItemProxy proxy = mission.addMissionItem(track);
        MissionItem.ComplexItem[][] built = new MissionItem.ComplexItem[1][];
        new Drone(RuntimeEnvironment.getApplication()).buildMissionItemsAsync(
                new MissionItem.ComplexItem[]{track}, items -> built[0] = items);
        long end = System.currentTimeMillis() + 5000;
        while (built[0] == null && System.currentTimeMillis() < end) settle();
        assertEquals(2, track.getBuiltPoints().size()); // a straight track keeps its two ends
        assertEquals(4, track.getVertexPoints().size());
        // Rule: a valid fly track shows its built points (type 6); an item of no marker kind none.
        assertEquals(2, proxy.getMarkerInfos().size());
        assertEquals(6, proxy.getMarkerInfos().get(0).getMarkerType());
        assertEquals(0, mission.addMissionItem(MissionItemType.CHANGE_SPEED.newInstance()).getMarkerInfos().size());
        assertNull(mission.getItems().get(1).getLastSpatialItemProxy());
    }

    private void pickType(EditorActivity editor, MissionItemType type) {
        View card = editor.getSupportFragmentManager().findFragmentById(R.id.editor_detail_container).getView();
        SpinnerSelfSelect spinner = card.findViewById(R.id.spinnerWaypointType);
        spinner.setSelection(type.ordinal());
        settle();
    }

    private static List<?> markersOnMap(EditorActivity editor) throws Exception {
        return new ArrayList<>(((java.util.Map<?, ?>) field(editor.getMap(), "mMarkersMap")).keySet());
    }

    private static Object field(Object target, String name) throws Exception {
        Field f = GoogleMapChinaFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void settle() {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
