// Stand-in (stubs/): the FPV camera/gimbal behind the H16 ground unit's UDP link (AT commands in, H.264 out).
package stubs.camera;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens on 127.0.0.1:port, keeps every datagram the app sends (AT commands, "AT+MP3" packets)
 * and sends video bytes back to the app's address.
 */
public class FpvCameraStandIn implements AutoCloseable {

    private final DatagramSocket socket;
    private final List<byte[]> received = new ArrayList<>();
    private volatile SocketAddress app;

    public FpvCameraStandIn(int port) throws IOException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread reader = new Thread(this::read, "FpvCameraStandIn");
        reader.setDaemon(true);
        reader.start();
    }

    private void read() {
        byte[] buffer = new byte[64 * 1024];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            app = packet.getSocketAddress();
            byte[] data = new byte[packet.getLength()];
            System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
            synchronized (received) {
                received.add(data);
            }
        }
    }

    /** Sends bytes to the app at the given loopback port. */
    public void sendTo(int appPort, byte[] data) throws IOException {
        socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), appPort));
    }

    /** The datagrams received so far. */
    public List<byte[]> getPackets() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The received datagrams as text, one entry each. */
    public List<String> getCommands() {
        List<String> out = new ArrayList<>();
        for (byte[] p : getPackets()) out.add(new String(p, StandardCharsets.ISO_8859_1));
        return out;
    }

    public void clear() {
        synchronized (received) {
            received.clear();
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
