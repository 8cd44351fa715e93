/*
 * Starts the flight screen three times in one run through FromLauncher, each time with another
 * device page. Each time it checks the video fragments that the action drawer's list fragment
 * holds in its two containers. close() takes the previous screen through pause, stop and destroy
 * before the next start, so each check sees only the latest page's fragments.
 */
package org.britevel.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.britevel.android.BriteVelApp;
import org.britevel.android.FromLauncher;
import org.britevel.android.R;
import org.britevel.android.activities.FlightActivity;
import org.britevel.android.enums.SelectDeviceEnum;
import org.britevel.android.fragments.video.CommonVideoFragment;
import org.britevel.android.fragments.video.FpvFragment;
import org.britevel.android.fragments.video.zingto.ZingtoVideoFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.DatagramSocket;

/**
 * The action drawer's video follows the page chosen in the device picker, also when another page
 * is chosen later in the same run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class VideoFollowsPickerTest {

    private final BriteVelApp app = (BriteVelApp) RuntimeEnvironment.getApplication();
    private ActivityController<FlightActivity> flight;

    @After
    public void tearDown() {
        close();
        app.disconnectFromDrone();
    }

    @Test
    public void eachPickedPageGivesItsVideo() throws Exception {
        try (DatagramSocket probe = new DatagramSocket(0)) {
            // The probe is closed at once; only its port number is kept for the UDP link.
            app.getBriteVelPrefs().prefs.edit().putInt("pref_udp_server_port", probe.getLocalPort()).commit();
        }
        flight = FromLauncher.flightScreen(FromLauncher.H16_TOPXGUN);
        Fragment list = flight.get().getSupportFragmentManager().findFragmentById(R.id.action_drawer_content);
        FpvFragment fpv = (FpvFragment) video(list, R.id.widget_first_video_container);
        // The FPV fragment's arguments carry the picked device under "deviceType".
        assertEquals(SelectDeviceEnum.H16, fpv.requireArguments().getSerializable("deviceType"));
        assertEquals(View.VISIBLE, list.requireView().findViewById(R.id.widget_first_video_maximize).getVisibility());
        // This page has a second video, with its controls visible.
        assertTrue(video(list, R.id.widget_second_video_container) instanceof CommonVideoFragment);
        assertEquals(View.VISIBLE, list.requireView().findViewById(R.id.widget_second_video_control).getVisibility());

        close();
        flight = FromLauncher.flightScreen(FromLauncher.H16_ZINGTO);
        list = flight.get().getSupportFragmentManager().findFragmentById(R.id.action_drawer_content);
        // The Zingto page uses its own video fragment and leaves the second container empty.
        assertTrue(video(list, R.id.widget_first_video_container) instanceof ZingtoVideoFragment);
        assertNull(video(list, R.id.widget_second_video_container));

        close();
        flight = FromLauncher.flightScreen(FromLauncher.H12);
        list = flight.get().getSupportFragmentManager().findFragmentById(R.id.action_drawer_content);
        fpv = (FpvFragment) video(list, R.id.widget_first_video_container);
        // The H12 page gets the FPV fragment with H12 and no second video.
        assertEquals(SelectDeviceEnum.H12, fpv.requireArguments().getSerializable("deviceType"));
        assertNull(video(list, R.id.widget_second_video_container));
    }

    private static Fragment video(Fragment list, int container) {
        // The video fragments are children of the list fragment, so they are found through its
        // child fragment manager.
        return list.getChildFragmentManager().findFragmentById(container);
    }

    /** The user leaves the flight screen before starting the app again. */
    private void close() {
        if (flight != null) flight.pause().stop().destroy();
        // Clearing the field makes a later call, such as the one in tearDown, do nothing once the
        // screen is closed.
        flight = null;
    }
}
