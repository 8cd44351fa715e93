package org.britevel.android.activities.settings;

import static org.britevel.android.MainLooper.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.raltatix.services.android.lib.drone.connection.ConnectionType;

import org.britevel.android.BriteVelApp;
import org.britevel.android.FromLauncher;
import org.britevel.android.MainLooper;
import org.britevel.android.R;
import org.britevel.android.activities.FlightActivity;
import org.britevel.android.activities.WidgetActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.DatagramSocket;
import java.util.function.BooleanSupplier;

import stubs.camera.FpvCameraStandIn;
import stubs.vehicle.VehicleStandIn;

/**
 * The widgets list's maximise action shows the widget full screen with the vehicle's speeds;
 * tapping the map closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class WidgetMaximisedTest {

    private final BriteVelApp app = (BriteVelApp) RuntimeEnvironment.getApplication();
    private VehicleStandIn vehicle;
    private FpvCameraStandIn camera;

    @After
    public void tearDown() {
        if (vehicle != null) vehicle.stop();
        if (camera != null) camera.close();
        app.disconnectFromDrone();
    }

    @Test
    public void showsSpeedsAndMapTapCloses() throws Exception {
        int port;
        // The probe is closed at once; only its port number is kept for the UDP link.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        app.getBriteVelPrefs().prefs.edit().putInt("pref_udp_server_port", port).commit();
        app.getBriteVelPrefs().setConnectionParameterType(ConnectionType.TYPE_UDP);
        camera = new FpvCameraStandIn(13552);
        vehicle = new VehicleStandIn("127.0.0.1", port);
        // By the assertions below, 5 is the ground speed, 6 the airspeed and 0.5 the vertical
        // speed.
        vehicle.setSpeed(5, 6, 0.5);
        vehicle.start();
        FlightActivity flight = FromLauncher.flightScreen(FromLauncher.H16_TOPXGUN).get();
        waitFor(() -> app.getDrone().isConnected());

        flight.findViewById(R.id.widget_first_video_maximize).performClick();
        // The maximise click is recorded rather than launched, so WidgetActivity is built from the
        // recorded intent.
        Intent started = shadowOf(flight).getNextStartedActivity();
        WidgetActivity widget = Robolectric.buildActivity(WidgetActivity.class, started).setup().get();
        TextView ground = widget.findViewById(R.id.ground_speed_telem);
        TextView vertical = widget.findViewById(R.id.vertical_speed_telem);
        TextView air = widget.findViewById(R.id.airspeed_speed_telem);
        // Telemetry arrives over UDP, so this waits on the ground speed first; startsWith checks
        // only the formatted start of each text.
        waitFor(() -> ground.getText().toString().startsWith(widget.getString(R.string.ground_speed_telem, "5")));
        assertTrue(vertical.getText().toString().startsWith(widget.getString(R.string.vertical_speed_telem, "0.5")));
        assertTrue(air.getText().toString().startsWith(widget.getString(R.string.airspeed_speed_telem, "6")));

        tapMap(widget);
        assertTrue(widget.isFinishing());
    }

    @Test
    public void mapTapClosesAfterRotation() {
        // recreate() destroys and rebuilds the activity as on a rotation, and the tap must still
        // reach the rebuilt map; no vehicle is needed here.
        WidgetActivity widget = Robolectric.buildActivity(WidgetActivity.class).setup().recreate().get();
        tapMap(widget);
        assertTrue(widget.isFinishing());
    }

    private static void tapMap(WidgetActivity widget) {
        MapView map = widget.findViewById(R.id.map_osm);
        long now = SystemClock.uptimeMillis();
        // Delivers the tap straight to each MapEventsOverlay instead of dispatching a touch
        // through the view, as an ACTION_UP at (10, 10) with both times set to now.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof MapEventsOverlay) {
                overlay.onSingleTapConfirmed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0), map);
            }
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        MainLooper.waitFor(15000, condition);
    }
}
