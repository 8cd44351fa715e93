package org.britevel.android.fragments.video;

import static org.britevel.android.MainLooper.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import org.britevel.android.BriteVelApp;
import org.britevel.android.FromLauncher;
import org.britevel.android.MainLooper;
import org.britevel.android.R;
import org.britevel.android.activities.FlightActivity;
import org.britevel.android.activities.WidgetActivity;

import org.britevel.android.fragments.widget.video.FullWidgetUartLinkVideo;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.net.DatagramSocket;
import java.util.function.BooleanSupplier;

import stubs.camera.FpvCameraStandIn;

/**
 * The action drawer's maximise action opens the FPV widget in WidgetActivity; its controls reach
 * the camera stand-in over the H16 link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class FpvWidgetTest {

    private FpvCameraStandIn camera;
    private FlightActivity flight;
    /**
     * Null until the widget is built, so tearDown can tell whether there is anything to destroy.
     */
    private ActivityController<WidgetActivity> widget;

    @After
    public void tearDown() {
        // The null check covers a test that failed before the widget activity was built.
        if (widget != null) widget.pause().stop().destroy();
        flight.finish();
        settle(100);
        camera.close();
        ((BriteVelApp) RuntimeEnvironment.getApplication()).disconnectFromDrone();
    }

    @Test
    public void maximisedWidgetControlsSendTheirCommands() throws Exception {
        BriteVelApp app = (BriteVelApp) RuntimeEnvironment.getApplication();
        try (DatagramSocket probe = new DatagramSocket(0)) {
            // A port that was free a moment ago keeps the app from binding a stored port that may
            // be in use.
            app.getBriteVelPrefs().prefs.edit().putInt("pref_udp_server_port", probe.getLocalPort()).commit();
        }
        camera = new FpvCameraStandIn(13552);
        flight = FromLauncher.flightScreen(FromLauncher.H16_TOPXGUN).get();
        settle(200);

        flight.findViewById(R.id.widget_first_video_maximize).performClick();
        // Under Robolectric the click only records the intent, so the test reads it from the
        // shadow and starts the activity itself.
        Intent started = shadowOf(flight).getNextStartedActivity();
        assertEquals(WidgetActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume with the same intent the flight screen sent, so
        // the widget gets the flight screen's extras.
        widget = Robolectric.buildActivity(WidgetActivity.class, started).setup();
        settle(200);
        Fragment shown = widget.get().getSupportFragmentManager().findFragmentById(R.id.widget_view);
        // The maximised view must be FullWidgetUartLinkVideo; the controls below are looked up
        // inside its view.
        assertTrue(shown instanceof FullWidgetUartLinkVideo);
        View root = shown.requireView();

        // Cleared so that commands from the flight screen's startup cannot satisfy the contains
        // checks.
        camera.clear();
        root.findViewById(R.id.floating_action_up).performClick();
        waitFor(() -> camera.getCommands().contains("AT+ANGLE -P180\r\n"));
        root.findViewById(R.id.fab_action_light).performClick();
        waitFor(() -> camera.getCommands().contains("AT+LED -e1\r\n"));
        // the menu's flip item goes out through FpvControl.sendVideo
        root.findViewById(R.id.fab_action_adjust).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu listener is called directly with the flip item, because the shadow does not
        // show a clickable menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_flip));
        // This path expects the flip line to end in CRLF.
        waitFor(() -> camera.getCommands().contains("AT+VIDEO -x1 -y1\r\n"));
    }

    private static void waitFor(BooleanSupplier condition) {
        MainLooper.waitFor(5000, condition);
    }
}
