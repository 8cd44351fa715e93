/*
 * Opens a Bluetooth RFCOMM socket to one address on a background daemon thread. Once connected,
 * the same thread reads the socket and passes each read to the delegate. close() and sendData work
 * on the socket that thread published. close() clears that socket, which ends the read loop.
 */
package org.britevel.android.connect;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Serial-port-profile Bluetooth link to the remote controller at the given address (T12/T10).
 */
public class BluetoothConnect extends BaseConnect {

    /**
     * This is the standard Serial Port Profile service UUID.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface Delegate {
        void received(byte[] bytes, int lenth);

        void connect();
    }

    private final String address;
    private Delegate delegate;
    /**
     * Volatile because the reader thread publishes it while close() and sendData use it on other
     * threads.
     */
    private volatile BluetoothSocket socket;

    public BluetoothConnect(String address) {
        this.address = address;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void open() {
        // Connecting blocks, so it runs off the caller's thread. open() returns before the link is
        // up.
        Thread t = new Thread(() -> {
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // Without a Bluetooth adapter the thread ends without calling the delegate.
                if (adapter == null) return;
                BluetoothSocket s = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
                try {
                    // On failure the socket is closed and the exception is rethrown to the outer
                    // catch, which only prints it.
                    s.connect();
                } catch (IOException e) {
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                    throw e;
                }
                // The socket is published only after connect succeeds, so until then sendData
                // drops data silently.
                socket = s;
                if (delegate != null) delegate.connect();
                InputStream in = s.getInputStream();
                byte[] buffer = new byte[4096];
                int n;
                // The loop stops once close() has cleared the field or a read returns -1 or 0.
                while (socket == s && (n = in.read(buffer)) > 0) {
                    // The buffer is reused by the next read, so the delegate gets a clone. Only
                    // its first n bytes are valid.
                    if (delegate != null) delegate.received(buffer.clone(), n);
                }
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }, "BluetoothConnect");
        // As a daemon, the reader thread doesn't keep the process alive.
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void close() {
        // The field is cleared before the close, so the reader's socket == s check fails from then
        // on.
        BluetoothSocket s = socket;
        socket = null;
        try {
            if (s != null) s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendData(byte[] data) {
        BluetoothSocket s = socket;
        try {
            if (s != null) s.getOutputStream().write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
