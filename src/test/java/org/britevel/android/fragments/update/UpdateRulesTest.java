/*
 * Checks the update helpers directly, with no vehicle and no flight screen. It covers BCC
 * checksums and version-frame parsing in BusinessUtils, the lookup of a cached firmware file, and
 * how Uploader reacts to bootloader replies fed to it by hand. Uploader is seen only through its
 * Delegate: start() makes it send a request, and each dealData call plays one reply, so the
 * replies must come in the order the uploader asks.
 */
package org.britevel.android.fragments.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galbedex.tower.basekit.constant.Constants;
import com.galbedex.tower.basekit.model.LocalMCUFirmwareInfo;
import com.raltatix.android.client.utils.String2ByteArrayUtils;

import org.britevel.android.utils.common.BusinessUtils;
import org.britevel.android.utils.update.Firmware;
import org.britevel.android.utils.update.Uploader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Frame checksums, version replies and the uploader's answers to a bootloader. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {

    @Test
    public void bccAndVersionReplies() {
        // The BCC is the XOR of the bytes: 0xA5 ^ 0xC1 = 0x64.
        assertEquals((byte) 0x64, BusinessUtils.getBCC("A5C1"));
        // 1 ^ 2 = 3; the final 0x7F is not part of the sum.
        assertEquals((byte) 0x03, BusinessUtils.getBCC(new byte[] {1, 2, 0x7F})); // last slot left out
        // The length byte 06 matches the six bytes of "RX,1.2".
        String frame = Constants.PACKAGE_HEADER + "C0" + "06" + String2ByteArrayUtils.bytes2Hex("RX,1.2".getBytes());
        String good = frame + String2ByteArrayUtils.byte2Hex(BusinessUtils.getBCC(frame));
        // The leading 00 byte shows that parsing finds the header after stray input.
        LocalMCUFirmwareInfo info = BusinessUtils.parseVersion(String2ByteArrayUtils.hex2Bytes("00" + good));
        assertEquals("RX", info.getProductName());
        assertEquals("1.2", info.getVersion());
        assertNull(BusinessUtils.parseVersion(String2ByteArrayUtils.hex2Bytes(frame + "00"))); // wrong BCC
        // The first 12 hex digits give only 6 bytes, so the frame is cut off before its payload
        // ends.
        assertNull(BusinessUtils.parseVersion(String2ByteArrayUtils.hex2Bytes(good.substring(0, 12)))); // cut short
    }

    @Test
    public void aFirmwareAlreadyInTheCacheIsNotFetchedAgain() throws Exception {
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).get();
        // The file is not in the cache yet.
        assertFalse(BusinessUtils.contrastFile("rx_1.3.bin", activity));
        Files.write(new File(BusinessUtils.getCacheDir(activity), "rx_1.3.bin").toPath(), new byte[] {1});
        assertTrue(BusinessUtils.contrastFile("rx_1.3.bin", activity));
        assertFalse(BusinessUtils.contrastFile("", activity));
    }

    @Test
    public void uploaderStopsOnARefusalAndOnAWrongCrc() throws Exception {
        File bin = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fw.bin");
        Files.write(bin.toPath(), new byte[] {1, 2, 3, 4, 5});
        List<byte[]> sent = new ArrayList<>();
        // A one-slot array, so the anonymous delegate can count errors.
        int[] errors = {0};
        Uploader uploader = new Uploader();
        uploader.setDelegate(new Uploader.Delegate() {
            public void sendData(byte[] bytes) { sent.add(bytes); }
            public void onError() { errors[0]++; }
            public void onSuccess() { }
            public void progress(int progress, String progressText) { }
        });
        uploader.setFirmware(new Firmware(bin.getPath()));
        uploader.start();
        assertEquals(Uploader.GET_SYNC, sent.get(0)[0]);
        // A refusal straight after sync counts as exactly one error.
        uploader.dealData(new byte[] {Uploader.INSYNC, Uploader.INVALID}, 2);
        assertEquals(1, errors[0]);

        // Restarts the same uploader; the error count carries over.
        uploader.start();
        // Six replies in request order: two plain INSYNC OK acknowledgements and three four-byte
        // values, 5, 9 and 256, sent low byte first like the CRC reply below.
        byte[][] replies = {{Uploader.INSYNC, Uploader.OK}, {5, 0, 0, 0, Uploader.INSYNC, Uploader.OK},
                {9, 0, 0, 0, Uploader.INSYNC, Uploader.OK}, {0, 1, 0, 0, Uploader.INSYNC, Uploader.OK},
                {Uploader.INSYNC, Uploader.OK}, {Uploader.INSYNC, Uploader.OK}};
        for (byte[] r : replies) uploader.dealData(r, r.length);
        byte[] prog = sent.get(sent.size() - 2);
        assertEquals(Uploader.PROG_MULTI, prog[0]);
        // The 5-byte file is padded to 8 bytes for a whole word.
        assertEquals(8, prog[1]); // 5 bytes padded with 0xFF to a word
        // Byte 0 is the opcode and byte 1 the length, so bytes 2 to 9 are data; index 9 is the
        // last 0xFF pad byte.
        assertEquals((byte) 0xFF, prog[9]);
        assertEquals(Uploader.GET_CRC, sent.get(sent.size() - 1)[0]);
        // The good replies added no error beyond the earlier refusal.
        assertFalse(errors[0] > 1);
        // The CRC of the padded 8 bytes, with 256 as the value replied earlier, plus 1, so the
        // reply cannot match.
        int crc = Uploader.crc(new byte[] {1, 2, 3, 4, 5, -1, -1, -1}, 256) + 1;
        uploader.dealData(new byte[] {(byte) crc, (byte) (crc >> 8), (byte) (crc >> 16), (byte) (crc >> 24), Uploader.INSYNC, Uploader.OK}, 6);
        assertEquals(2, errors[0]);
        // A missing file gives a Firmware with a null image instead of throwing.
        assertTrue(new Firmware(new File(bin.getParent(), "missing.px4").getPath()).getImage() == null);
    }
}
