/*
 * Walks the app from its launcher to the flight screen as a user would. run lets follow build
 * whichever activity the previous one started, and log draws each screen's decor view into a
 * bitmap. The run asserts nothing: it prints the vehicle mode and the connection state, and fails
 * only on an exception.
 */
package org.britevel.android;

import static org.britevel.android.MainLooper.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import org.britevel.android.activities.LauncherActivity;
import org.britevel.android.utils.prefs.BriteVelPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramSocket;

import stubs.vehicle.VehicleStandIn;

/**
 * The start command (README): boots the app from its launcher under Robolectric with the vehicle
 * stand-in on loopback UDP, follows the screens it opens, logs each and saves a PNG of it to
 * target/screens. Not part of `mvn test`; run with `-Dtest=StartProgram`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartProgram {

    /**
     * The output folder can be moved with the screens.dir system property.
     */
    private final File screens = new File(System.getProperty("screens.dir", "target/screens"));
    /**
     * Counts saved screens, so file names sort in the order the screens were visited.
     */
    private int screenCount;

    @Test
    public void run() throws Exception {
        int port;
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        VehicleStandIn vehicle = new VehicleStandIn("127.0.0.1", port);
        vehicle.start();
        try {
            // The app takes the vehicle's port from this preference; commit stores it
            // synchronously before the launcher can read it.
            BriteVelPrefs.getInstance(RuntimeEnvironment.getApplication()).prefs.edit()
                    .putInt("pref_udp_server_port", port).commit();
            Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            log(launcher);
            Activity picker = follow(launcher);
            ViewPager2 pager = picker.findViewById(R.id.viewpager);
            // The last picker page is taken from the adapter's count, so the run follows any
            // change to the page list.
            pager.setCurrentItem(pager.getAdapter().getItemCount() - 1, false);
            // Looper time lets ViewPager2 create the page's fragment before its button is looked
            // up.
            settle(500);
            log(picker);
            View enter = visibleEnterButton(picker);
            enter.performClick();
            Activity flight = follow(picker);
            // Waits up to 15 s of real time for the link; on timeout it goes on and prints
            // "connected: false" instead of failing.
            long end = System.currentTimeMillis() + 15000;
            while (!((BriteVelApp) flight.getApplication()).getDrone().isConnected()
                    && System.currentTimeMillis() < end) {
                settle(100);
            }
            // A further 1.5 s of looper time lets telemetry fill the screen before it is captured.
            settle(1500);
            log(flight);
            System.out.println("[start] vehicle mode " + vehicle.getMode() + ", drone connected: "
                    + ((BriteVelApp) flight.getApplication()).getDrone().isConnected());
        } finally {
            // The vehicle stops even if a screen throws.
            vehicle.stop();
        }
    }

    private Activity follow(Activity from) {
        settle(100);
        Intent next = shadowOf(from.getApplication()).getNextStartedActivity();
        if (next == null) {
            throw new IllegalStateException(from.getClass().getSimpleName() + " opened no screen");
        }
        try {
            // Unlike the tests' follow, any activity is accepted: the class comes from the started
            // intent's component name.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // visible() attaches the window, so the decor view has something to draw.
            return Robolectric.buildActivity(type, next).setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View visibleEnterButton(Activity picker) {
        ViewPager2 pager = picker.findViewById(R.id.viewpager);
        // FragmentStateAdapter tags each page "f" + its item id (the position here).
        return ((FragmentActivity) picker).getSupportFragmentManager()
                .findFragmentByTag("f" + pager.getCurrentItem()).requireView().findViewById(R.id.btnContent);
    }

    private void log(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A width of 0 means the view was never laid out, so it is measured and placed at exactly
        // 1280 × 768 pixels; a laid-out view keeps its own size.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(768, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1280, 768);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Under NATIVE graphics mode this draw produces real pixels rather than a blank bitmap.
        root.draw(new Canvas(bitmap));
        screens.mkdirs();
        // For example, the first screen becomes "01-LauncherActivity.png".
        File file = new File(screens, String.format("%02d-%s.png", ++screenCount, activity.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screen " + activity.getClass().getName() + " -> " + file.getPath());
    }
}
