/*
 * Drives the mission editor's air-route panel under Robolectric against a UserServerStandIn server
 * created with port argument 0. Its base URL goes into the galbedex.server.url property before
 * each test. Tests write waypoint files through the MissionProxy singleton and open EditorActivity
 * through AppServiceImp. They then find the local (tab 0) and cloud (tab 1) lists, click rows and
 * dialogs, and check the server's routes, uploads and tokens, the files on disk and the mission
 * items. Because results arrive asynchronously, waitFor and settle advance the main looper and
 * sleep between checks.
 */
package com.galbedex.userlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galbedex.tower.basekit.ext.ExtKtKt;
import com.galbedex.tower.basekit.ui.dialog.TipDialog;
import com.galbedex.tower.basekit.utils.BaseBusinessUtils;
import com.galbedex.tower.basekit.utils.file.DirectoryPath;
import com.galbedex.userlib.data.bean.LoginInfo;
import com.galbedex.userlib.data.repository.DataRepository;
import com.galbedex.userlib.ui.page.AirRouteFragment;
import com.melrefen.imp.AppServiceImp;
import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.drone.mission.MissionItemType;

import org.britevel.android.activities.EditorActivity;
import org.britevel.android.maps.providers.google_map_china.GoogleTileSource;
import org.britevel.android.proxy.mission.MissionProxy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.UserServerStandIn;

/**
 * The air-route manager as the mission editor shows it: local waypoint files, uploads to the cloud,
 * the cloud list, and "apply" loading a route as the editor's mission. Against the user server
 * stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class AirRouteTest {
    static {
        // Set in the static initializer, before any test in the class runs, so map tile requests
        // go to a loopback address for every test.
        System.setProperty(GoogleTileSource.TILE_URL_PROPERTY, "http://127.0.0.1:9/");
    }

    private static final String PHONE = "13800000001";
    /**
     * MissionProxy is a shared singleton, so setUp clears it and missionFile clears it again after
     * each write.
     */
    private final MissionProxy mission = MissionProxy.getInstance();
    private UserServerStandIn server;
    private UserServerStandIn.User user;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server and user. The URL property set next is cleared again in
        // tearDown.
        server = new UserServerStandIn(0);
        server.start();
        System.setProperty("galbedex.server.url", server.baseUrl());
        // The server stores the user's password through the same md5 extension the app uses.
        user = server.addUser(PHONE, ExtKtKt.md5("secret1"), "Pilot");
        // Every test starts logged out. Tests that need a session call logIn.
        DataRepository.INSTANCE.setLogin(false);
        // Files left by earlier tests would show up as extra local rows, so the waypoint directory
        // is emptied. listFiles returns null when the directory does not exist.
        File[] old = new File(DirectoryPath.getWaypointsPath()).listFiles();
        if (old != null) for (File f : old) f.delete();
        mission.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("galbedex.server.url");
        server.stop();
    }

    @Test
    public void localRoutesListDeleteAndApply() throws Exception {
        File one = missionFile("one", 2);
        File two = missionFile("two", 3);
        EditorActivity editor = openEditor();
        RecyclerView local = routeList(editor, 0);
        // Waiting for the "two" row, and not only for the count, makes sure the rows are bound and
        // their names readable.
        waitFor(() -> local.getAdapter().getItemCount() == 2 && row(local, "two") != null);

        // A long click asks to delete and a plain click asks to apply. Both go through a tip
        // dialog that is found and confirmed by its title.
        row(local, "one").performLongClick();
        confirmTip("Delete the file one?");
        waitFor(() -> local.getAdapter().getItemCount() == 1);
        assertFalse(one.exists());

        row(local, "two").performClick();
        confirmTip("Apply the file two?");
        settle();
        // The file "two" holds waypoints at latitudes 22.5, 22.501 and 22.502, so the third item
        // is at 22.502. Applying a route leaves its file in place.
        assertEquals(3, mission.getItems().size());
        assertEquals(22.502, mission.getItems().get(2).getMissionItem().getFirstPoint().getLatitude(), 1e-6);
        assertTrue(two.exists());
    }

    @Test
    public void uploadNeedsLoginThenTheRouteAppearsInTheCloudList() throws Exception {
        File file = missionFile("survey", 2);
        EditorActivity editor = openEditor();
        RecyclerView local = routeList(editor, 0);
        RecyclerView cloud = routeList(editor, 1);
        waitFor(() -> row(local, "survey") != null);

        row(local, "survey").findViewById(R.id.ivSync).performClick();
        // Without a login, the sync icon only offers to log in. Dismissing that offer must leave
        // the server with no upload.
        tip("Log in now?").dismiss();
        assertTrue(server.uploads.isEmpty());

        logIn();
        row(local, "survey").findViewById(R.id.ivSync).performClick();
        AlertDialog named = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name dialog is prefilled with the file name. The padded name typed next must reach
        // the server trimmed.
        assertEquals("survey", editText(named.getWindow().getDecorView()).getText().toString());
        editText(named.getWindow().getDecorView()).setText(" Survey A ");
        named.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.routes.size() == 1);

        UserServerStandIn.Route route = server.routes.values().iterator().next();
        assertEquals("Survey A", route.name);
        assertEquals(user.id, route.userId);
        UserServerStandIn.Upload upload = server.uploads.get(route.airRouteUrl);
        assertEquals("survey.txt", upload.originalName);
        assertEquals("application/octet-stream", upload.contentType);
        // The sync event makes the cloud list reload.
        waitFor(() -> row(cloud, "Survey A") != null);
        // Downloading the new cloud route must give back as many bytes as the local file that was
        // uploaded.
        assertEquals(file.length(), download(editor, cloud, "Survey A").length);
    }

    @Test
    public void cloudRoutesRefreshRenameDeleteDownloadAndApply() throws Exception {
        logIn();
        byte[] first = Files.readAllBytes(missionFile("first", 2).toPath());
        byte[] second = Files.readAllBytes(missionFile("second", 4).toPath());
        EditorActivity editor = openEditor();
        RecyclerView local = routeList(editor, 0);
        RecyclerView cloud = routeList(editor, 1);
        waitFor(() -> row(local, "second") != null);
        upload(local, "first", "Alpha");
        upload(local, "second", "Beta");
        waitFor(() -> cloud.getAdapter().getItemCount() == 2 && row(cloud, "Beta") != null);

        // Pull to refresh shows a route that arrived on the server meanwhile.
        UserServerStandIn.Route extra = new UserServerStandIn.Route();
        extra.id = "99";
        extra.name = "Gamma";
        extra.userId = user.id;
        // Route "1" is Alpha, as the rename checks below confirm. Reusing its uploaded file gives
        // Gamma real content.
        extra.airRouteUrl = server.routes.get("1").airRouteUrl;
        extra.uploadTime = "2024-01-01 00:00:00";
        server.routes.put(extra.id, extra);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) cloud.getParent();
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
        // The spinner must also stop, which shows the refresh finished.
        waitFor(() -> row(cloud, "Gamma") != null && !swipe.isRefreshing());

        // Rename: an empty name is refused before any request; a new one is kept by the server.
        row(cloud, "Alpha").findViewById(R.id.ivEdit).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(rename.getWindow().getDecorView()).setText("  ");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the toast, route 1 on the server must still be called Alpha.
        waitFor(() -> "The name must not be empty".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Alpha", server.routes.get("1").name);
        row(cloud, "Alpha").findViewById(R.id.ivEdit).performClick();
        rename = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(rename.getWindow().getDecorView()).setText("Alpha 2");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> row(cloud, "Alpha 2") != null);
        assertEquals("Alpha 2", server.routes.get("1").name);

        row(cloud, "Gamma").performLongClick();
        confirmTip("Delete the file Gamma?");
        // Deleting Gamma must bring the count back to 2 and remove its server entry.
        waitFor(() -> cloud.getAdapter().getItemCount() == 2);
        assertNull(server.routes.get("99"));

        // The bytes downloaded for Alpha 2 must equal the file first uploaded as Alpha.
        assertArrayEquals(first, download(editor, cloud, "Alpha 2"));

        // Apply of a route not downloaded yet downloads it, then the editor loads it.
        cacheFile("Beta").delete();
        // Beta's cached copy was deleted just above, so applying it must download the file before
        // the editor loads it.
        row(cloud, "Beta").performClick();
        confirmTip("Apply the file Beta?");
        // Beta came from a four-waypoint file, so four items appear and index 3 is its last
        // waypoint.
        waitFor(() -> mission.getItems().size() == 4);
        assertArrayEquals(second, Files.readAllBytes(cacheFile("Beta").toPath()));
        assertEquals(MissionItemType.WAYPOINT, mission.getItems().get(3).getMissionItem().getType());
    }

    @Test
    public void cloudListShowsFiftyRowsAndTheNextPageAtTheEnd() throws Exception {
        logIn();
        // Creates 51 routes, one more than the 50 rows of the first page. Scrolling to row 49 must
        // load the 51st route.
        for (int i = 1; i <= 51; i++) {
            UserServerStandIn.Route r = new UserServerStandIn.Route();
            r.id = String.valueOf(i);
            r.name = "R" + i;
            r.userId = user.id;
            // The routes point at no uploaded file, which is enough since only the list is
            // checked.
            r.airRouteUrl = "none";
            r.uploadTime = "2024-01-01 00:00:00";
            server.routes.put(r.id, r);
        }
        EditorActivity editor = openEditor();
        RecyclerView cloud = routeList(editor, 1);
        waitFor(() -> cloud.getAdapter().getItemCount() == 50);
        cloud.smoothScrollToPosition(49);
        waitFor(() -> cloud.getAdapter().getItemCount() == 51);
    }

    // --- helpers ---

    /** A QGC waypoint file written by the editor's own mission proxy, with the given waypoints. */
    private File missionFile(String name, int waypoints) {
        // Clears the shared mission before and after writing, so the test's own mission starts
        // empty. Latitudes step by 0.001 from 22.5 along one longitude.
        mission.clear();
        for (int i = 0; i < waypoints; i++) mission.addWaypoint(new LatLong(22.5 + i * 0.001, 113.9));
        File file = mission.writeMissionToFile(name);
        mission.clear();
        return file;
    }

    private void logIn() {
        // The token is registered on the server and given to the repository together with the
        // login info, so the app's requests are accepted as this user.
        server.tokens.put("token-1", PHONE);
        DataRepository.INSTANCE.setToken("token-1");
        DataRepository.INSTANCE.saveLoginInfo(new LoginInfo(user.id, "Pilot", PHONE, false, "token-1"));
        DataRepository.INSTANCE.setLogin(true);
    }

    private void upload(RecyclerView local, String file, String name) throws InterruptedException {
        // Counts the routes first, so the wait ends once exactly one more route exists.
        int before = server.routes.size();
        row(local, file).findViewById(R.id.ivSync).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.routes.size() == before + 1);
    }

    private File cacheFile(String name) {
        // Downloaded and applied cloud routes are saved in the app's cache directory as the name
        // plus ".txt".
        return new File(BaseBusinessUtils.INSTANCE.getCacheDir(RuntimeEnvironment.getApplication()), name + ".txt");
    }

    /** The download icon of a cloud row; returns the bytes it saved. */
    private byte[] download(EditorActivity editor, RecyclerView cloud, String name) throws Exception {
        File target = cacheFile(name);
        // Deleted first, so the bytes read after the toast come only from this download.
        target.delete();
        row(cloud, name).findViewById(R.id.ivDownload).performClick();
        waitFor(() -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));
        return Files.readAllBytes(target.toPath());
    }

    /** Opens the editor as the program does, then its air-route panel; returns the tab's list. */
    private static EditorActivity openEditor() {
        // A plain host activity asks AppServiceImp to start the editor. The intent it started is
        // then used to build EditorActivity the way the app would.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new AppServiceImp().startEditorActivity(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, next).setup().visible().get();
        // The air-route button puts the panel fragment into editor_air_route_container, and settle
        // lets that transaction run.
        editor.findViewById(org.britevel.android.R.id.editor_air_route_button).performClick();
        settle();
        return editor;
    }

    /** The list of tab 0 (local) or 1 (cloud) of the air-route panel. */
    private static RecyclerView routeList(EditorActivity editor, int tab) throws InterruptedException {
        Fragment panel = editor.getSupportFragmentManager().findFragmentById(org.britevel.android.R.id.editor_air_route_container);
        assertTrue(panel instanceof AirRouteFragment);
        Fragment[] page = new Fragment[1];
        // The pages are looked up by the tags "f0" and "f1", up to 100 times with settle in
        // between, because they attach after the panel.
        for (int i = 0; i < 100 && page[0] == null; i++) {
            page[0] = panel.getChildFragmentManager().findFragmentByTag("f" + tab);
            settle();
        }
        assertNotNull(page[0]);
        return page[0].getView().findViewById(R.id.rv);
    }

    /**
     * Only rows currently attached as children are searched, so a row scrolled off screen gives
     * null.
     */
    private static View row(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.tvName)).getText().toString())) return child;
        }
        return null;
    }

    /** The tip dialog with this title, once shown (it shows after a short delay). */
    private static Dialog tip(String title) throws InterruptedException {
        // Waits until the latest dialog is a showing TipDialog with exactly this title, so an
        // earlier tip dialog is not taken for this one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    private static void confirmTip(String title) throws InterruptedException {
        tip(title).findViewById(R.id.tv_confirm).performClick();
    }

    /**
     * Depth-first search for the first EditText in a view tree. Returns null when the tree has
     * none.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 300 rounds of 50 ms looper idling plus 20 ms of real sleep, so work on
        // background threads can finish. On timeout the assertion message is the latest toast
        // text.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), condition.getAsBoolean());
    }

    private static void settle() {
        // Six fixed rounds, for steps with no condition to wait on. An interrupt during the sleep
        // is flagged again instead of being thrown.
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
