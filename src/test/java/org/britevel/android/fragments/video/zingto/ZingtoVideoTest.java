/*
 * Opens the flight screen for the H16 Zingto selection and checks that the video fragment's
 * controls, and a drag on its picture, produce the expected command frames in a
 * ZingtoCameraStandIn. Setup gives the app a free UDP server port, opens the camera, then the
 * screen. Each step of the test polls the camera's recorded commands through last() and waitFor()
 * until the expected frame arrives.
 */
package org.britevel.android.fragments.video.zingto;

import static org.britevel.android.MainLooper.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.britevel.android.BriteVelApp;
import org.britevel.android.FromLauncher;
import org.britevel.android.MainLooper;
import org.britevel.android.R;
import org.britevel.android.activities.FlightActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.DatagramSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.camera.ZingtoCameraStandIn;

/**
 * The H16 flight screen with the Zingto camera: its video fragment is shown and its controls send
 * their frames over the control link to the camera stand-in on 127.0.0.1:13552.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ZingtoVideoTest {

    private ZingtoCameraStandIn camera;
    private FlightActivity flight;
    private Fragment list;

    @Before
    public void setUp() throws Exception {
        BriteVelApp app = (BriteVelApp) RuntimeEnvironment.getApplication();
        // Binding port 0 makes the system pick a free port. The try block closes the socket before
        // the app uses that number, and commit() writes the preference synchronously, so the
        // screen opened next reads it.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            app.getBriteVelPrefs().prefs.edit().putInt("pref_udp_server_port", probe.getLocalPort()).commit();
        }
        // The camera is created before the flight screen, so it is already recording when the
        // screen starts.
        camera = new ZingtoCameraStandIn(13552);
        flight = FromLauncher.flightScreen(FromLauncher.H16_ZINGTO).get();
        settle(200);
        // The video fragment is a child of this drawer fragment, so the test looks it up through
        // this fragment's child fragment manager.
        list = flight.getSupportFragmentManager().findFragmentById(R.id.action_drawer_content);
    }

    @After
    public void tearDown() {
        // Order of teardown: the screen is finished and settled before the camera is closed, and
        // the app's drone connection is dropped last.
        flight.finish();
        settle(100);
        camera.close();
        ((BriteVelApp) RuntimeEnvironment.getApplication()).disconnectFromDrone();
    }

    @Test
    public void theZingtoCameraIsShownAndItsControlsReachTheCamera() {
        Fragment video = list.getChildFragmentManager().findFragmentById(R.id.widget_first_video_container);
        assertTrue(video instanceof ZingtoVideoFragment);
        View root = video.requireView();

        // the button over the video opens the camera's controls
        list.requireView().findViewById(R.id.widget_first_video_maximize).performClick();
        // This check runs straight after the click with no wait, so the panel must become visible
        // synchronously.
        assertEquals(View.VISIBLE, root.findViewById(R.id.viewControl).getVisibility());

        root.findViewById(R.id.viewOneKeyCenter).performClick();
        // Each click waits until its own frame is the newest before the next click is made, so one
        // control's frame is never mistaken for another's.
        waitFor(() -> last().equals("20 00"));
        root.findViewById(R.id.ivPhoto).performClick();
        waitFor(() -> last().equals("42 00"));
        // the colour mode cycles 1, 2, ...
        root.findViewById(R.id.viewColorSwitching).performClick();
        waitFor(() -> last().equals("30 01"));

        // a drag to the right moves the gimbal at 200 px * 512 / 1920 = 53 (0x35), down at
        // 10 px * 512 / 1200 = 4; lifting the finger stops it
        View texture = root.findViewById(R.id.video);
        long t = SystemClock.uptimeMillis();
        // All three events share downTime t. The move comes 50 ms later and the up 100 ms later,
        // giving a drag from (100,100) to (300,110): 200 px right and 10 px down.
        texture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        texture.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 110, 0));
        // The right-movement frame is checked with contains rather than last, because the
        // down-movement frame must be the newest one.
        waitFor(() -> camera.getCommands().contains("03 35") && last().equals("05 04"));
        texture.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 110, 0));
        waitFor(() -> last().equals("01 00"));
    }

    /**
     * Returns "" when nothing has been recorded yet, so the equality checks stay false instead of
     * throwing on an empty list.
     */
    private String last() {
        List<String> got = camera.getCommands();
        return got.isEmpty() ? "" : got.get(got.size() - 1);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Every wait in this test passes the same 5000 limit to MainLooper.waitFor.
        MainLooper.waitFor(5000, condition);
    }
}
