/*
 * Opens the device's serial port at a fixed rate, or a loopback UDP SocketConnection when the
 * system property is set. Both paths report to the same SerialPortConnection delegate. close() and
 * sendData act on whichever connection open() created.
 */
package org.britevel.android.connect;

import com.galbedex.fpvlibrary.serial.SerialPortConnection;
import com.galbedex.fpvlibrary.socket.SocketConnection;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Serial link to the remote controller's MCU (H12: /dev/ttyHS1). The system property
 * "galbedex.serial.udp" ("localPort:remotePort", for local runs and tests) puts the same bytes on
 * loopback UDP instead.
 */
public class SerialConnect extends BaseConnect {

    public static final String DEVICE = "/dev/ttyHS1";
    /**
     * This baud rate is passed to the port builder, along with DEVICE.
     */
    public static final int BAUD_RATE = 921600;

    private SerialPortConnection serial;
    private SocketConnection socket;
    /**
     * The UDP path forwards to this delegate on each callback, but the serial path copies it at
     * open().
     */
    private SerialPortConnection.Delegate delegate;

    public void setDelegate(SerialPortConnection.Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void open() {
        try {
            String udp = System.getProperty("galbedex.serial.udp");
            if (udp != null) {
                String[] ports = udp.split(":");
                // As in LocalSocketConnect, "5000:5001" binds local port 5000 and sends to
                // loopback port 5001.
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
                socket.openConnection();
            } else {
                serial = SerialPortConnection.newBuilder(DEVICE, BAUD_RATE).build();
                // The delegate is handed to the port here, so setDelegate has to be called before
                // open() for serial data to be delivered.
                serial.setDelegate(delegate);
                serial.openConnection();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        try {
            // Both fields are checked because either one may be the open connection.
            if (serial != null) serial.closeConnection();
            if (socket != null) socket.closeConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendData(byte[] data) {
        // Before open() both fields are null and data is dropped.
        if (serial != null) serial.sendData(data);
        if (socket != null) socket.sendData(data);
    }
}
