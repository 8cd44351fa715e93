package org.britevel.android.fragments.video.x30;

import static org.britevel.android.MainLooper.settle;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.britevel.android.MainLooper;
import org.britevel.android.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.camera.NetworkCameraStandIn;

/**
 * The X30 camera screen against the camera stand-in on 127.0.0.1:9003: a burst chosen in the
 * settings dialog is sent by the shoot button, and a box drawn in track mode is sent scaled to
 * the screen, until the stop button ends tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class X30CameraTest {

    private NetworkCameraStandIn camera;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // Set before any fragment is created, so the control socket is aimed at loopback.
        System.setProperty("britevel.camera.host", "127.0.0.1");
        camera = NetworkCameraStandIn.udp(9003);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        activity.finish();
        settle(100);
        camera.close();
        System.clearProperty("britevel.camera.host");
    }

    @Test
    public void burstAndTrackBoxAreSent() throws Exception {
        X30VideoFragment fragment = new X30VideoFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.requireView();
        Thread.sleep(300); // the control socket is opened on the executor

        root.findViewById(R.id.fc_iv_ctrl_setting).performClick();
        settle(100);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        list.performItemClick(list.getChildAt(2), 2, 2); // "Burst of 5"
        settle(100);
        root.findViewById(R.id.fc_iv_ctrl_shoot).performClick();
        // With the burst chosen, the shoot button sends the count as 05.
        waitFor(() -> last().equals(frame("#TPUD2wCAP05")));

        // The control menu must be open, and follow mode on, before the drag counts as a tracking
        // box.
        fragment.openControl();
        root.findViewById(R.id.iv_ptz_target_follow).performClick();
        View video = root.findViewById(R.id.video);
        long t = SystemClock.uptimeMillis();
        // The drag runs from (100,100) to (300,200); these two points become the box's corners.
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 200, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 200, 0));
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        // The box is x1, y1, x2, y2, each scaled against the width or height in pixels.
        String box = hex(100, m.widthPixels) + hex(100, m.heightPixels) + hex(300, m.widthPixels) + hex(200, m.heightPixels);
        waitFor(() -> last().equals(frame("#TPUD8wTRK" + box)));

        root.findViewById(R.id.tv_stop).performClick();
        waitFor(() -> last().equals(frame("#TPUD2wTRS00")));
        // Ending tracking also hides the stop button.
        assertTrue(root.findViewById(R.id.tv_stop).getVisibility() == View.GONE);
    }

    private static String hex(float v, int size) {
        // On a 400 px width, 100 / 400 × 255 = 63.75; the cast cuts it to 63, which formats as
        // "3F".
        return String.format("%02X", (int) (v / size * 255));
    }

    /** The frame with its checksum: two hex digits of the byte sum. */
    private static String frame(String cmd) {
        int sum = 0;
        for (byte b : cmd.getBytes(StandardCharsets.US_ASCII)) sum += b;
        // The sum is masked to its low byte, so only two hex digits are appended.
        return cmd + String.format("%02X", sum & 0xFF);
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
