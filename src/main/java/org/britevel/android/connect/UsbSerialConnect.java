/*
 * Opens the first USB device attached and passes each decoded payload to the delegate. setDelegate
 * installs a relay on the library connection. open() picks the device, opens it and then calls the
 * delegate's connect. sendData sends all outgoing bytes as payloads tagged TAG_DATA.
 */
package org.britevel.android.connect;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.galbedex.fpvlibrary.usbserial.UsbSerialConnection;

import java.io.IOException;

/**
 * USB serial link to the ground unit: opens the first attached USB device and hands the link's
 * data, GPS, debug and H.264 payloads to the delegate.
 */
public class UsbSerialConnect extends BaseConnect {

    /**
     * Every outgoing payload carries this tag.
     */
    private static final byte TAG_DATA = 0x01;

    public interface Delegate {
        void onDebugReceived(byte[] datas);

        void onDataReceived(byte[] datas);

        void onGPSReceived(byte[] datas);

        void onH264Received(byte[] datas, int size);

        void connect();
    }

    private final Context context;
    private final UsbSerialConnection connection;
    private Delegate delegate;

    public UsbSerialConnect(Context context) {
        this.context = context;
        connection = new UsbSerialConnection(context);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
        // The relay captures the delegate it is given. connect() isn't part of the library's
        // delegate and is called from open() instead.
        connection.setDelegate(new UsbSerialConnection.Delegate() {
            @Override
            public void onH264Received(byte[] bytes, int paySize) {
                delegate.onH264Received(bytes, paySize);
            }

            @Override
            public void onDataReceived(byte[] data) {
                delegate.onDataReceived(data);
            }

            @Override
            public void onGPSReceived(byte[] data) {
                delegate.onGPSReceived(data);
            }

            @Override
            public void onDebugReceived(byte[] data) {
                delegate.onDebugReceived(data);
            }
        });
    }

    @Override
    public void open() {
        try {
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            UsbDevice device = null;
            if (manager != null && !manager.getDeviceList().isEmpty()) {
                // With several devices attached, the first one in the device map's iteration order
                // is used.
                device = manager.getDeviceList().values().iterator().next();
            }
            // When no device is attached, or the USB service is missing, null is passed.
            connection.openConnection(device);
            // connect is reported only if openConnection returned without an IOException.
            if (delegate != null) delegate.connect();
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
        connection.putPayload(TAG_DATA, data);
    }
}
