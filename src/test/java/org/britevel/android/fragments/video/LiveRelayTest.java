/*
 * Walks through the second video on the H16 flight screen. It checks that the Live button stays
 * hidden until the drawer's second-video control is pressed. It then fills the Live dialog and
 * presses its action button, and checks that the relay connects to a loopback server socket and
 * sends "PUBLISH" with the RTMP URL. The URLs must be saved in CacheHelper. Pressing Live again
 * reopens the dialog filled with the saved URL, and its action button closes the relay's
 * connection.
 */
package org.britevel.android.fragments.video;

import static org.britevel.android.MainLooper.settle;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.galbedex.tower.basekit.utils.common.CacheHelper;

import org.britevel.android.BriteVelApp;
import org.britevel.android.FromLauncher;
import org.britevel.android.R;
import org.britevel.android.activities.FlightActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The flight screen's network video (the H16 page's second video): its control toggle shows the
 * Live button, whose dialog saves its URLs and starts/stops the RTMP relay, which connects to a
 * loopback RTMP server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class LiveRelayTest {

    @Test
    public void liveDialogSavesTheUrlsAndStartsAndStopsTheRelay() throws Exception {
        BriteVelApp app = (BriteVelApp) RuntimeEnvironment.getApplication();
        try (DatagramSocket probe = new DatagramSocket(0)) {
            // Points the UDP server port at a port that was free a moment ago, so the app does not
            // bind a stored one.
            app.getBriteVelPrefs().prefs.edit().putInt("pref_udp_server_port", probe.getLocalPort()).commit();
        }
        // Loopback only, with a backlog of 1; its ephemeral port is placed in the RTMP URL that
        // the dialog is given.
        try (ServerSocket rtmpServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String rtmp = "rtmp://127.0.0.1:" + rtmpServer.getLocalPort() + "/live/drone";
            FlightActivity flight = FromLauncher.flightScreen(FromLauncher.H16_TOPXGUN).get();
            settle(200);
            Fragment list = flight.getSupportFragmentManager().findFragmentById(R.id.action_drawer_content);
            CommonVideoFragment video = (CommonVideoFragment) list.getChildFragmentManager()
                    .findFragmentById(R.id.widget_second_video_container);
            View live = video.requireView().findViewById(R.id.viewRTMP);
            // The Live button starts hidden and only becomes visible after the drawer's
            // second-video control is clicked.
            assertEquals(View.GONE, live.getVisibility());
            list.requireView().findViewById(R.id.widget_second_video_control).performClick();
            assertEquals(View.VISIBLE, live.getVisibility());

            video.requireView().findViewById(R.id.viewRTMP).performClick();
            settle(200);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.etRtspPath)).setText("rtsp://127.0.0.1:8554/stream");
            ((EditText) dialog.findViewById(R.id.etRtmpPath)).setText(rtmp);
            ((CheckBox) dialog.findViewById(R.id.checkbox_path)).setChecked(true);
            // Pressing the action button with these fields filled starts the relay.
            dialog.findViewById(R.id.btnAction).performClick();
            settle(100);

            // The timeouts make accept and readLine fail after 5 s instead of blocking if the
            // relay never connects or never writes.
            rtmpServer.setSoTimeout(5000);
            try (Socket relay = rtmpServer.accept()) {
                relay.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(relay.getInputStream()));
                // The relay's first line is "PUBLISH " followed by the RTMP URL.
                assertEquals("PUBLISH " + rtmp, in.readLine());
                assertEquals(rtmp, CacheHelper.INSTANCE.getRtmpPath());
                assertEquals("rtsp://127.0.0.1:8554/stream", CacheHelper.INSTANCE.getRtspPath());

                // the second press (dialog now says "Stop live") stops the relay
                video.requireView().findViewById(R.id.viewRTMP).performClick();
                settle(200);
                Dialog again = ShadowDialog.getLatestDialog();
                // The reopened dialog is filled with the saved RTMP URL.
                assertEquals(rtmp, ((EditText) again.findViewById(R.id.etRtmpPath)).getText().toString());
                again.findViewById(R.id.btnAction).performClick();
                settle(100);
                // A read returning -1 is end of stream, which means the relay closed its side
                // after the second press.
                assertEquals(-1, relay.getInputStream().read());
            }
            // Runs inside the server's try block, so the activity and the link are torn down
            // before the server socket closes.
            flight.finish();
            settle(100);
            app.disconnectFromDrone();
        }
    }
}
