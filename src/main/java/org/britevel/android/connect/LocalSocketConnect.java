/*
 * Opens a datagram link in one of two ways. When the system property is set, it opens a loopback
 * UDP SocketConnection and relays its callbacks to this object's delegate. Otherwise it binds a
 * local datagram socket, connects it to the remote name and starts a daemon thread that passes
 * each read to the delegate. close() and sendData act on whichever path open() set up.
 */
package org.britevel.android.connect;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.galbedex.fpvlibrary.socket.SocketConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

/**
 * Datagram link over an Android local socket (H16: the app binds localName and talks to the
 * remote controller's endpoint remoteName). The system property "galbedex.localsocket.udp"
 * ("localPort:remotePort", for local runs and tests) puts the same bytes on loopback UDP instead.
 */
public class LocalSocketConnect extends BaseConnect {

    public interface Delegate {
        void connect();

        void received(byte[] datas, int size);
    }

    private final String localName;
    private final String remoteName;
    private Delegate delegate;
    /**
     * Volatile because the reader thread's loop reads this field while close() clears it on
     * another thread.
     */
    private volatile LocalSocket localSocket;
    /**
     * Set only on the UDP path. When it is null, close() and sendData skip it.
     */
    private SocketConnection socket;

    public LocalSocketConnect(String localName, String remoteName) {
        this.localName = localName;
        this.remoteName = remoteName;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void open() {
        try {
            String udp = System.getProperty("galbedex.localsocket.udp");
            if (udp != null) {
                // The value holds two ports: "5000:5001" binds local port 5000 and sends to
                // loopback port 5001.
                String[] ports = udp.split(":");
                socket = new SocketConnection(Integer.parseInt(ports[0]), InetAddress.getLoopbackAddress(),
                        Integer.parseInt(ports[1]));
                socket.setDelegate(new SocketConnection.Delegate() {
                    @Override
                    public void received(byte[] bytes, int size) {
                        if (delegate != null) delegate.received(bytes, size);
                    }

                    @Override
                    public void connect() {
                        if (delegate != null) delegate.connect();
                    }
                });
                // The return keeps the local socket from being opened as well.
                socket.openConnection();
                return;
            }
            LocalSocket s = new LocalSocket(LocalSocket.SOCKET_DGRAM);
            try {
                // The socket is bound first and then connected, and a failure at either step
                // closes it before rethrowing.
                s.bind(new LocalSocketAddress(localName));
                s.connect(new LocalSocketAddress(remoteName));
            } catch (IOException e) {
                s.close();
                throw e;
            }
            // The socket is published before the reader starts, so the reader's loop condition
            // holds from its first read.
            localSocket = s;
            Thread reader = new Thread(() -> {
                byte[] buffer = new byte[4096];
                try {
                    InputStream in = s.getInputStream();
                    int n;
                    while (localSocket == s && (n = in.read(buffer)) > 0) {
                        // The delegate gets a clone because the buffer is reused. Only n bytes are
                        // valid.
                        if (delegate != null) delegate.received(buffer.clone(), n);
                    }
                } catch (IOException ignored) {
                }
            }, "LocalSocketConnect");
            reader.setDaemon(true);
            reader.start();
            // On this path the delegate hears connect once the socket is connected and the reader
            // is running.
            if (delegate != null) delegate.connect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        try {
            LocalSocket s = localSocket;
            // The field is cleared first, so the reader stops after its current read.
            localSocket = null;
            if (s != null) s.close();
            if (socket != null) socket.closeConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendData(byte[] data) {
        try {
            LocalSocket s = localSocket;
            // The data goes to whichever path is open. Before open() or after close() it is
            // dropped.
            if (s != null) s.getOutputStream().write(data);
            if (socket != null) socket.sendData(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
