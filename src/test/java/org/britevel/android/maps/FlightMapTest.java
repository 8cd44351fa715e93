/*
 * Connects the app over UDP to a VehicleStandIn, opens the flight screen, and checks that the map
 * centre and the drone marker follow the vehicle as it moves. It then checks that the
 * drone-location button brings back a map the user has panned away. Tiles are pointed at the
 * loopback host before the test reads GoogleTileSource, and near() and waitFor() poll conditions
 * while advancing the main looper.
 */
package org.britevel.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.drone.connection.ConnectionType;

import org.britevel.android.BriteVelApp;
import org.britevel.android.R;
import org.britevel.android.activities.FlightActivity;
import org.britevel.android.fragments.FlightDataFragment;
import org.britevel.android.maps.providers.google_map_china.GoogleTileSource;
import org.britevel.android.utils.prefs.AutoPanMode;
import org.britevel.android.utils.prefs.BriteVelPrefs;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.DatagramSocket;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.vehicle.VehicleStandIn;

/**
 * The flight screen's map follows the vehicle stand-in; its tiles come from this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class FlightMapTest {

    static {
        // A static initializer runs when the class loads, before any test body. The test's first
        // assertion confirms that the tile base URL picked up this host.
        System.setProperty(GoogleTileSource.TILE_URL_PROPERTY, "http://127.0.0.1:9/");
    }

    private VehicleStandIn vehicle;
    private BriteVelApp app;

    @After
    public void tearDown() {
        // Null when the test failed before the vehicle was created.
        if (vehicle != null) vehicle.stop();
        app.disconnectFromDrone();
    }

    @Test
    public void droneMarkerAndCameraFollowTheVehicle() throws Exception {
        assertEquals("127.0.0.1", URI.create(GoogleTileSource.byGoogleSat.getBaseUrl()).getHost());
        app = (BriteVelApp) RuntimeEnvironment.getApplication();
        BriteVelPrefs prefs = app.getBriteVelPrefs();
        int port;
        // The free port found here goes both to the app's UDP server preference and to the
        // vehicle, so the two meet on it.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        prefs.prefs.edit().putInt("pref_udp_server_port", port).commit();
        prefs.setConnectionParameterType(ConnectionType.TYPE_UDP);
        vehicle = new VehicleStandIn("127.0.0.1", port);
        vehicle.setGps(3, 13);
        vehicle.setPosition(22.501, 113.9, 40, 30);
        // The vehicle is started before the activity is built, so it is already sending when the
        // screen connects.
        vehicle.start();
        FlightActivity flight = Robolectric.buildActivity(FlightActivity.class).setup().visible().get();
        FlightDataFragment data = (FlightDataFragment) flight.getSupportFragmentManager()
                .findFragmentById(R.id.flight_data_container);
        waitFor(() -> app.getDrone().isConnected());
        // The first wait confirms the map reached the starting latitude. The move then changes the
        // longitude from 113.9 to 114.0, which is what the next wait looks for.
        waitFor(() -> near(data.getMapFragment().getMapCenter().getLatitude(), 22.501));
        vehicle.setPosition(22.6, 114.0, 40, 30);
        waitFor(() -> near(data.getMapFragment().getMapCenter().getLongitude(), 114.0));
        MarkerInfo drone = droneMarker(data);
        assertTrue(drone.isOnMap());
        // The marker is checked with a tolerance of 1e-4, tighter than near()'s 1e-3 used for the
        // camera.
        assertEquals(22.6, drone.getPosition().getLatitude(), 1e-4);

        // Panned away by the user, "go to drone" brings the camera back to the vehicle.
        DPMap map = data.getMapFragment();
        // In USER mode the camera can be moved off the vehicle. The wait for latitude 21.0 proves
        // the move happened, so the final wait shows that the button, not an earlier update,
        // brought the camera back.
        map.selectAutoPanMode(AutoPanMode.USER);
        map.updateCamera(new LatLong(21.0, 112.0), 15);
        waitFor(() -> near(map.getMapCenter().getLatitude(), 21.0));
        data.requireView().findViewById(R.id.drone_location_button).performClick();
        waitFor(() -> near(map.getMapCenter().getLatitude(), 22.6) && near(map.getMapCenter().getLongitude(), 114.0));
    }

    private static MarkerInfo droneMarker(FlightDataFragment data) throws Exception {
        // Reads the fragment's private droneMarker field by reflection; if that field is renamed,
        // getDeclaredField throws NoSuchFieldException.
        java.lang.reflect.Field f = FlightDataFragment.class.getDeclaredField("droneMarker");
        f.setAccessible(true);
        return (MarkerInfo) f.get(data);
    }

    private static boolean near(double a, double b) {
        // Degrees, absolute: 22.5005 against 22.501 passes (difference 0.0005), while 22.501
        // against 22.6 fails.
        return Math.abs(a - b) < 1e-3;
    }

    static void waitFor(BooleanSupplier condition) {
        // The condition is tested before each pass, so a condition that is already true returns at
        // once. Each pass asserts the 10 s deadline, advances the main looper by 100 ms, then
        // sleeps 20 ms of real time, so work on other threads can move on. An interrupt only
        // restores the flag, and polling goes on.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
