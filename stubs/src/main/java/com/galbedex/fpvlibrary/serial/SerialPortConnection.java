// Stand-in (stubs/): FPV link SDK serial port link (com.galbedex.fpvlibrary.serial.SerialPortConnection).
package com.galbedex.fpvlibrary.serial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The serial device stand-in: opens the device node as a plain file; without the device node the
 * open fails with an IOException, as on a phone without the port.
 */
public class SerialPortConnection {

    public interface Delegate {
        void received(byte[] bytes, int size);

        void connect();
    }

    public static Builder newBuilder(String device, int baudRate) {
        return new Builder(device, baudRate);
    }

    public static class Builder {
        private final String device;
        private final int baudRate;
        private int flags;

        Builder(String device, int baudRate) {
            this.device = device;
            this.baudRate = baudRate;
        }

        public Builder flags(int flags) {
            this.flags = flags;
            return this;
        }

        /**
         * The baud rate and flags are dropped here, so the node is opened with whatever settings
         * it already has, unlike the SDK, which configures the port at the given baud rate.
         */
        public SerialPortConnection build() {
            return new SerialPortConnection(device);
        }
    }

    private final String device;
    private Delegate delegate;
    private FileInputStream in;
    private FileOutputStream out;

    private SerialPortConnection(String device) {
        this.device = device;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void openConnection() throws IOException {
        File node = new File(device);
        if (!node.exists()) throw new IOException("no serial device " + device);
        in = new FileInputStream(node);
        out = new FileOutputStream(node);
        FileInputStream input = in;
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                int n;
                while ((n = input.read(buffer)) > 0) {
                    if (delegate != null) delegate.received(buffer, n);
                }
            } catch (IOException ignored) {
            }
        }, "SerialPortConnection");
        reader.setDaemon(true);
        reader.start();
        if (delegate != null) delegate.connect();
    }

    public void closeConnection() throws IOException {
        if (in != null) in.close();
        if (out != null) out.close();
        in = null;
        out = null;
    }

    public void sendData(byte[] data) {
        try {
            if (out != null) out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
