/*
 * Exercises the mission editor and the mission model behind it. Map taps become waypoints whose
 * cards change type and pitch, a mission file is written and read back, and a fly track is built
 * asynchronously. Simple command cards write their values to the saved file, servo tests are
 * throttled with and without a connected VehicleStandIn, a delivery card survives recreation, and
 * MathUtils.simplify keeps only points beyond its tolerance. Private helpers reach into the map
 * fragment by reflection, select items to bring up their cards, and settle the main looper between
 * steps.
 */
package org.britevel.android.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.MAVLink.enums.MAV_CMD;
import com.galbedex.tower.basekit.utils.file.DirectoryPath;
import com.melrefen.imp.AppServiceImp;
import com.raltatix.android.client.Drone;
import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.coordinate.LatLongAlt;
import com.raltatix.services.android.lib.drone.connection.ConnectionType;
import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.util.MathUtils;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;
import com.raltatix.services.android.lib.drone.mission.item.command.CameraTrigger;
import com.raltatix.services.android.lib.drone.mission.item.command.ChangeSpeed;
import com.raltatix.services.android.lib.drone.mission.item.command.DoJump;
import com.raltatix.services.android.lib.drone.mission.item.command.SetServo;
import com.raltatix.services.android.lib.drone.mission.item.command.Takeoff;
import com.raltatix.services.android.lib.drone.mission.item.command.YawCondition;
import com.raltatix.services.android.lib.drone.mission.item.complex.FlyTrack;
import com.raltatix.services.android.lib.drone.mission.item.delivery.Delivery;

import org.britevel.android.BriteVelApp;
import org.britevel.android.R;
import org.britevel.android.activities.EditorActivity;
import org.britevel.android.dialogs.SupportSaveMissionDialog;
import org.britevel.android.maps.DPMap;
import org.britevel.android.maps.providers.google_map_china.GoogleMapChinaFragment;
import org.britevel.android.maps.providers.google_map_china.GoogleTileSource;
import org.britevel.android.proxy.mission.MissionProxy;
import org.britevel.android.proxy.mission.item.MissionItemProxy;
import org.britevel.android.proxy.mission.item.fragments.MissionDeliveryFragment;
import org.britevel.android.proxy.mission.item.fragments.MissionSimpleFragment;
import org.britevel.android.view.spinnerWheel.CardWheelHorizontalView;
import org.britevel.android.view.WDEditAltitudeView;
import org.britevel.android.view.spinners.SpinnerSelfSelect;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.vehicle.VehicleStandIn;

/**
 * The mission editor: waypoints from map taps, their markers and cards, type changes, delivery
 * pitch, the waypoint file, and fly-track building.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MissionEditorTest {

    static {
        // Set while the class loads, so every editor map in these tests requests tiles from the
        // loopback host.
        System.setProperty(GoogleTileSource.TILE_URL_PROPERTY, "http://127.0.0.1:9/");
    }

    /**
     * The shared MissionProxy singleton; setUp clears it so items never carry over between tests.
     */
    private final MissionProxy mission = MissionProxy.getInstance();
    /**
     * Set only by the servo test with a vehicle; tearDown checks it for null.
     */
    private VehicleStandIn vehicle;

    @Before
    public void setUp() {
        mission.clear();
    }

    @Test
    public void mapTapsAddWaypointsWhoseCardsChangeTypeAndPitch() throws Exception {
        EditorActivity editor = openEditor();
        // The map fragment's private click listener is called directly, which stands for a tap at
        // each coordinate.
        DPMap.OnMapClickListener tap = (DPMap.OnMapClickListener) field(editor.getMap(), "mMapClickListener");
        tap.onMapClick(new LatLong(22.5, 113.9));
        tap.onMapClick(new LatLong(22.51, 113.91));
        settle();
        assertEquals(2, mission.getItems().size());
        // Both waypoints get a marker on the map, counted through the map fragment's private
        // marker map.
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
        // On the fresh takeoff, twelve steps of the pitch wheel give a pitch of 12.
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
        // The file lands in the waypoints folder; canonical paths make the comparison independent
        // of how the path is spelled.
        File file = mission.writeMissionToFile("round_trip");
        assertEquals(new File(DirectoryPath.getWaypointsPath()).getCanonicalPath(), file.getParentFile().getCanonicalPath());
        // The first line must start with the QGC WPL 110 header.
        assertTrue(Files.readAllLines(file.toPath()).get(0).startsWith("QGC WPL 110"));
        mission.clear();
        // Reading returns true and restores three items in order, with the takeoff's pitch 15 and
        // altitude 30.
        assertTrue(mission.readMissionFromFile(file));
        assertEquals(3, mission.getItems().size());
        Takeoff read = (Takeoff) mission.getItems().get(0).getMissionItem();
        assertEquals(15, read.getTakeoffPitch(), 1e-6);
        assertEquals(30, read.getTakeoffAltitude(), 1e-6);
        assertEquals(MissionItemType.WAYPOINT, mission.getItems().get(1).getMissionItem().getType());
        assertEquals(MissionItemType.RETURN_TO_LAUNCH, mission.getItems().get(2).getMissionItem().getType());
        File notMission = new File(file.getParentFile(), "bad.txt");
        Files.write(notMission.toPath(), "hello".getBytes());
        // A file without that header is refused with false, and the three loaded items stay as
        // they were.
        assertTrue(!mission.readMissionFromFile(notMission));
        assertEquals(3, mission.getItems().size());
    }

    @Test
    public void flyTrackBuildsItsPointsThroughTheDrone() {
        FlyTrack track = new FlyTrack();
        List<LatLongAlt> raw = new ArrayList<>();
        // 101 points on one straight diagonal, each 1e-5 further in both latitude and longitude.
        for (int i = 0; i <= 100; i++) raw.add(new LatLongAlt(22.5 + i * 1e-5, 113.9 + i * 1e-5, 30));
        track.setRawPoints(raw);
        track.setTrackTolerance(200);
        MissionItemProxy proxy = mission.addMissionItem(track);
        // A one-slot array receives the built items from the callback.
        MissionItem.ComplexItem[][] built = new MissionItem.ComplexItem[1][];
        // A Drone made straight from the application builds the track without a vehicle
        // connection.
        new Drone(RuntimeEnvironment.getApplication()).buildMissionItemsAsync(
                new MissionItem.ComplexItem[]{track}, items -> built[0] = items);
        long end = System.currentTimeMillis() + 5000;
        while (built[0] == null && System.currentTimeMillis() < end) settle();
        assertEquals(2, track.getBuiltPoints().size()); // a straight track keeps its two ends
        assertEquals(4, track.getVertexPoints().size());
        // Rule: a valid fly track shows its built points (type 6); an item of no marker kind none.
        assertEquals(2, proxy.getMarkerInfos().size());
        assertEquals(6, proxy.getMarkerInfos().get(0).getMarkerType());
        // A change-speed item has no markers at all.
        assertEquals(0, mission.addMissionItem(MissionItemType.CHANGE_SPEED.newInstance()).getMarkerInfos().size());
        // Index 1 is the change-speed item just added after the track.
        assertNull(mission.getItems().get(1).getLastSpatialItemProxy());
    }

    @Test
    public void simpleCommandCardsWriteTheirValuesToTheSavedFile() throws Exception {
        EditorActivity editor = openEditor();
        MissionItemProxy takeoff = mission.addMissionItem(new Takeoff());
        MissionItemProxy speed = mission.addMissionItem(new ChangeSpeed());
        MissionItemProxy camera = mission.addMissionItem(new CameraTrigger());
        MissionItemProxy jump = mission.addMissionItem(new DoJump());
        MissionItemProxy yaw = mission.addMissionItem(new YawCondition());
        MissionItemProxy servo = mission.addMissionItem(new SetServo());
        // Each select() makes the item current, settles, and returns its card, so the wheels
        // touched next belong to that item.
        View card = select(editor, takeoff);
        wheel(card, R.id.pitchPicker).step(10);
        ((WDEditAltitudeView) card.findViewById(R.id.altitudeView)).getEditText().setText("35");
        // The speed wheel lands on 8.0 after three steps, as the saved line shows.
        wheel(select(editor, speed), R.id.change_speed_picker).step(3);
        wheel(select(editor, camera), R.id.camera_trigger_picker).step(25);
        card = select(editor, jump);
        wheel(card, R.id.waypoint_picker).step(1);
        wheel(card, R.id.repeat_picker).step(3);
        card = select(editor, yaw);
        wheel(card, R.id.condition_yaw_picker).step(90);
        ((CheckBox) card.findViewById(R.id.condition_yaw_checkBox)).setChecked(true);
        card = select(editor, servo);
        wheel(card, R.id.servo_channel_picker).step(2);
        wheel(card, R.id.servo_pwm_picker).step(1);
        // Without a vehicle the servo test only toasts, at most four times in 5 s.
        for (int i = 0; i < 6; i++) card.findViewById(R.id.servo_test_button).performClick();
        settle();
        assertEquals(4, ShadowToast.shownToastCount());

        List<String> before = waypointFiles();
        editor.findViewById(R.id.editor_save_mission_button).performClick();
        settle();
        // The save dialog's positive button writes the file, which is found by diffing the folder
        // listing.
        saveDialog(editor).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        List<String> after = waypointFiles();
        after.removeAll(before);
        List<String> lines = Files.readAllLines(new File(DirectoryPath.getWaypointsPath(), after.get(0)).toPath());
        // Command, the card's params and (for takeoff) the altitude, in the items' order.
        assertEquals("22 10.0 35.0", fields(lines.get(2), 3, 4, 10));
        assertEquals("178 8.0", fields(lines.get(3), 3, 5));
        assertEquals("206 25.0", fields(lines.get(4), 3, 4));
        assertEquals("177 2.0 4.0", fields(lines.get(5), 3, 4, 5));
        assertEquals("115 90.0 1.0", fields(lines.get(6), 3, 4, 7));
        // The servo card's two wheels give channel 11.0 and PWM 1501.0 after two steps and one
        // step.
        assertEquals("183 11.0 1501.0", fields(lines.get(7), 3, 4, 5));
    }

    @Test
    public void servoTestSendsToTheVehicleWithinItsThrottle() throws Exception {
        BriteVelApp app = (BriteVelApp) RuntimeEnvironment.getApplication();
        int port;
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        // A free port found from the system is handed to both the app and the vehicle. The
        // connection type is switched to UDP before the app connects.
        app.getBriteVelPrefs().prefs.edit().putInt("pref_udp_server_port", port).commit();
        app.getBriteVelPrefs().setConnectionParameterType(ConnectionType.TYPE_UDP);
        vehicle = new VehicleStandIn("127.0.0.1", port);
        vehicle.start();
        app.connectToDrone();
        long end = System.currentTimeMillis() + 10000;
        while (!app.getDrone().isConnected() && System.currentTimeMillis() < end) settle();
        EditorActivity editor = openEditor();
        View card = select(editor, mission.addMissionItem(new SetServo()));
        // Four sends pass; the next clicks within 2 s are refused with at most four toasts.
        for (int i = 0; i < 9; i++) card.findViewById(R.id.servo_test_button).performClick();
        end = System.currentTimeMillis() + 5000;
        while (servoCommands() < 4 && System.currentTimeMillis() < end) settle();
        // One more settle after the fourth command lets any further command or toast arrive, so
        // the equalities show that nothing beyond these was sent.
        settle();
        assertEquals(4, servoCommands());
        assertEquals(8, ShadowToast.shownToastCount());
        // The newest toast must be the too-many-attempts text.
        assertEquals(editor.getString(R.string.app_public_too_many_attempts), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deliveryCardKeepsItsTypeWhenTheScreenRotates() {
        // The controller is kept so the same editor can be recreated, as on a screen rotation.
        ActivityController<EditorActivity> controller = editorController();
        select(controller.get(), mission.addMissionItem(MissionItemType.RETURN_DELIVERY.newInstance()));
        // recreate() destroys the activity and builds a new one. The card shown afterwards must
        // still name the item's return-delivery type.
        EditorActivity editor = controller.recreate().get();
        settle();
        View card = editor.getSupportFragmentManager().findFragmentById(R.id.editor_detail_container).getView();
        assertEquals(editor.getString(R.string.waypointType_return_delivery),
                ((TextView) card.findViewById(R.id.WaypointType)).getText().toString());
    }

    @Test
    public void simplifyKeepsOnlyPointsBeyondTheTolerance() {
        // Tolerance in degrees: the 3e-5 peak is kept, points 0.3e-5 off its sides are dropped.
        List<LatLongAlt> line = new ArrayList<>();
        line.add(new LatLongAlt(0, 0, 10));
        line.add(new LatLongAlt(1.8e-5, 1e-4, 10));
        line.add(new LatLongAlt(3e-5, 2e-4, 10));
        line.add(new LatLongAlt(1.8e-5, 3e-4, 10));
        line.add(new LatLongAlt(0, 4e-4, 10));
        // Tolerance 1e-5: only the peak, 3e-5 off the line between the two ends, is kept between
        // them.
        List<LatLongAlt> kept = MathUtils.simplify(line, 1e-5);
        assertEquals(Arrays.asList(line.get(0), line.get(2), line.get(4)), kept);
        // At 1e-6 the 0.3e-5 offsets exceed the tolerance, so all five points stay.
        assertEquals(5, MathUtils.simplify(line, 1e-6).size());
    }

    @After
    public void tearDown() {
        if (vehicle != null) {
            // The app is disconnected only when this test created a vehicle, which is the only
            // case in which it connected.
            vehicle.stop();
            ((BriteVelApp) RuntimeEnvironment.getApplication()).disconnectFromDrone();
        }
    }

    private long servoCommands() {
        // Counts only DO_SET_SERVO commands among everything the vehicle received.
        return vehicle.getCommands().stream().filter(c -> c == MAV_CMD.MAV_CMD_DO_SET_SERVO).count();
    }

    private static String fields(String line, int... columns) {
        // Columns are indices after splitting on tabs: fields(line, 3, 5) returns f[3] and f[5]
        // joined by one space.
        String[] f = line.split("\t");
        StringBuilder out = new StringBuilder();
        for (int c : columns) out.append(out.length() == 0 ? "" : " ").append(f[c]);
        return out.toString();
    }

    private static AlertDialog saveDialog(EditorActivity editor) {
        DialogFragment dialog = (DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(SupportSaveMissionDialog.MISSION_SAVE_CHECK_DIALOG_TAG);
        // The save dialog is looked up by its tag; the caller clicks its positive button.
        return (AlertDialog) dialog.getDialog();
    }

    private static List<String> waypointFiles() {
        String[] names = new File(DirectoryPath.getWaypointsPath()).list();
        // An absent folder gives null from File.list, so an empty mutable list is returned
        // instead.
        return names == null ? new ArrayList<>() : new ArrayList<>(java.util.Arrays.asList(names));
    }

    private View select(EditorActivity editor, MissionItemProxy item) {
        mission.setSelection(item);
        // The settle lets the editor replace the detail card before the view is read.
        settle();
        return editor.getSupportFragmentManager().findFragmentById(R.id.editor_detail_container).getView();
    }

    private static CardWheelHorizontalView<?> wheel(View card, int id) {
        // The generic type is left open: callers only call step().
        return card.findViewById(id);
    }

    private static EditorActivity openEditor() {
        return editorController().get();
    }

    private static ActivityController<EditorActivity> editorController() {
        // The editor is started the way the app starts it, from a host activity through
        // AppServiceImp, then built from the recorded intent and made visible.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new AppServiceImp().startEditorActivity(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(EditorActivity.class, next).setup().visible();
    }

    private void pickType(EditorActivity editor, MissionItemType type) {
        View card = editor.getSupportFragmentManager().findFragmentById(R.id.editor_detail_container).getView();
        SpinnerSelfSelect spinner = card.findViewById(R.id.spinnerWaypointType);
        // The spinner position is taken from the enum's ordinal, so this works only while the
        // spinner lists the types in MissionItemType's order.
        spinner.setSelection(type.ordinal());
        settle();
    }

    private static List<?> markersOnMap(EditorActivity editor) throws Exception {
        // The marker map's keys are copied so the count does not depend on later changes to the
        // map.
        return new ArrayList<>(((java.util.Map<?, ?>) field(editor.getMap(), "mMarkersMap")).keySet());
    }

    private static Object field(Object target, String name) throws Exception {
        // The field is always looked up on GoogleMapChinaFragment, so the target must be an
        // instance of that class, as editor.getMap() is here.
        Field f = GoogleMapChinaFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void settle() {
        // Six passes advance the main looper 300 ms of virtual time, with 10 ms of real sleep
        // between passes.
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
