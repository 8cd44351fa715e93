/*
 * Turns gimbal, camera, LED, recording and drop-motor controls into text AT commands and writes
 * their bytes over whichever link the constructor stored for the device type. The constructor
 * casts the given connection into one of three nullable fields, and every public command ends in
 * sendData, which picks the link by deviceType again. Some fields keep state between calls: the
 * LED flag, the recording flag, and the last exposure mode and time, which setResolution re-sends
 * after each resolution command.
 */
package org.britevel.android.fragments.video

import com.raltatix.android.client.utils.String2ByteArrayUtils
import com.galbedex.fpvlibrary.enums.PTZAction
import com.galbedex.fpvlibrary.enums.Sizes
import com.galbedex.fpvlibrary.serial.SerialPortConnection
import com.galbedex.fpvlibrary.socket.SocketConnection
import com.galbedex.fpvlibrary.usbserial.UsbSerialConnection
import com.galbedex.tower.basekit.utils.LogUtils
import org.britevel.android.enums.SelectDeviceEnum
import java.util.Locale

/**
 * connection must be the connection class that matches deviceType, or the cast throws ClassCastException.
 * Any other device type leaves all three connections null, so sendData sends nothing.
 */
class FpvControl(connection: Any?, private val deviceType: SelectDeviceEnum) {
    private var mUsbSerialConnection: UsbSerialConnection? = null
    private var mSocketConnection: SocketConnection? = null
    private var mSerialPortConnection: SerialPortConnection? = null
    private var LEDOn = false
    /**
     * With mode 0 and time 4096 * 2 = 8192, setResolution sends -o0, -a0 and -e8192 until
     * setExposureTime is first called.
     */
    private var lastExposureTime = 4096 * 2
    private var lastExposureMode = 0
    /**
     * Holds only what this object last sent; it is never read back from the device.
     */
    private var isReCord = false

    init {
        when (deviceType) {
            SelectDeviceEnum.T12_T10 -> {
                mUsbSerialConnection = connection as UsbSerialConnection
            }
            SelectDeviceEnum.H16 -> {
                mSocketConnection = connection as SocketConnection
            }
            SelectDeviceEnum.H12 -> {
                mSerialPortConnection = connection as SerialPortConnection
            }
            else -> {
            }
        }
    }

    //云台校准
    fun calibrateTripod() {
        val cmd="AT+ANGLE -C1\r\n"
        sendData(cmd.toByteArray())
    }

    /**
     * 控制云台方向
     */
    fun controlDirection(action: PTZAction?) {
        // A null or unlisted action gives an empty string, so sendData still runs with a
        // zero-length array, which is logged and passed to the connection.
        val cmd = when (action) {
            PTZAction.TOP -> {
                "AT+ANGLE -X1\r\n"
            }
            PTZAction.BOTTOM -> {
                "AT+ANGLE -X0\r\n"
            }
            PTZAction.LEFT -> {
                "AT+ANGLE -Z0\r\n"
            }
            PTZAction.RIGHT -> {
                "AT+ANGLE -Z1\r\n"
            }
            else -> {
                ""
            }
        }
        sendData(cmd.toByteArray())
    }
    fun flip(flip: Boolean) {
        // Unlike most commands here, these strings end with only a line feed.
        val cmd = if (flip){
            "AT+VIDEO -x1 -y1\n"
        }else {
            "AT+VIDEO -x0 -y0\n"
        }
        sendData(cmd.toByteArray())
    }

    /**
     * 一键巡航
     */
    fun AkeyControl(action: PTZAction?) {
        val cmd = when (action) {
            PTZAction.UP -> {
                "AT+ANGLE -P180\r\n"
            }
            PTZAction.FRONT -> {
                "AT+ANGLE -P90\r\n"
            }
            PTZAction.DOWN -> {
                "AT+ANGLE -P0\r\n"
            }
            else -> {
                ""
            }
        }
        sendData(cmd.toByteArray())
    }

    /**
     * 开始/结束录像
     */
    fun toggleReCord(): Boolean {
         // Sends -p1 and clears the flag when it is set, otherwise sends -p0 and sets it, then
         // returns the new state. Starting from false, the first call sends "AT+AZ -p0" and
         // returns true.
         if (isReCord) {
            atAzP(1)
            isReCord = false
        } else {
            atAzP(0)
            isReCord = true
        }
        return isReCord
    }
    fun toggleReCord(reCord: Boolean) {
        // Sends the command even when reCord equals the current flag, then overwrites the flag, so
        // a later toggleReCord() flips from this value.
        if (!reCord) {
            atAzP(1)
        } else {
            atAzP(0)
        }
        isReCord =reCord
    }
    val reCord get() = isReCord
    /**
     * Calling this directly sends the command without updating isReCord.
     */
    fun atAzP(p: Int) {
        val cmd = "AT+AZ -p$p\r\n"
        sendData(cmd.toByteArray())
    }
    fun atDateS(s: String) {
        // s is pasted into the command as given, with no check of its format.
        val cmd = "AT+DATE -s$s\r\n"
        sendData(cmd.toByteArray())
    }

    /**
     * 设置分辨率
     */
    fun setResolution(sizes: Sizes?) {
        var cmd = ""
        // An unmatched or null size leaves cmd empty, so only the two exposure lines are sent.
        when (sizes) {
            Sizes.Size_320x240 -> {
                cmd = "AT+VIDEO -m0 -p1 -f15 -b300 -e1 -g8\r\n"
            }
            Sizes.Size_640x480 -> {
                cmd = "AT+VIDEO -m0 -p2 -f15 -b600 -e1 -g8\n"
            }
            Sizes.Size_640x480_900k -> {
                cmd = "AT+VIDEO -m0 -p2 -f15 -b900 -e1 -g8\n"
            }
            Sizes.Size_1280x720_1500k -> {
                cmd = "AT+VIDEO -m0 -p2 -f15 -b1200 -e1 -g8\n"
            }
            else -> {
            }
        }
        // Appending the stored exposure makes each resolution change carry the last exposure
        // setting in the same write. Example with the starting values and Size_640x480: the VIDEO
        // line ending in "\n", then "AT+AE -o0 -i1 -h1 -r0\r\n" and "AT+AEM -a0 -b0 -c0 -d0 -e8192
        // -f1024 -g1024 -h1024\r\n".
        val cmd1 = String.format(Locale.US, "AT+AE -o%d -i1 -h1 -r0\r\nAT+AEM -a%d -b0 -c0 -d0 -e%d -f1024 -g1024 -h1024\r\n", lastExposureMode, lastExposureMode, lastExposureTime)
        cmd += cmd1
        sendData(cmd.toByteArray())
    }

    /**
     * @param time 曝光时间值
     * @param auto true:自动曝光模式，false:手动曝光模式
     */
    fun setExposureTime(time: Int, auto: Boolean) {
        // The same mode value fills both -o and -a. For example, setExposureTime(500, false) sends
        // -o1, -a1 and -e500.
        val aeMode = if (auto) 0 else 1
        val cmd = String.format(Locale.US, "AT+AE -o%d -i1 -h1 -r0\r\nAT+AEM -a%d -b0 -c0 -d0 -e%d -f1024 -g1024 -h1024\r\n", aeMode, aeMode, time)
        sendData(cmd.toByteArray());
        // The values are stored only after sending, and setResolution reuses them.
        lastExposureTime = time
        lastExposureMode = aeMode
    }

    /**
     * 设置对比度/亮度/色度/饱和度
     */
    fun setCSC(brightness: Int, contrast: Int, hue: Int, saturation: Int) {
        // The four values are not range-checked; Locale.US keeps the digits ASCII.
        val cmd = String.format(Locale.US, "AT+CSC -l%d -c%d -h%d -s%d\r\n", brightness, contrast, hue, saturation)
        sendData(cmd.toByteArray())
    }

    /**
     * 开关补光灯
     */
    fun toggleLED() {
        // The flag starts false, so the first call sends -e1 and each later call alternates.
        LEDOn = !LEDOn
        val cmd = if (LEDOn) {
            "AT+LED -e1\r\n"
        } else {
            "AT+LED -e0\r\n"
        }
        sendData(cmd.toByteArray())
    }
    /**
     * 开关补光灯
     */
    fun toggleLED(offON:Boolean) {
        // Sets the flag instead of flipping it, so a following toggleLED() flips from this value.
        LEDOn = offON
        val cmd = if (LEDOn) {
            "AT+LED -e1\r\n"
        } else {
            "AT+LED -e0\r\n"
        }
        sendData(cmd.toByteArray())
    }

    /**
     * 切换摄像头
     */
    fun switchCamera() {
        val cmd = "AT+SWITCH -e1\r\n" //在0和1之间切换
        sendData(cmd.toByteArray())
    }

    /**
     * 强制切换至前置摄像头
     */
    fun switch2FrontCamera() {
        val cmd = "AT+SWITCH -d0\r\n"
        sendData(cmd.toByteArray())
    }

    /**
     * 强制切换至挂载摄像头
     */
    fun switch2AttachedCamera() {
        val cmd = "AT+SWITCH -d1\r\n"
        sendData(cmd.toByteArray())
    }

    /**
     * 抛投开关
     */
    fun jettisonin(jettisonin: Boolean) {
        // true sends -e1 and false sends -e0; no state is kept.
        if (jettisonin) {
            val cmd="AT+MOTOR -e1\r\n"
            sendData(cmd.toByteArray())
        } else {
            val cmd="AT+MOTOR -e0\r\n"
            sendData(cmd.toByteArray())
        }
    }

    /**
     * 云台角度微调指令
     */
    fun adjustment(p: PTZAction) {
        // Only the four directions map to T0 to T3; any other action sends an empty array.
        val cmd = when (p) {
            PTZAction.LEFT -> {
                "AT+ANGLE -T2\r\n"
            }
            PTZAction.TOP -> {
                "AT+ANGLE -T1\r\n"
            }
            PTZAction.BOTTOM -> {
                "AT+ANGLE -T0\r\n"
            }
            PTZAction.RIGHT -> {
                "AT+ANGLE -T3\r\n"
            }
            else -> {
                ""
            }
        }
        sendData(cmd.toByteArray())
    }

    /**
     * 云台工作模式设置指令
     */
    fun workPattern(mode: Int) {
        // mode is inserted unchecked; for example, -1 gives "AT+ANGLE -M-1".
        val cmd = "AT+ANGLE -M$mode\r\n"
        sendData(cmd.toByteArray())
    }

    /**
     * A video setting (flip, frame rate) built by the caller, sent like every other command.
     */
    fun sendVideo(cmd: ByteArray) {
        sendData(cmd)
    }

    fun sendData(cmd: ByteArray) {
        // Every command is logged as hex before the device type is checked, including empty ones
        // and ones that are not sent.
        LogUtils.test("cmd:" + String2ByteArrayUtils.bytes2Hex(cmd))
        when (deviceType) {
            SelectDeviceEnum.T12_T10 -> {
                // The USB link gets the bytes as a payload tagged 0xA5, while the H12 and H16
                // links get the raw bytes; a device type with no stored connection sends nothing.
                mUsbSerialConnection?.putPayload(0xA5.toByte(), cmd)
            }
            SelectDeviceEnum.H12 -> {
                mSerialPortConnection?.sendData(cmd)
            }

            SelectDeviceEnum.H16 -> {
                mSocketConnection?.sendData(cmd)
            }
            else -> {
            }
        }
    }

    private fun sendDataA1(cmd: ByteArray) {
        if (deviceType != SelectDeviceEnum.T12_T10) return
        mUsbSerialConnection?.putPayload(0xA1.toByte(), cmd)
    }

    private fun sendDataA3(cmd: ByteArray) {
        if (deviceType != SelectDeviceEnum.T12_T10) return
        mUsbSerialConnection?.putPayload(0xA3.toByte(), cmd)
    }

    private fun sendDataA7(cmd: ByteArray) {
        if (deviceType != SelectDeviceEnum.T12_T10) return
        mUsbSerialConnection?.putPayload(0xA7.toByte(), cmd)
    }
}
