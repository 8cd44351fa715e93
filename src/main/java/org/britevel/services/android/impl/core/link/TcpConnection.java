/*
 * Carries the MAVLink link over one TCP client socket. openConnection connects with a bounded wait
 * and caches the socket's streams, which readDataBlock and sendBuffer then use from the base
 * class's read and send threads. closeConnection closes the socket, which also ends a read that is
 * blocked on it.
 */
package org.britevel.services.android.impl.core.link;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP client link to host:port.
 */
public class TcpConnection extends MavLinkConnection {

    /**
     * Bounds the connect in openConnection, so an unreachable host fails after 5 seconds instead
     * of holding the read thread.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final String host;
    private final int port;
    private Socket socket;
    private InputStream in;
    private OutputStream out;

    public TcpConnection(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    protected void openConnection() throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        // Turns off Nagle's algorithm so each small frame goes out at once instead of waiting to
        // be batched.
        socket.setTcpNoDelay(true);
        in = socket.getInputStream();
        out = socket.getOutputStream();
    }

    @Override
    protected int readDataBlock(byte[] buffer) throws IOException {
        // Returns -1 when the peer closes the stream; the base read loop takes that as the end of
        // the link.
        return in.read(buffer);
    }

    @Override
    protected void sendBuffer(byte[] buffer) throws IOException {
        out.write(buffer);
        out.flush();
    }

    @Override
    protected void closeConnection() {
        try {
            // Skipped when disconnect runs before openConnection has created the socket; errors
            // while closing are ignored.
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }
}
