package org.britevel.android.fragments.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbedex.fpvlibrary.enums.Sizes;
import com.galbedex.fpvlibrary.socket.SocketConnection;

import org.britevel.android.enums.SelectDeviceEnum;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import stubs.camera.FpvCameraStandIn;

/**
 * AT command rules: the exposure chosen last is replayed after a resolution change; flip lines end
 * in LF only; a device type without a link sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FpvControlRulesTest {

    @Test
    public void resolutionReplaysTheLastExposureAndFlipEndsInLf() throws Exception {
        int camPort, appPort;
        try (DatagramSocket a = new DatagramSocket(0); DatagramSocket b = new DatagramSocket(0)) {
            camPort = a.getLocalPort();
            appPort = b.getLocalPort();
        }
        try (FpvCameraStandIn camera = new FpvCameraStandIn(camPort)) {
            SocketConnection link = new SocketConnection(appPort, InetAddress.getLoopbackAddress(), camPort);
            link.openConnection();
            FpvControl control = new FpvControl(link, SelectDeviceEnum.H16);
            control.setExposureTime(181, false);
            control.setResolution(Sizes.Size_320x240);
            control.flip(true);
            // If this toggleLED reached the camera, the count would be four and the size check
            // below would fail.
            new FpvControl(null, SelectDeviceEnum.NONE).toggleLED();
            long end = System.currentTimeMillis() + 3000;
            while (camera.getCommands().size() < 3 && System.currentTimeMillis() < end) Thread.sleep(20);
            // The extra pause after three datagrams lets any late fourth one arrive before the
            // count is asserted.
            Thread.sleep(100);
            List<String> got = camera.getCommands();
            assertEquals(3, got.size());
            // Index 1 is the resolution command, which carries three lines; the AEM line's -e181
            // and the -o1 and -a1 flags repeat the earlier setExposureTime(181, false).
            assertEquals("AT+VIDEO -m0 -p1 -f15 -b300 -e1 -g8\r\nAT+AE -o1 -i1 -h1 -r0\r\n"
                    + "AT+AEM -a1 -b0 -c0 -d0 -e181 -f1024 -g1024 -h1024\r\n", got.get(1));
            // Index 2 is the flip, which ends in "\n" alone and not "\r\n".
            assertEquals("AT+VIDEO -x1 -y1\n", got.get(2));
            link.closeConnection();
        }
    }
}
