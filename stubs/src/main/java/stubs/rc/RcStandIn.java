// Stand-in (stubs/): the remote controller's MCU (H12 serial port, H16 UART service) for the stick-mode
// screens, reached over loopback UDP. Frames are PACKAGE_HEADER, command A9, length 2, two payload
// bytes, BCC (XOR of all before it). "R",01 reads the stick mode; any other pair is the mode to store,
// acknowledged with "OK".
package stubs.rc;

import com.galbedex.tower.basekit.constant.Constants;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

public class RcStandIn {
    private static final int CMD_MODE = 0xA9;

    private final DatagramSocket socket;
    private final int replyPort;
    private volatile boolean running = true;
    /** The stored stick-mode pair, e.g. {0, 1}. */
    public volatile byte[] mode;

    public RcStandIn(int port, int replyPort, byte[] mode) throws IOException {
        this.replyPort = replyPort;
        this.mode = mode;
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public void start() {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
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
        }, "RcStandIn");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        running = false;
        socket.close();
    }

    private static byte[] header() {
        String h = Constants.PACKAGE_HEADER;
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static byte xor(byte[] b, int to) {
        int x = 0;
        for (int i = 0; i < to; i++) x ^= b[i];
        return (byte) x;
    }

    private static byte[] frame(byte a, byte b) {
        byte[] h = header();
        byte[] f = Arrays.copyOf(h, h.length + 5);
        f[h.length] = (byte) CMD_MODE;
        f[h.length + 1] = 2;
        f[h.length + 2] = a;
        f[h.length + 3] = b;
        f[f.length - 1] = xor(f, f.length - 1);
        return f;
    }

    synchronized byte[] answer(byte[] in) {
        byte[] h = header();
        if (in.length != h.length + 5 || !Arrays.equals(Arrays.copyOf(in, h.length), h)
                || (in[h.length] & 0xFF) != CMD_MODE || in[h.length + 1] != 2
                || xor(in, in.length - 1) != in[in.length - 1]) return null;
        byte a = in[h.length + 2], b = in[h.length + 3];
        if (a == 'R' && b == 1) return frame(mode[0], mode[1]);
        mode = new byte[] {a, b};
        return frame((byte) 'O', (byte) 'K');
    }
}
