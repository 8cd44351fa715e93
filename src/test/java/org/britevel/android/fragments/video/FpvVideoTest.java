package org.britevel.android.fragments.video;

import static org.britevel.android.MainLooper.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galbedex.fpvlibrary.widget.GLHttpVideoSurface;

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
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.camera.FpvCameraStandIn;

/**
 * The H16 flight screen's FPV view against the camera stand-in on the link's loopback port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class FpvVideoTest {

    /**
     * Bound before the flight screen is built, and kept for the whole test so every command the
     * fragment sends is recorded.
     */
    private FpvCameraStandIn camera;
    private FlightActivity flight;
    private FpvFragment fpv;

    @Before
    public void setUp() throws Exception {
        BriteVelApp app = (BriteVelApp) RuntimeEnvironment.getApplication();
        try (DatagramSocket probe = new DatagramSocket(0)) {
            // The preference gets a port that was free a moment ago, so the app does not reuse a
            // stored port that may already be taken.
            app.getBriteVelPrefs().prefs.edit().putInt("pref_udp_server_port", probe.getLocalPort()).commit();
        }
        camera = new FpvCameraStandIn(13552);
        flight = FromLauncher.flightScreen(FromLauncher.H16_TOPXGUN).get();
        // Lets the main-looper work posted during startup run before the fragments are looked up.
        settle(200);
        Fragment list = flight.getSupportFragmentManager().findFragmentById(R.id.action_drawer_content);
        // The FPV fragment is a child of the drawer's fragment, so it is found through that
        // fragment's child manager.
        fpv = (FpvFragment) list.getChildFragmentManager().findFragmentById(R.id.widget_first_video_container);
    }

    @After
    public void tearDown() {
        flight.finish();
        settle(100);
        camera.close();
        ((BriteVelApp) RuntimeEnvironment.getApplication()).disconnectFromDrone();
    }

    @Test
    public void videoFromTheLinkIsRenderedAndTheFirstFrameSetsTheCameraClock() throws Exception {
        GLHttpVideoSurface surface = fpv.requireView().findViewById(R.id.fPVVideoView);
        byte[] frame = {0, 0, 0, 1, 0x67, 0x42, 0, 0, 0, 1, 0x65, (byte) 0x88, 0x11, 0x22};
        camera.sendTo(13551, frame);
        // Polling for exactly one rendered frame means the datagram was decoded once and not
        // dropped.
        waitFor(() -> surface.getRenderedFrames() == 1);
        waitFor(() -> last().startsWith("AT+DATE -s"));
        // After the first frame, the app sends the camera clock as a date and time with seconds,
        // ending in CRLF.
        assertTrue(last().matches("AT\\+DATE -s\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\r\n"));
    }

    @Test
    public void cameraAndGimbalControlsSendTheirAtCommands() {
        View root = fpv.requireView();
        // Each click waits until its own command is the newest one, which also checks the order;
        // the record button is pressed twice and alternates between -p0 and -p1.
        clickAndExpect(root.findViewById(R.id.floating_action_up), "AT+ANGLE -P180\r\n");
        clickAndExpect(root.findViewById(R.id.floating_action_front), "AT+ANGLE -P90\r\n");
        clickAndExpect(root.findViewById(R.id.floating_action_down), "AT+ANGLE -P0\r\n");
        clickAndExpect(root.findViewById(R.id.fab_camera_alt_black), "AT+AZ -p2\r\n");
        clickAndExpect(root.findViewById(R.id.floating_action_record), "AT+AZ -p0\r\n");
        clickAndExpect(root.findViewById(R.id.floating_action_record), "AT+AZ -p1\r\n");
        clickAndExpect(root.findViewById(R.id.fab_action_light), "AT+LED -e1\r\n");
        clickAndExpect(root.findViewById(R.id.fab_action_switch_camera), "AT+SWITCH -e1\r\n");

        View drop = root.findViewById(R.id.fab_action_jettisonin);
        long t = SystemClock.uptimeMillis();
        // The drop button works while held: ACTION_DOWN sends -e1 and ACTION_UP sends -e0.
        drop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor(() -> last().equals("AT+MOTOR -e1\r\n"));
        drop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> last().equals("AT+MOTOR -e0\r\n"));

        // resolution: the menu's size item opens the size list, "SD" is 640x480
        root.findViewById(R.id.fab_action_adjust).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the size item, because the shadow does not
        // show a clickable menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_size));
        settle(100);
        DialogFragment sizes = (DialogFragment) flight.getSupportFragmentManager().findFragmentByTag("list_size_dialog_tag");
        AlertDialog dialog = (AlertDialog) sizes.getDialog();
        // Position 1 with a null view picks SD. Since no exposure was set in this test, the
        // command carries the defaults -o0, -a0 and -e8192 instead of a replayed value.
        dialog.getListView().performItemClick(null, 1, 1);
        waitFor(() -> last().equals("AT+VIDEO -m0 -p2 -f15 -b600 -e1 -g8\nAT+AE -o0 -i1 -h1 -r0\r\n"
                + "AT+AEM -a0 -b0 -c0 -d0 -e8192 -f1024 -g1024 -h1024\r\n"));
    }

    @Test
    public void loudspeakerRefusesAnEmptyText() {
        fpv.requireView().findViewById(R.id.fab_player).performClick();
        settle(100);
        // Pressing the player button opens the loudspeaker dialog, which is the latest dialog.
        android.app.Dialog speaker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        speaker.findViewById(R.id.buttonText).performClick();
        settle(100);
        DialogFragment input = (DialogFragment) flight.getSupportFragmentManager().findFragmentByTag("Input_tts_dialog_tag");
        ((android.widget.EditText) input.getDialog().findViewById(R.id.dialog_edit_text_content)).setText("   ");
        ((androidx.appcompat.app.AlertDialog) input.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
        assertEquals(flight.getString(R.string.message_tip_tts_to_mp3_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(camera.getCommands().stream().noneMatch(c -> c.startsWith("AT+MP3")));
    }

    @Test
    public void loudspeakerSendsARecordedMp3AsAtMp3PacketsAtTheCodesPace() {
        fpv.requireView().findViewById(R.id.fab_player).performClick();
        settle(100);
        View record = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.buttonRecordSingle);
        // Cleared so that commands sent during setup cannot count as MP3 packets.
        camera.clear();
        long t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The record button is held for 200 ms of looper time before it is released.
        settle(200);
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> mp3Packets() >= 1);
        // Time of the first packet; the pace is measured from it.
        long first = System.currentTimeMillis();
        waitFor(() -> mp3Packets() >= 5);
        // the recorder's MP3 goes out in 72-byte chunks, 4-byte header dropped, at least 72 ms apart
        assertTrue(System.currentTimeMillis() - first >= 4 * 72 - 60);
        for (byte[] p : camera.getPackets()) {
            // ISO-8859-1 maps each byte to exactly one char, so the binary payload cannot change
            // the prefix or suffix checks.
            String text = new String(p, java.nio.charset.StandardCharsets.ISO_8859_1);
            if (!text.startsWith("AT+MP3")) continue;
            // 9 bytes for "AT+MP3 -a", plus 68 bytes of MP3 (a 72-byte chunk less its 4-byte
            // header), plus 2 for CRLF, makes 79.
            assertEquals(9 + 68 + 2, p.length);
            assertTrue(text.startsWith("AT+MP3 -a") && text.endsWith("\r\n"));
        }
    }

    private long mp3Packets() {
        return camera.getCommands().stream().filter(c -> c.startsWith("AT+MP3 -a")).count();
    }

    private void clickAndExpect(View button, String command) {
        button.performClick();
        waitFor(() -> last().equals(command));
    }

    private String last() {
        List<String> commands = camera.getCommands();
        // An empty list gives "", so equals and startsWith checks just fail until the first
        // command arrives.
        return commands.isEmpty() ? "" : commands.get(commands.size() - 1);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Gives each condition up to 5000 ms to become true.
        MainLooper.waitFor(5000, condition);
    }
}
