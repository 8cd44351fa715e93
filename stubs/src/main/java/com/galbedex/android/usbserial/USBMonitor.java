// Stand-in (stubs/): USB device monitor of the FPV link SDK (com.galbedex.android.usbserial.USBMonitor).
package com.galbedex.android.usbserial;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the attached USB devices that match the filters and asks for permission through the
 * UsbManager; with no USB host no device is ever listed.
 */
public class USBMonitor {

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel();
    }

    public static class UsbControlBlock {
    }

    private final Context context;
    private final OnDeviceConnectListener listener;
    private List<DeviceFilter> filters = new ArrayList<>();
    private boolean registered;

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setDeviceFilter(List<DeviceFilter> filters) {
        this.filters = filters;
    }

    /**
     * Only devices attached right now get onAttach, and no receiver is registered, so onDettach
     * and onDisconnect never fire, unlike the SDK.
     */
    public void register() {
        registered = true;
        for (UsbDevice device : getDeviceList()) {
            listener.onAttach(device);
        }
    }

    public void unregister() {
        registered = false;
    }

    public void destroy() {
        registered = false;
    }

    public List<UsbDevice> getDeviceList() {
        List<UsbDevice> list = new ArrayList<>();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null || manager.getDeviceList() == null) return list;
        for (UsbDevice device : manager.getDeviceList().values()) {
            for (DeviceFilter filter : filters) {
                if (filter.matches(device)) {
                    list.add(device);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Without permission this calls onCancel at once, where the SDK asks the user through
     * UsbManager.requestPermission.
     */
    public void requestPermission(UsbDevice device) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager != null && device != null && manager.hasPermission(device)) {
            listener.onConnect(device, new UsbControlBlock(), true);
        } else {
            listener.onCancel();
        }
    }
}
