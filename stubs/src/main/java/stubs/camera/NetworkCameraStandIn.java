// Stand-in (stubs/): the network gimbal cameras' control ports ("#TP" commands over UDP for Topotek, over TCP for Galbedex C10/C20) on loopback.
package stubs.camera;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens on 127.0.0.1 (UDP or TCP), keeps every command the app sends, and sends replies (e.g.
 * "#tP...TMP..." temperature frames) back to the app: to the last UDP sender, or over the accepted
 * TCP connection.
 */
public class NetworkCameraStandIn implements AutoCloseable {

    private final List<String> received = new ArrayList<>();
    private DatagramSocket udp;
    private ServerSocket server;
    private volatile SocketAddress udpApp;
    private volatile Socket tcpApp;

    private NetworkCameraStandIn() {
    }

    public static NetworkCameraStandIn udp(int port) throws IOException {
        NetworkCameraStandIn s = new NetworkCameraStandIn();
        s.udp = new DatagramSocket(null);
        s.udp.setReuseAddress(true);
        s.udp.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        s.startThread(s::readUdp);
        return s;
    }

    public static NetworkCameraStandIn tcp(int port) throws IOException {
        NetworkCameraStandIn s = new NetworkCameraStandIn();
        s.server = new ServerSocket();
        s.server.setReuseAddress(true);
        s.server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        s.startThread(s::acceptTcp);
        return s;
    }

    private void startThread(Runnable r) {
        Thread t = new Thread(r, "NetworkCameraStandIn");
        t.setDaemon(true);
        t.start();
    }

    private void readUdp() {
        byte[] buffer = new byte[2048];
        while (!udp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                return;
            }
            udpApp = packet.getSocketAddress();
            add(new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.ISO_8859_1));
        }
    }

    private void acceptTcp() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                tcpApp = s;
                InputStream in = s.getInputStream();
                byte[] buffer = new byte[2048];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    add(new String(buffer, 0, n, StandardCharsets.ISO_8859_1));
                }
            } catch (IOException e) {
                if (server.isClosed()) return;
            }
        }
    }

    private void add(String text) {
        synchronized (received) {
            received.add(text);
        }
    }

    /** Whether an app has sent anything (UDP) or connected (TCP). */
    public boolean hasApp() {
        return udpApp != null || tcpApp != null;
    }

    /** Sends a reply to the app. */
    public void reply(String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.ISO_8859_1);
        if (udp != null) {
            udp.send(new DatagramPacket(data, data.length, udpApp));
        } else {
            OutputStream out = tcpApp.getOutputStream();
            out.write(data);
            out.flush();
        }
    }

    /** What arrived so far: one entry per datagram (UDP) or per read (TCP). */
    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** All received text joined, for TCP where commands may share a read. */
    public String getText() {
        return String.join("", getReceived());
    }

    public void clear() {
        synchronized (received) {
            received.clear();
        }
    }

    @Override
    public void close() {
        try {
            if (udp != null) udp.close();
            if (server != null) server.close();
            if (tcpApp != null) tcpApp.close();
        } catch (IOException ignored) {
        }
    }
}
