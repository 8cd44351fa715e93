/*
 * Opens one camera link to a ground station, picked from the device type passed in or else the one
 * stored in preferences: a USB serial link found through a USB monitor, a fixed on-board serial
 * port, or a socket on the loopback address. Each link reports received bytes and readiness
 * through the one shared delegate. When a link is ready, an FpvControl is built over it and
 * exposed by getFpvControl. deviceType is the shared state: it picks which link initConnection
 * opens and which one closeConnected tears down, and when it is null every link is closed. A
 * delegate set after a link opens misses any callbacks fired before it.
 */
package org.britevel.android.helpers

import android.content.Context
import android.hardware.usb.UsbDevice
import com.galbedex.android.usbserial.DeviceFilter
import com.galbedex.android.usbserial.USBMonitor
import com.galbedex.fpvlibrary.serial.SerialPortConnection
import com.galbedex.fpvlibrary.socket.SocketConnection
import com.galbedex.fpvlibrary.usbserial.UsbSerialConnection
import com.galbedex.fpvlibrary.utils.BusinessUtils
import com.galbedex.tower.basekit.utils.common.LibKit
import java.io.IOException
import java.net.InetAddress
import org.britevel.android.R
import org.britevel.android.enums.SelectDeviceEnum
import org.britevel.android.fragments.video.FpvControl
import org.britevel.android.utils.prefs.BriteVelPrefs

/**
 * Manage Various ground station connections
 */
class ConnectHelper {
    /**
     * The USB device that is open now; null means none, and onAttach asks for permission only
     * while it is null.
     */
    private var usbDevice: UsbDevice? = null

    /**
     * Serial port
     */
    private var serialPortConnection: SerialPortConnection? = null

    /**
     * USB serial
     */
    private var u235SerialConnection: UsbSerialConnection? = null

    /**
     * Socket
     */
    private var socketConnection: SocketConnection? = null

    /**
     * USBMonitor
     */
    private var usbMonitor: USBMonitor? = null

    /**
     * Selected device type
     */
    private var deviceType: SelectDeviceEnum? = null

    /**
     * Fpv Control
     */
    private var fpvControl: FpvControl? = null

    /**
     * Null until a link reports it is ready; each new ready link replaces it.
     */
    fun getFpvControl() = fpvControl

    /**
     * Init Connection
     */
    fun initConnection(context: Context?, deviceType: SelectDeviceEnum? = null) {
        this.deviceType = deviceType
        if (this.deviceType == null) this.deviceType =
            BriteVelPrefs.getInstance(context!!.applicationContext).selectDevice
        when (this.deviceType) {
            /**
             * Usb
             */
            SelectDeviceEnum.T12_T10 -> {
                initUsbSerialConnection()
            }

            /**
             * Serial
             */
            SelectDeviceEnum.H12 -> {
                initSerialPortConnection()
            }

            /**
             * Socket
             */
            SelectDeviceEnum.H16 -> {
                initSocketConnection()
            }

            else -> {}
        }
    }

    /**
     * Init USB serial Connection
     */
    private fun initUsbSerialConnection() {
        // The monitor gets the filters from device_filter and is registered with
        // mOnDeviceConnectListener; the connection object made next is only opened later, in
        // onConnect.
        usbMonitor = USBMonitor(LibKit.getContext(), mOnDeviceConnectListener).also {
            val filters = DeviceFilter.getDeviceFilters(LibKit.getContext(), R.xml.device_filter)
            it.setDeviceFilter(filters)
            it.register()
        }
        u235SerialConnection = UsbSerialConnection(LibKit.getContext()).also {
            it.setDelegate(USBSerialConnectionDelegate)
        }
    }

    /**
     * USB Device Status Listener
     */
    private val mOnDeviceConnectListener: USBMonitor.OnDeviceConnectListener =
        object : USBMonitor.OnDeviceConnectListener {
            // Ignores devices that are not UART video devices and the one already open, then
            // repeats the type check under a lock on this listener object. deviceType!! holds
            // because only the T12_T10 branch registers this listener. On any failure the USB link
            // is closed and the delegate is told close.
            override fun onConnect(
                device: UsbDevice?,
                ctrlBlock: USBMonitor.UsbControlBlock,
                createNew: Boolean
            ) {
                if (!BusinessUtils.deviceIsUartVideoDevice(device)) return
                if (deviceHasConnected(device)) return
                synchronized(this) {
                    if (BusinessUtils.deviceIsUartVideoDevice(device)) {
                        try {
                            u235SerialConnection?.openConnection(device)
                            // FpvControl is built before delegate.connect, so getFpvControl is
                            // already non-null inside that callback.
                            fpvControl = FpvControl(u235SerialConnection, deviceType!!)
                            delegate?.connect()
                            u235SerialConnection?.setDelegate(USBSerialConnectionDelegate)
                            // The device is recorded last, so a failed open leaves usbDevice null
                            // and a later attach can ask for permission again.
                            usbDevice = device
                        } catch (e: Exception) {
                            e.printStackTrace()
                            closeUsbConnected()
                            delegate?.close()
                        }
                    }
                }
            }

            // Only the device that is open triggers a close; unlike a failed open, the delegate is
            // not told close here.
            override fun onDisconnect(
                device: UsbDevice?,
                ctrlBlock: USBMonitor.UsbControlBlock
            ) {
                if (!BusinessUtils.deviceIsUartVideoDevice(device)) return
                if (!deviceHasConnected(device)) return
                closeUsbConnected()
            }

            // Permission is asked only while nothing is open, and the request is posted to the
            // handler. A null device falls back to the monitor's list and asks only if exactly one
            // is listed; with two listed, no request is made. The UART type is checked later, in
            // onConnect.
            override fun onAttach(device: UsbDevice?) {
                if (!deviceHasConnected(device) && usbDevice == null) {
                    LibKit.getHandler()?.post {
                        try {
                            if (device == null) {
                                val devices = usbMonitor!!.deviceList
                                if (devices.size == 1) usbMonitor!!.requestPermission(devices[0])
                            } else usbMonitor!!.requestPermission(device)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onDettach(device: UsbDevice?) {
                if (!BusinessUtils.deviceIsUartVideoDevice(device)) return
                if (!deviceHasConnected(device)) return
                closeUsbConnected()
            }

            override fun onCancel() {

            }
        }
    /**
     * Only onH264Received payloads reach the delegate, at offset 4 with length paySize, where the
     * serial and socket paths pass offset 0. Data, GPS and debug callbacks are dropped.
     */
    private var USBSerialConnectionDelegate: UsbSerialConnection.Delegate =
        object : UsbSerialConnection.Delegate {
            override fun onH264Received(bytes: ByteArray?, paySize: Int) {
                delegate?.received(bytes, 4, paySize)
            }

            override fun onDataReceived(data: ByteArray?) {
            }

            override fun onGPSReceived(data: ByteArray?) {
            }

            override fun onDebugReceived(data: ByteArray?) {
            }
        }

    /**
     * Compares with the open device using equals; a null device never counts as connected, even
     * when none is open.
     */
    private fun deviceHasConnected(usbDevice: UsbDevice?): Boolean {
        return usbDevice != null && usbDevice == this.usbDevice
    }

    /**
     * Init SerialPort Connection
     */
    private fun initSerialPortConnection() {
        // Uses a fixed device path, speed and flag values. The delegate is attached before
        // openConnection, so the connect callback finds serialPortConnection already assigned.
        serialPortConnection = SerialPortConnection.newBuilder("/dev/ttyHS0", 4000000)
            .flags(8192)
            .build().also {
                it.setDelegate(object : SerialPortConnection.Delegate {
                    override fun received(bytes: ByteArray?, size: Int) {
                        delegate?.received(bytes, 0, size)
                    }

                    override fun connect() {
                        fpvControl = FpvControl(serialPortConnection, deviceType!!)
                        delegate?.connect()
                    }
                })
            }
        // Errors are caught on their own because UnsatisfiedLinkError is not an Exception. A
        // missing native library or port only logs, so the delegate gets no connect and
        // getFpvControl stays null.
        try {
            serialPortConnection?.openConnection()
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: UnsatisfiedLinkError) {
            e.printStackTrace()
        }
    }

    /**
     * Init Socket Connection
     */
    private fun initSocketConnection() {
        // Building and opening sit in separate try blocks: if building throws on a first call, the
        // field stays null and the ?. call skips the open.
        try {
            socketConnection =
                SocketConnection(13551, InetAddress.getByName("127.0.0.1"), 13552).also {
                    it.setDelegate(object : SocketConnection.Delegate {
                        override fun received(bytes: ByteArray?, size: Int) {
                            delegate?.received(bytes, 0, size)
                        }

                        override fun connect() {
                            fpvControl = FpvControl(socketConnection, deviceType!!)
                            delegate?.connect()
                        }
                    })
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            socketConnection?.openConnection()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * One listener for all three link kinds; every call uses ?., so with no delegate, events are
     * dropped silently.
     */
    private var delegate: Delegate? = null

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    /**
     * received passes a buffer with an offset and size, so receivers must read from the offset.
     * connect follows the FpvControl update, and close comes from closeConnected or a failed USB
     * open.
     */
    interface Delegate {
        /**
         * Receive data from camera
         */
        fun received(bytes: ByteArray?, offset: Int, size: Int)

        /**
         * Connection is prepared
         */
        fun connect()

        /**
         * Close
         */
        fun close()
    }

    /**
     * Close All Connection
     */
    fun closeConnected() {
        // A null deviceType, as when initConnection never ran, closes every link kind and the
        // monitor, then reports close once.
        if (deviceType == null) {
            closeUsbConnected()
            usbMonitor?.unregister()
            usbMonitor?.destroy()
            usbMonitor = null
            closeSerialPortConnection()
            closeSocketConnection()
            delegate?.close()
            return
        }
        // Otherwise only the stored type's link is closed. deviceType is not reset, so a second
        // call closes the same link again and reports close again.
        when (deviceType) {
            /**
             * Usb
             */
            SelectDeviceEnum.T12_T10 -> {
                closeUsbConnected()
                // Dropping the monitor means a later initConnection builds and registers a fresh
                // one.
                usbMonitor?.unregister()
                usbMonitor?.destroy()
                usbMonitor = null
            }

            /**
             * Serial
             */
            SelectDeviceEnum.H12 -> {
                closeSerialPortConnection()
            }

            /**
             * Socket
             */
            SelectDeviceEnum.H16 -> {
                closeSocketConnection()
            }

            else -> {}
        }
        delegate?.close()
    }

    /**
     * Close USB serial Connection
     */
    private fun closeUsbConnected() {
        // Errors are only logged, and usbDevice is cleared anyway so attach can ask for permission
        // again; fpvControl is kept.
        try {
            u235SerialConnection?.closeConnection()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        usbDevice = null
    }

    /**
     * Close SerialPort Connection
     */
    private fun closeSerialPortConnection() {
        // Only IOException is caught here, so other exceptions reach the caller of closeConnected;
        // closeSocketConnection does the same.
        try {
            serialPortConnection?.closeConnection()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Close Socket Connection
     */
    private fun closeSocketConnection() {
        try {
            socketConnection?.closeConnection()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
