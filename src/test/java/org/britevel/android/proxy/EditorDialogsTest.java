/*
 * Drives the mission editor's dialogs through their real buttons. A two-waypoint mission is saved
 * and reopened from the file list, typed coordinates are refused or accepted by the input dialog,
 * a recorded fly track is built from its card and written out, a terrain point's follow flag is
 * toggled, and the upload check shows or hides its takeoff option. All tests share the
 * MissionProxy singleton, emptied in setUp, and find new files by diffing the waypoints folder
 * before and after.
 */
package org.britevel.android.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbedex.tower.basekit.utils.file.DirectoryPath;
import com.melrefen.imp.AppServiceImp;
import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.coordinate.LatLongAlt;
import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.complex.FlyTrack;
import com.raltatix.services.android.lib.drone.mission.item.spatial.TerrainPoint;

import org.britevel.android.R;
import org.britevel.android.activities.EditorActivity;
import org.britevel.android.dialogs.InputWaypointDialog;
import org.britevel.android.dialogs.SupportSaveMissionDialog;
import org.britevel.android.dialogs.openfile.FileListDialog;
import org.britevel.android.maps.providers.google_map_china.GoogleTileSource;
import org.britevel.android.proxy.mission.MissionProxy;
import org.britevel.android.proxy.mission.item.fragments.MissionFlyTrackFragment;
import org.britevel.android.utils.prefs.BriteVelPrefs;
import org.britevel.android.view.WDEditAltitudeView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The editor's file and input controls: save through SupportSaveMissionDialog and load back
 * through the file list, the input-waypoint dialog, and the fly-track card's build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class EditorDialogsTest {

    static {
        // Set when the class loads, before any editor map is created, so tiles are requested from
        // the loopback host.
        System.setProperty(GoogleTileSource.TILE_URL_PROPERTY, "http://127.0.0.1:9/");
    }

    /**
     * A process-wide singleton that keeps its items between tests; setUp clears it first.
     */
    private final MissionProxy mission = MissionProxy.getInstance();
    private EditorActivity editor;

    @Before
    public void setUp() {
        mission.clear();
        // A plain host activity launches the editor through AppServiceImp. The intent it recorded
        // is then used to build EditorActivity, so the editor receives whatever that launch put in
        // it.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new AppServiceImp().startEditorActivity(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        editor = Robolectric.buildActivity(EditorActivity.class, next).setup().visible().get();
    }

    @Test
    public void savedMissionFileLoadsBackThroughTheFileList() throws Exception {
        mission.addWaypoint(new LatLong(22.5, 113.9));
        mission.addWaypoint(new LatLong(22.51, 113.91));
        // Listing the folder before and after the save isolates the one file this save created,
        // whatever files earlier tests left behind.
        List<String> before = waypointFiles();
        editor.findViewById(R.id.editor_save_mission_button).performClick();
        settle();
        AlertDialog save = alert(SupportSaveMissionDialog.MISSION_SAVE_CHECK_DIALOG_TAG);
        // Saving offers no takeoff, and a mission without terrain points no terrain setting.
        assertEquals(View.GONE, save.findViewById(R.id.dialog_add_takeoff_checkbox).getVisibility());
        assertEquals(View.GONE, save.findViewById(R.id.dialog_follow_terrain_checkbox).getVisibility());
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        List<String> after = waypointFiles();
        // Exactly one new name must remain; that name is the file the list dialog has to offer.
        after.removeAll(before);
        assertEquals(1, after.size());
        String saved = after.get(0);

        mission.clear();
        editor.findViewById(R.id.editor_open_mission_button).performClick();
        settle();
        DialogFragment list = (DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(FileListDialog.LIST_FILE_MISSION_DIALOG_TAG);
        // The dialog's list is read through its adapter. Rows are bound into fresh holders, with
        // no dependence on layout.
        RecyclerView rv = list.getDialog().findViewById(R.id.tlogs_selector);
        // Each row shows a file name without its extension; a tap on the saved one opens it.
        for (int row = 0; row < rv.getAdapter().getItemCount(); row++) {
            // Every row is bound into a new holder of view type 0, so each label can be read and
            // clicked on its own.
            RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
            rv.getAdapter().bindViewHolder(holder, row);
            TextView label = holder.itemView.findViewById(R.id.tlog_data_label);
            // Labels drop the extension, so ".txt" is added back before comparing with the saved
            // file's name.
            if ((label.getText() + ".txt").equals(saved)) label.performClick();
        }
        settle();
        // Both waypoints are back, in order: the second one's latitude of 22.51 shows the order
        // was kept.
        assertEquals(2, mission.getItems().size());
        assertEquals(22.51, mission.getItems().get(1).getMissionItem().getFirstPoint().getLatitude(), 1e-6);
        // Choosing a file also removes the list dialog.
        assertNull(editor.getSupportFragmentManager().findFragmentByTag(FileListDialog.LIST_FILE_MISSION_DIALOG_TAG));
    }

    @Test
    public void inputWaypointAddsAWaypointAtTheTypedCoordinates() {
        editor.findViewById(R.id.editor_input_waypoint_button).performClick();
        settle();
        AlertDialog input = alert(InputWaypointDialog.Dialog_Input_Waypoint_Tag);
        WDEditAltitudeView lat = input.findViewById(R.id.dialog_input_waypoint_latitude_ea);
        WDEditAltitudeView lon = input.findViewById(R.id.dialog_input_waypoint_longitude_ea);
        // An empty longitude is refused: the dialog stays open and nothing is added.
        lat.getEditText().setText("22.625");
        // Latitude filled and longitude empty: the positive button must neither close the dialog
        // nor add an item.
        lon.getEditText().setText("");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(input.isShowing());
        assertEquals(0, mission.getItems().size());

        lon.getEditText().setText("114.125");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // With both fields filled, the same button closes the dialog and adds one waypoint at
        // exactly the typed values.
        assertFalse(input.isShowing());
        assertEquals(1, mission.getItems().size());
        LatLong point = mission.getItems().get(0).getMissionItem().getFirstPoint();
        assertEquals(22.625, point.getLatitude(), 1e-9);
        assertEquals(114.125, point.getLongitude(), 1e-9);
        // The typed coordinates are also remembered in the app's preferences.
        assertEquals(114.125, BriteVelPrefs.getInstance(editor).getInputWaypointLatLong().getLongitude(), 1e-9);
    }

    @Test
    public void flyTrackCardBuildsTheTrackAndWritesTheFile() throws Exception {
        // An L-shaped recorded track of 61 points: simplified, its three corners remain.
        FlyTrack track = new FlyTrack();
        List<LatLongAlt> raw = new ArrayList<>();
        // The first loop steps east 31 times from 113.9 to 113.9003. The second steps north 30
        // times from 22.5 to 22.5003 at that longitude, so the corner at (22.5, 113.9003) is
        // shared and the track has 61 points.
        for (int i = 0; i <= 30; i++) raw.add(new LatLongAlt(22.5, 113.9 + i * 1e-5, 30));
        for (int i = 1; i <= 30; i++) raw.add(new LatLongAlt(22.5 + i * 1e-5, 113.9003, 30));
        track.setRawPoints(raw);
        mission.setSelection(mission.addMissionItem(track));
        settle();
        MissionFlyTrackFragment card = (MissionFlyTrackFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.editor_detail_container);
        View view = card.getView();
        // The card starts at a tolerance of 200; one tap of the add button makes it 201.
        assertEquals("200", ((TextView) view.findViewById(R.id.tv_adjust_tolerance)).getText().toString());
        view.findViewById(R.id.tv_adjust_tolerance_add).performClick();
        ((CheckBox) view.findViewById(R.id.check_add_take_off_and_rtl)).setChecked(true);
        // Building happens asynchronously. The loop settles until built points appear or 5 s pass,
        // and on timeout the assertions below fail.
        long end = System.currentTimeMillis() + 5000;
        while (track.getBuiltPoints().isEmpty() && System.currentTimeMillis() < end) settle();
        assertEquals(201, track.getTrackTolerance());
        assertEquals(3, track.getBuiltPoints().size());
        // The new tolerance is saved to default shared preferences as well as to the track.
        assertEquals(201, PreferenceManager.getDefaultSharedPreferences(editor)
                .getInt(BriteVelPrefs.PREF_FLY_TRACK_TOLERANCE, 0));

        List<String> before = waypointFiles();
        view.findViewById(R.id.build_mission_button).performClick();
        settle();
        // The build confirmation is found by its literal tag; its positive button writes the
        // waypoint file.
        alert("task_build_dialog_tag").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        List<String> after = waypointFiles();
        after.removeAll(before);
        assertEquals(1, after.size());
        List<String> lines = Files.readAllLines(new File(DirectoryPath.getWaypointsPath(), after.get(0)).toPath());
        // Header, home, takeoff, the three track points, RTL.
        assertEquals(7, lines.size());
        // Column 3 of the tab-separated lines is compared, for the takeoff line, the first track
        // point and the last line.
        assertEquals("22", lines.get(2).split("\t")[3]);
        assertEquals("16", lines.get(3).split("\t")[3]);
        assertEquals("20", lines.get(6).split("\t")[3]);
        assertEquals(MissionItemType.FLY_TRACK, mission.getItems().get(0).getMissionItem().getType());
    }

    @Test
    public void terrainCardShowsAndSavesTheFollowTerrainFlag() {
        TerrainPoint point = new TerrainPoint();
        point.setCoordinate(new LatLongAlt(22.5, 113.9, 30));
        point.setFollowTerrain(true);
        mission.setSelection(mission.addMissionItem(point));
        settle();
        View card = editor.getSupportFragmentManager().findFragmentById(R.id.editor_detail_container).getView();
        CheckBox follow = card.findViewById(R.id.check_follow_terrain);
        assertTrue(follow.isChecked());
        follow.setChecked(false);
        // No settle is needed: unchecking updates the terrain point at once.
        assertFalse(point.getFollowTerrain());
        // The terrain point is also stored as JSON under PREF_TERRAIN_POINT, which must now carry
        // the cleared flag.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(editor)
                .getString(BriteVelPrefs.PREF_TERRAIN_POINT, "").contains("\"followTerrain\":false"));
    }

    @Test
    public void uploadCheckOffersTakeoffOnlyWhenTheMissionLacksTakeoffAndLandOrRtl() {
        mission.addWaypoint(new LatLong(22.5, 113.9));
        // A one-element array lets the lambda record the dialog's answer.
        Object[] answer = new Object[1];
        SupportSaveMissionDialog.newInstanceAndShow(editor, mission, null,
                SupportSaveMissionDialog.MISSION_UPLOAD_CHECK_DIALOG_TAG, (tag, object, position) -> answer[0] = object);
        settle();
        AlertDialog upload = alert(SupportSaveMissionDialog.MISSION_UPLOAD_CHECK_DIALOG_TAG);
        CheckBox addTakeoff = upload.findViewById(R.id.dialog_add_takeoff_checkbox);
        assertEquals(View.VISIBLE, addTakeoff.getVisibility());
        addTakeoff.setChecked(true);
        upload.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // With the box checked, the positive button hands true to the listener.
        assertEquals(true, answer[0]);

        // Replacing the waypoint with a takeoff and adding RTL gives the mission both ends, so the
        // takeoff offer must be hidden.
        mission.replace(mission.getItems().get(0), MissionItemType.TAKEOFF.newInstance());
        mission.addMissionItem(MissionItemType.RETURN_TO_LAUNCH.newInstance());
        SupportSaveMissionDialog.newInstanceAndShow(editor, mission, null,
                SupportSaveMissionDialog.MISSION_UPLOAD_CHECK_DIALOG_TAG, null);
        settle();
        upload = alert(SupportSaveMissionDialog.MISSION_UPLOAD_CHECK_DIALOG_TAG);
        assertEquals(View.GONE, upload.findViewById(R.id.dialog_add_takeoff_checkbox).getVisibility());
    }

    private AlertDialog alert(String tag) {
        DialogFragment dialog = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the failure message, so a missing dialog is named in the report.
        assertNotNull(tag, dialog);
        return (AlertDialog) dialog.getDialog();
    }

    private static List<String> waypointFiles() {
        String[] names = new File(DirectoryPath.getWaypointsPath()).list();
        // File.list gives null when the folder does not exist; an empty list is returned then. The
        // copy into ArrayList keeps the result mutable for removeAll.
        return names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
    }

    private static void settle() {
        // Eight passes advance the main looper 800 ms of virtual time in total, with 10 ms of real
        // sleep between passes for work on other threads.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
