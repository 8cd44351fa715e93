package org.britevel.android.fragments.video.galbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubs.camera.NetworkCameraStandIn;

/**
 * The Galbedex camera's "#TP" link over TCP: the camera address setting points the fixed address
 * at the loopback stand-in, commands carry the byte-sum checksum, and a reply reaches the delegate
 * with its own length.
 */
@RunWith(RobolectricTestRunner.class)
public class GalbedexControlTest {

    @Test
    public void commandsCarryTheirChecksumAndRepliesKeepTheirLength() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        System.setProperty("britevel.camera.host", "127.0.0.1");
        try (NetworkCameraStandIn camera = NetworkCameraStandIn.tcp(port)) {
            CountDownLatch connected = new CountDownLatch(1);
            CountDownLatch replied = new CountDownLatch(1);
            AtomicReference<String> reply = new AtomicReference<>();
            GalbedexControl control = new GalbedexControl();
            // The delegate is set before createConnect, so an early onConnect is not missed.
            control.setDelegate(new GalbedexControl.Delegate() {
                @Override
                public void onReceive(byte[] datas, int size) {
                    reply.set(new String(datas, 0, size, StandardCharsets.US_ASCII));
                    replied.countDown();
                }

                @Override
                public void onConnect() {
                    connected.countDown();
                }
            });
            control.createConnect("192.168.144.108", port);
            assertTrue(connected.await(5, TimeUnit.SECONDS));
            control.akey(GalbedexControl.AKey.TOP);
            control.recordVideo(GalbedexControl.RecordVideo.START);
            // Each frame is followed by the low byte of its ASCII byte sum in hex. "#TPUG2wPTZ01"
            // sums to 875, and 875 & 0xFF = 107 = 6B. "#TPUD2wREC01" sums to 836, which gives 68 =
            // 44.
            String expected = "#TPUG2wPTZ01" + "6B" + "#TPUD2wREC01" + "44";
            long end = System.currentTimeMillis() + 5000;
            while (!camera.getText().equals(expected) && System.currentTimeMillis() < end) Thread.sleep(20);
            assertEquals(expected, camera.getText());

            camera.reply("#tpUD2rREC01");
            assertTrue(replied.await(5, TimeUnit.SECONDS));
            // The reply has no checksum appended, and onReceive's size gives exactly its 12
            // characters.
            assertEquals("#tpUD2rREC01", reply.get());
            control.closeConnect();
        } finally {
            System.clearProperty("britevel.camera.host");
        }
    }
}
