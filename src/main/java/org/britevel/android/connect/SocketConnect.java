/*
 * Opens a UDP link through one SocketConnection created in the constructor. open, close and
 * sendData pass straight to it. IO errors from open and close are printed, not thrown.
 */
package org.britevel.android.connect;

import com.galbedex.fpvlibrary.socket.SocketConnection;

import java.io.IOException;
import java.net.InetAddress;

/**
 * UDP link: binds localPort and sends to address:remotePort.
 */
public class SocketConnect extends BaseConnect {

    /**
     * Created once, so this object reopens its port only if the connection itself can be reopened.
     */
    private final SocketConnection connection;
    private SocketConnection.Delegate delegate;

    public SocketConnect(int localPort, InetAddress address, int remotePort) {
        connection = new SocketConnection(localPort, address, remotePort);
    }

    public SocketConnection.Delegate getDelegate() {
        return delegate;
    }

    public void setDelegate(SocketConnection.Delegate delegate) {
        this.delegate = delegate;
        // The delegate is passed straight to the connection and also kept here for getDelegate().
        connection.setDelegate(delegate);
    }

    @Override
    public void open() {
        try {
            connection.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        try {
            connection.closeConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendData(byte[] data) {
        connection.sendData(data);
    }
}
