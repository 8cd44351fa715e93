// Stand-in (stubs/): FPV link SDK USB serial link (com.galbedex.fpvlibrary.usbserial.UsbSerialConnection).
package com.galbedex.fpvlibrary.usbserial;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.io.IOException;

/**
 * The USB device stand-in: there is no USB host here, so opening a device fails.
 */
public class UsbSerialConnection {

    public interface Delegate {
        void onH264Received(byte[] bytes, int paySize);

        void onDataReceived(byte[] data);

        void onGPSReceived(byte[] data);

        void onDebugReceived(byte[] data);
    }

    private Delegate delegate;
    private UsbDevice device;

    public UsbSerialConnection(Context context) {
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void openConnection(UsbDevice device) throws IOException {
        if (device == null) throw new IOException("no USB device");
        throw new IOException("USB host not available");
    }

    public void closeConnection() throws IOException {
        device = null;
    }

    public void putPayload(byte tag, byte[] payload) {
        if (device == null) return;
    }
}
