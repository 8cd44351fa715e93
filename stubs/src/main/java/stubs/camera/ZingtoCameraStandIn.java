// Stand-in (stubs/): the Zingto gimbal camera's control side behind the H16 ground unit's UDP link (5-byte command frames in).
package stubs.camera;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens on 127.0.0.1:port and reads the app's frames: 0x55 0xAA, command, parameter, checksum
 * (sum of the four bytes before it, & 0xFF). Each valid frame is kept as "command parameter" in
 * two-digit hex (e.g. "03 40" = right at speed 0x40); a frame with another header, length or
 * checksum is kept as "bad".
 */
public class ZingtoCameraStandIn implements AutoCloseable {

    private final DatagramSocket socket;
    private final List<String> commands = new ArrayList<>();

    public ZingtoCameraStandIn(int port) throws IOException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread reader = new Thread(this::read, "ZingtoCameraStandIn");
        reader.setDaemon(true);
        reader.start();
    }

    private void read() {
        byte[] buffer = new byte[256];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            String command = decode(packet.getData(), packet.getOffset(), packet.getLength());
            synchronized (commands) {
                commands.add(command);
            }
        }
    }

    private static String decode(byte[] d, int off, int len) {
        if (len != 5 || d[off] != 0x55 || d[off + 1] != (byte) 0xAA) return "bad";
        int sum = (d[off] + d[off + 1] + d[off + 2] + d[off + 3]) & 0xFF;
        if (sum != (d[off + 4] & 0xFF)) return "bad";
        return String.format("%02X %02X", d[off + 2] & 0xFF, d[off + 3] & 0xFF);
    }

    public List<String> getCommands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
