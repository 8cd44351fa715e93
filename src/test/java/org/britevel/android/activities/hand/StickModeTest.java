package org.britevel.android.activities.hand;

import static org.britevel.android.MainLooper.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Spinner;

import org.britevel.android.MainLooper;
import org.britevel.android.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import stubs.rc.RcStandIn;

/**
 * Stick-mode screens against the remote controller stand-in: H12 over its serial port, H16 over
 * the UART service's local socket (both on loopback UDP).
 */
@RunWith(RobolectricTestRunner.class)
public class StickModeTest {

    private RcStandIn rc;
    private ActivityController<? extends Activity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        if (rc != null) rc.stop();
        // System properties are JVM-wide, so both redirects are cleared to keep later tests from
        // inheriting them.
        System.clearProperty("galbedex.serial.udp");
        System.clearProperty("galbedex.localsocket.udp");
    }

    @Test
    public void h12ReadsSavesDropsBadFramesAndRefusesThePrompt() throws Exception {
        int[] ports = freePorts();
        System.setProperty("galbedex.serial.udp", ports[0] + ":" + ports[1]);
        rc = new RcStandIn(ports[1], ports[0], new byte[] {0, 1});
        rc.start();
        controller = Robolectric.buildActivity(H12HandOptionsActivity.class).setup();
        Activity activity = controller.get();
        Spinner spinner = activity.findViewById(R.id.spinnerHands);
        waitFor(() -> spinner.getSelectedItemPosition() == 2); // read 300 ms after connecting: 00 01 is mode 2
        // A reply whose BCC does not match is dropped: the selection stays.
        try (DatagramSocket s = new DatagramSocket()) {
            byte[] bad = {0x5A, (byte) 0xA5, (byte) 0xA9, 2, 1, 1, 0x00};
            s.send(new DatagramPacket(bad, bad.length, InetAddress.getLoopbackAddress(), ports[0]));
        }
        // Gives the screen time to handle the frame before the selection is checked.
        settle(300);
        assertEquals(2, spinner.getSelectedItemPosition());

        spinner.setSelection(4);
        activity.findViewById(R.id.buttonSave).performClick();
        waitFor(() -> activity.getString(R.string.save_successful).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(new byte[] {1, 1}, rc.mode);

        // Position 0 is refused with the select prompt instead of being saved.
        spinner.setSelection(0);
        activity.findViewById(R.id.buttonSave).performClick();
        waitFor(() -> activity.getString(R.string.hand_select_prompt).equals(ShadowToast.getTextOfLatestToast()));
        settle(300);
        assertArrayEquals(new byte[] {1, 1}, rc.mode);
    }

    @Test
    public void h16ReadsAndSaves() throws Exception {
        int[] ports = freePorts();
        System.setProperty("galbedex.localsocket.udp", ports[0] + ":" + ports[1]);
        rc = new RcStandIn(ports[1], ports[0], new byte[] {1, 0});
        rc.start();
        controller = Robolectric.buildActivity(H16HandOptionsActivity.class).setup();
        Activity activity = controller.get();
        Spinner spinner = activity.findViewById(R.id.spinnerHands);
        activity.findViewById(R.id.buttonRead).performClick();
        waitFor(() -> spinner.getSelectedItemPosition() == 1); // 01 00 is mode 1

        // By the assertion below, position 3 on the H16 screen is saved as 0 0.
        spinner.setSelection(3);
        activity.findViewById(R.id.buttonSave).performClick();
        waitFor(() -> activity.getString(R.string.save_successful).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(new byte[] {0, 0}, rc.mode);
    }

    private static int[] freePorts() throws Exception {
        try (DatagramSocket a = new DatagramSocket(0); DatagramSocket b = new DatagramSocket(0)) {
            return new int[] {a.getLocalPort(), b.getLocalPort()};
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        MainLooper.waitFor(10000, condition);
    }
}
