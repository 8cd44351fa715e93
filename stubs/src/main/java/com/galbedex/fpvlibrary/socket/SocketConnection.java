// Stand-in (stubs/): FPV link SDK UDP link to the ground unit (com.galbedex.fpvlibrary.socket.SocketConnection).
package com.galbedex.fpvlibrary.socket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * A UDP socket bound to localPort on loopback that sends to remote:remotePort and hands every
 * datagram it receives to the delegate on its own thread.
 */
public class SocketConnection {

    public interface Delegate {
        void received(byte[] bytes, int size);

        void connect();
    }

    private final int localPort;
    private final InetAddress remote;
    private final int remotePort;
    private Delegate delegate;
    private volatile DatagramSocket socket;

    public SocketConnection(int localPort, InetAddress remote, int remotePort) {
        this.localPort = localPort;
        this.remote = remote;
        this.remotePort = remotePort;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void openConnection() throws SocketException {
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), localPort));
        socket = s;
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[64 * 1024];
            while (socket == s && !s.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    s.receive(packet);
                } catch (IOException e) {
                    break;
                }
                Delegate d = delegate;
                if (d != null) {
                    byte[] data = new byte[packet.getLength()];
                    System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
                    d.received(data, data.length);
                }
            }
        }, "SocketConnection-" + localPort);
        reader.setDaemon(true);
        reader.start();
        Delegate d = delegate;
        if (d != null) d.connect();
    }

    public void closeConnection() throws IOException {
        DatagramSocket s = socket;
        socket = null;
        if (s != null) s.close();
    }

    public void sendData(byte[] data) {
        DatagramSocket s = socket;
        if (s == null) return;
        try {
            s.send(new DatagramPacket(data, data.length, remote, remotePort));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
