// Stand-in (stubs/): the remote controller's or receiver's MCU on its UART, reached over loopback
// UDP. Frames are PACKAGE_HEADER, command, length, payload, BCC. It answers version reads (in app
// or boot mode), the boot request, then the "5F0000F5" / "5E..E5" handshake and 2049-byte frames
// (2048 data + BCC; "C5" next, "55" resend, "AA" done), and keeps the image it received.
package stubs.bootloader;

import com.galbedex.tower.basekit.constant.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class McuDeviceStandIn {
    private static final int FRAME = 2048;

    private final boolean remoteControl;
    private final String productName;
    private String version;
    private final DatagramSocket socket;
    private final int replyPort;
    private volatile boolean running = true;
    public volatile boolean bootMode;
    private int size = -1;
    private int frames;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile byte[] image;

    /**
     * remoteControl: commands A1 (read) / A0, A1 (version in app, boot mode) / A5 or EA (boot);
     * otherwise the receiver's C1 (read) / C0, C1 / C2.
     */
    public McuDeviceStandIn(int port, int replyPort, boolean remoteControl, String productName, String version) throws IOException {
        this.remoteControl = remoteControl;
        this.productName = productName;
        this.version = version;
        this.replyPort = replyPort;
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public void start() {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[8192];
            while (running) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(p);
                } catch (IOException e) {
                    break;
                }
                byte[] reply = answer(Arrays.copyOf(p.getData(), p.getLength()));
                if (reply == null) continue;
                try {
                    socket.send(new DatagramPacket(reply, reply.length, InetAddress.getLoopbackAddress(), replyPort));
                } catch (IOException ignored) {
                }
            }
        }, "McuDeviceStandIn");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        running = false;
        socket.close();
    }

    /** The complete image of the last finished update, or null. */
    public byte[] image() {
        return image;
    }

    public String version() {
        return version;
    }

    private static int xor(byte[] b, int from, int to) {
        int x = 0;
        for (int i = from; i < to; i++) x ^= b[i];
        return x & 0xFF;
    }

    private static byte[] hex(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static byte[] frame(int cmd, byte[] payload) {
        byte[] header = hex(Constants.PACKAGE_HEADER);
        byte[] f = new byte[header.length + 3 + payload.length];
        System.arraycopy(header, 0, f, 0, header.length);
        f[header.length] = (byte) cmd;
        f[header.length + 1] = (byte) payload.length;
        System.arraycopy(payload, 0, f, header.length + 2, payload.length);
        f[f.length - 1] = (byte) xor(f, 0, f.length - 1);
        return f;
    }

    synchronized byte[] answer(byte[] in) {
        if (size >= 0) { // taking the image
            if (in.length != FRAME + 1) return null;
            if (xor(in, 0, FRAME) != (in[FRAME] & 0xFF)) return new byte[] {0x55};
            received.write(in, 0, FRAME);
            if (received.size() < frames * FRAME) return new byte[] {(byte) 0xC5};
            image = Arrays.copyOf(received.toByteArray(), size);
            size = -1;
            bootMode = false;
            return new byte[] {(byte) 0xAA};
        }
        if (Arrays.equals(in, hex("5F0000F5")) && bootMode) return new byte[] {(byte) 0xE5};
        if (in.length == 5 && (in[0] & 0xFF) == 0x5E && (in[4] & 0xFF) == 0xE5 && bootMode) {
            size = (in[1] & 0xFF) << 8 | (in[2] & 0xFF);
            frames = (size + FRAME - 1) / FRAME;
            received.reset();
            return new byte[] {(byte) 0xC5};
        }
        byte[] header = hex(Constants.PACKAGE_HEADER);
        if (in.length < header.length + 3 || !Arrays.equals(Arrays.copyOf(in, header.length), header)
                || xor(in, 0, in.length - 1) != (in[in.length - 1] & 0xFF)) return null;
        int cmd = in[header.length] & 0xFF;
        String payload = new String(in, header.length + 2, in[header.length + 1] & 0xFF, StandardCharsets.US_ASCII);
        byte[] ok = {0x4F, 0x4B};
        byte[] versionText = (productName + "," + version).getBytes(StandardCharsets.US_ASCII);
        if (remoteControl) {
            if (cmd == 0xA1 && payload.startsWith("R")) return frame(bootMode ? 0xA1 : 0xA0, versionText);
            if ((cmd == 0xA5 || cmd == 0xEA) && payload.equals("BOOT")) return frame(cmd, "BOOTABCD".getBytes(StandardCharsets.US_ASCII));
            if (cmd == 0xEA && payload.equals("ABCD")) {
                bootMode = true;
                return frame(0xEA, ok);
            }
        } else {
            if (cmd == 0xC1 && payload.startsWith("R")) return frame(bootMode ? 0xC1 : 0xC0, versionText);
            if (cmd == 0xC2 && (in[header.length + 2] & 0xFF) == 0xAB && (in[header.length + 3] & 0xFF) == 0xCD) {
                bootMode = true;
                return frame(0xC2, ok);
            }
        }
        return null;
    }
}
