package org.britevel.android.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bluetooth serial-port (SPP) client: connects to a paired device by address, then reads and
 * writes raw bytes. The delegate hears when the link opens and closes.
 */
public class SocketConnection {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface Delegate {
        void onConnect();

        void onClose();
    }

    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private Delegate delegate;

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Blocks until connected; throws when there is no adapter, the address is not valid or the
     * device does not answer.
     */
    public void connectToBtSocket(String address) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new IOException("bluetooth unavailable");
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        BluetoothSocket btSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            btSocket.connect();
        } catch (IOException e) {
            try {
                btSocket.close();
            } catch (IOException closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
        socket = btSocket;
        inputStream = btSocket.getInputStream();
        outputStream = btSocket.getOutputStream();
        if (delegate != null) delegate.onConnect();
    }

    public boolean connected() {
        return socket != null && socket.isConnected();
    }

    /** The count read; at the end of the stream it throws as the platform's Bluetooth socket does. */
    public int read(byte[] buffer) throws IOException {
        if (inputStream == null) throw new IOException("bt socket not connected");
        int read = inputStream.read(buffer);
        if (read < 0) throw new IOException("bt socket closed, read return: -1");
        return read;
    }

    public int write(byte[] bytes) throws IOException {
        if (outputStream == null) throw new IOException("bt socket not connected");
        outputStream.write(bytes);
        outputStream.flush();
        return bytes.length;
    }

    public void close() {
        BluetoothSocket btSocket = socket;
        socket = null;
        inputStream = null;
        outputStream = null;
        if (btSocket != null) {
            try {
                btSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (delegate != null) delegate.onClose();
        }
    }
}
