package org.britevel.services.android.impl.core.link;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Ground-station side of a UDP link: listens on a local port on all interfaces and answers the
 * address the vehicle's datagrams come from. A given host is the target until the vehicle is heard.
 */
public class UdpConnection extends MavLinkConnection {

    private final String host;
    private final int localPort;
    private DatagramSocket socket;
    private volatile InetAddress remoteAddress;
    private volatile int remotePort;

    public UdpConnection(String host, int localPort) {
        this.host = host;
        this.localPort = localPort;
    }

    @Override
    protected void openConnection() throws IOException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(localPort));
        if (host != null && !host.isEmpty()) {
            remoteAddress = InetAddress.getByName(host);
            remotePort = localPort;
        }
    }

    @Override
    protected int readDataBlock(byte[] buffer) throws IOException {
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);
            // Our own frames come back when the initial target is this machine's port: skip them.
            if (packet.getPort() == localPort && packet.getAddress().isLoopbackAddress()) continue;
            remoteAddress = packet.getAddress();
            remotePort = packet.getPort();
            return packet.getLength();
        }
    }

    @Override
    protected void sendBuffer(byte[] buffer) throws IOException {
        InetAddress address = remoteAddress;
        if (address == null || socket == null) return;
        socket.send(new DatagramPacket(buffer, buffer.length, address, remotePort));
    }

    @Override
    protected void closeConnection() {
        if (socket != null) socket.close();
    }
}
