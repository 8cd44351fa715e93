package org.britevel.android.fragments.video.topotek;

import static org.britevel.android.MainLooper.settle;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import androidx.fragment.app.FragmentActivity;

import org.britevel.android.MainLooper;
import org.britevel.android.R;
import org.britevel.android.view.TemperatureView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.camera.NetworkCameraStandIn;

/**
 * The Topotek three-sensor camera screen against the camera stand-in on 127.0.0.1:9003: its
 * buttons and gestures send "#TP" frames with their checksum, and a temperature reply shows on
 * the TemperatureView.
 */
@RunWith(RobolectricTestRunner.class)
public class TopotekCameraTest {

    private NetworkCameraStandIn camera;
    private FragmentActivity activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        // Set before the fragment is created, so its control socket is aimed at loopback.
        System.setProperty("britevel.camera.host", "127.0.0.1");
        camera = NetworkCameraStandIn.udp(9003);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TopotekThreeVideoFragment fragment = new TopotekThreeVideoFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        root = fragment.requireView();
        // the control socket is opened on the executor
        Thread.sleep(300);
    }

    @After
    public void tearDown() {
        activity.finish();
        settle(100);
        camera.close();
        System.clearProperty("britevel.camera.host");
    }

    @Test
    public void controlsSendFramesAndTheTemperatureReplyIsShown() throws Exception {
        // The one-key centre button sends PTZ05 and the photo button sends CAP01.
        clickAndExpect(root.findViewById(R.id.viewOneKeyCenter), "#TPUG2wPTZ05");
        clickAndExpect(root.findViewById(R.id.ivPhoto), "#TPUD2wCAP01");
        View zoom = root.findViewById(R.id.ivZoomAdd);
        long t = SystemClock.uptimeMillis();
        // Zoom works while held: ACTION_DOWN sends ZMC02 and ACTION_UP sends ZMC00.
        zoom.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor(() -> last().equals(frame("#TPUM2wZMC02")));
        zoom.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> last().equals(frame("#TPUM2wZMC00")));

        // a drag on the video moves the gimbal while the control menu is open; lifting stops it
        ((TopotekThreeVideoFragment) activity.getSupportFragmentManager().getFragments().get(0)).openControl();
        View video = root.findViewById(R.id.video);
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // A drag 200 px right and 10 px down gives the GSY28 frame, and lifting the finger sends
        // PTZ00 to stop.
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 110, 0));
        waitFor(() -> last().equals(frame("#TPUG2wGSY28")));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 110, 0));
        waitFor(() -> last().equals(frame("#TPUG2wPTZ00")));

        ((Switch) root.findViewById(R.id.temperature)).setChecked(true);
        waitFor(() -> last().equals(frame("#TPUD2rTMP01")));
        // x=0x0A0 (160), y=0x78 (120), max 0x01F4 = 50.0 °C, centre 0x016D = 36.5 °C
        camera.reply("#tPUD2rTMP" + "0A0" + "78" + "01F4" + "000000000" + "016D" + "00");
        TemperatureView view = root.findViewById(R.id.custom_show_temperature);
        // The view keeps its values in private fields, so they are read through ReflectionHelpers.
        waitFor(() -> "50.0°C".equals(ReflectionHelpers.getField(view, "temperature")));
        assertEquals("36.5°C", ReflectionHelpers.getField(view, "midTemperature"));
        assertEquals(160, (int) ReflectionHelpers.getField(view, "x"));
    }

    /** The frame with its checksum: two hex digits of the byte sum. */
    private static String frame(String cmd) {
        // For example, "#TPUG2wPTZ01" sums to 875; masking with 0xFF keeps 107, and %02X gives
        // "6B".
        int sum = 0;
        for (byte b : cmd.getBytes(StandardCharsets.US_ASCII)) sum += b;
        return cmd + String.format("%02X", sum & 0xFF);
    }

    private void clickAndExpect(View button, String cmd) {
        button.performClick();
        waitFor(() -> last().equals(frame(cmd)));
    }

    private String last() {
        List<String> got = camera.getReceived();
        // An empty list gives "", so comparisons fail until the first frame arrives.
        return got.isEmpty() ? "" : got.get(got.size() - 1);
    }

    private static void waitFor(BooleanSupplier condition) {
        MainLooper.waitFor(5000, condition);
    }
}
