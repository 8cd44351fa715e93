// Stand-in (stubs/): FPV link SDK device check (com.galbedex.fpvlibrary.utils.BusinessUtils).
package com.galbedex.fpvlibrary.utils;

import android.hardware.usb.UsbDevice;

public class BusinessUtils {

    /** Vendor id of the UART video bridge the remote controllers carry (a CDC serial bridge). */
    public static final int UART_VIDEO_VENDOR_ID = 0x0483;

    public static boolean deviceIsUartVideoDevice(UsbDevice device) {
        return device != null && device.getVendorId() == UART_VIDEO_VENDOR_ID;
    }
}
