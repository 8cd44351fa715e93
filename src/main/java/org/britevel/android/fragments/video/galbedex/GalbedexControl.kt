/*
 * Drives a camera and gimbal over TCP by turning each control call into a fixed or assembled ASCII
 * command, appending a checksum in getCrc, and writing the bytes through the TCPClient held in
 * mTCPClient. createConnect must run first: it builds the client, forwards its connect and receive
 * callbacks to the Delegate stored by setDelegate, and opens the socket on a background executor.
 * Until a client exists, sendData drops every frame. Replies reach the caller only through
 * Delegate.onReceive, and this class never parses them.
 */
package org.britevel.android.fragments.video.galbedex

import com.raltatix.android.client.utils.String2ByteArrayUtils
import com.galbedex.tower.basekit.utils.ExecutorsHelper
import com.galbedex.tower.basekit.utils.ISO8601
import com.galbedex.tower.basekit.utils.LogUtils
import org.britevel.android.model.VideoEffectCfg
import kotlin.math.abs

class GalbedexControl() {

    /**
     * Wall-clock time in ms of the last accepted PTZControlSpeed call. Starting at 0 lets the
     * first call pass the 40 ms check.
     */
    private var lastControlTime = 0L

    enum class ZOOM {
        STOP, IN, OUT
    }

    enum class FOCUS {
        STOP, ADD, REDUCE
    }

    enum class RecordVideo {
        STOP, START, FLIP
    }

    enum class PTZ {
        STOP, UP, DOWN, LEFT, RIGHT, BACK_MID, FOLLOW, LOCK_HEAD, FOLLOW_SWITCH, CALIBRATION, INVERSION, HOISTING, H_CALIBRATION, V_CALIBRATION,

        X_REDUCE, X_ADD, Y_REDUCE, Y_ADD, Z_REDUCE, Z_ADD,CLEAR_ADJUST
    }

    enum class Move {
        X_REDUCE, X_ADD, Y_REDUCE, Y_ADD
    }

    enum class AKey {
        MID, TOP, DOWN
    }

    /**
     * Null until createConnect runs. Until then, sendData and closeConnect do nothing.
     */
    private var mTCPClient: TCPClient? = null

    /**
     * Read at each forwarded event, so a delegate set after createConnect still receives any later
     * event. With none set, events are dropped.
     */
    private var delegate: Delegate? = null

    interface Delegate {
        fun onReceive(datas: ByteArray, size: Int)

        fun onConnect()

    }

    fun setDelegate(delegate: Delegate) {
        this.delegate = delegate
    }

    fun createConnect(host: String?, port: Int?) {
        // Each call replaces the held client with a new one.
        mTCPClient = TCPClient(host, port)
        mTCPClient?.apply {
            setDelegate(object : TCPClient.Delegate {

                override fun onConnect() {
                    delegate?.onConnect()
                }

                override fun receive(byteArray: ByteArray, size: Int) {
                    delegate?.onReceive(byteArray, size)
                }
            })
        }
        // The connect runs on the shared executor, so createConnect returns before the socket may
        // be open. onConnect is forwarded once TCPClient reports it.
        ExecutorsHelper.getInstance().execute {
            mTCPClient?.connectSocket()
        }
    }

    fun closeConnect() {
        mTCPClient?.closeConnect()
    }


    /**
     * Each control method picks a fixed command for the enum value and passes it through getCrc,
     * so every frame carries its own checksum.
     */
    fun zoom(zoomType: ZOOM) {
        val cmd = when (zoomType) {
            ZOOM.STOP -> {
                "#TPUM2wZMC00"
            }
            ZOOM.IN -> {
                "#TPUM2wZMC01"
            }
            ZOOM.OUT -> {
                "#TPUM2wZMC02"
            }
            else -> {
                ""
            }
        }
        sendData(getCrc(cmd))
    }

    fun focus(focusType: FOCUS) {
        val cmd = when (focusType) {
            FOCUS.STOP -> {
                "#TPUM2wFCC00"
            }
            FOCUS.ADD -> {
                "#TPUM2wFCC01"
            }
            FOCUS.REDUCE -> {
                "#TPUM2wFCC02"
            }
            else -> {
                ""
            }
        }
        sendData(getCrc(cmd))
    }

    fun recordVideo(recordType: RecordVideo) {
        val cmd = when (recordType) {
            RecordVideo.START -> {
                "#TPUD2wREC01"
            }
            RecordVideo.STOP -> {
                "#TPUD2wREC00"
            }
            RecordVideo.FLIP -> {
                "#TPUD2wREC0A"
            }
            else -> {
                ""
            }
        }
        sendData(getCrc(cmd))
    }

    fun takePicture() {
        sendData(getCrc("#TPUD2wCAP01"))
    }

    /**
     * The X, Y and Z pairs run opposite to the enum order: X_ADD sends 0E and X_REDUCE sends 0F,
     * and the Y and Z pairs follow the same pattern.
     */
    fun PTZControl(ptz: PTZ) {
        val cmd = when (ptz) {
            PTZ.STOP -> {
                "#TPUG2wPTZ00"
            }
            PTZ.UP -> {
                "#TPUG2wPTZ01"
            }
            PTZ.DOWN -> {
                "#TPUG2wPTZ02"
            }
            PTZ.LEFT -> {
                "#TPUG2wPTZ03"
            }
            PTZ.RIGHT -> {
                "#TPUG2wPTZ04"
            }
            PTZ.BACK_MID -> {
                "#TPUG2wPTZ05"
            }
            PTZ.FOLLOW -> {
                "#TPUG2wPTZ06"
            }
            PTZ.LOCK_HEAD -> {
                "#TPUG2wPTZ07"
            }
            PTZ.FOLLOW_SWITCH -> {
                "#TPUG2wPTZ08"
            }
            PTZ.CALIBRATION -> {
                "#TPUG2wPTZ09"
            }
            PTZ.HOISTING -> {
                "#TPUG2wPTZ0A"
            }
            PTZ.INVERSION -> {
                "#TPUG2wPTZ0B"
            }
            PTZ.H_CALIBRATION -> {
                "#TPUG2wPTZ0C"
            }
            PTZ.V_CALIBRATION -> {
                "#TPUG2wPTZ0D"
            }
            PTZ.X_REDUCE -> {
                "#TPUG2wPTZ0F"
            }
            PTZ.X_ADD -> {
                "#TPUG2wPTZ0E"
            }
            PTZ.Y_REDUCE -> {
                "#TPUG2wPTZ11"
            }
            PTZ.Y_ADD -> {
                "#TPUG2wPTZ10"
            }
            PTZ.Z_REDUCE -> {
                "#TPUG2wPTZ13"
            }
            PTZ.Z_ADD -> {
                "#TPUG2wPTZ12"
            }
            PTZ.CLEAR_ADJUST -> {
                "#TPUG2wPTZ14"
            }
            else -> {
                ""
            }
        }
        sendData(getCrc(cmd))
    }

    /**
     * These send constant GSY/GSP frames with no throttle, unlike PTZControlSpeed.
     */
    fun move(move: Move) {
        val cmd = when (move) {
            Move.Y_ADD -> {
                "#TPUG2wGSY10"
            }
            Move.Y_REDUCE -> {
                "#TPUG2wGSYF0"
            }
            Move.X_ADD -> {
                "#TPUG2wGSP10"
            }
            Move.X_REDUCE -> {
                "#TPUG2wGSPF0"
            }
            else -> {
                ""
            }
        }
        sendData(getCrc(cmd))
    }

    /**
     * Reuses PTZ frames: MID sends the same bytes as PTZ.BACK_MID, TOP the same as PTZ.UP, and
     * DOWN the same as PTZ.DOWN.
     */
    fun akey(key: AKey) {
        val cmd = when (key) {
            AKey.MID -> {
                "#TPUG2wPTZ05"
            }
            AKey.TOP -> {
                "#TPUG2wPTZ01"
            }
            AKey.DOWN -> {
                "#TPUG2wPTZ02"
            }
            else -> {
                ""
            }
        }
        sendData(getCrc(cmd))
    }

    /**
     * 请求视频参数
     */
    fun requestVideoCfg() {
        sendData(getCrc("#TPUD2rIQE00"))
    }

    /**
     * 读相机版本号
     */
    fun readVersion() {
        sendData(getCrc("#TPUD2rVER00"))
    }

    /**
     * 读录像状态
     */
    fun readVideoState() {
        sendData(getCrc("#TPUD2rREC00"))
    }

    /**
     * 视频编码
     */
    fun videoCfg(hFlip: Boolean, vFlip: Boolean, fps: Byte, gop: Byte, bitRate: Int, videoOn: Boolean) {
        // The layout is two flip flags as 0/1 characters, then fps and gop via byte2Hex, then
        // bitRate via numToHex8, then the videoOn flag. Field widths come from
        // String2ByteArrayUtils.
        val cmd = "#tpUDBwVOM" + "${if (hFlip) "1" else "0"}${if (vFlip) "1" else "0"}" + String2ByteArrayUtils.byte2Hex(fps) + String2ByteArrayUtils.byte2Hex(gop) + String2ByteArrayUtils.numToHex8(bitRate) + "${if (videoOn) "1" else "0"}"
        sendData(getCrc(cmd))
    }

    /**
     * 恢复出厂设置
     */
    fun reset() {
        sendData(getCrc("#TPUD2wRTF01"))
    }

    /**
     * 设置相机IP地址
     */
    fun setIp(ip: String) {
        // The address text is appended verbatim with no validation, so the caller must supply it
        // already formatted.
        sendData(getCrc("#TPUDDwIPV$ip"))
    }

    /**
     * 设置网关
     */
    fun setGateway(gateway: String) {
        // As with setIp, the gateway text goes into the frame unchecked.
        sendData(getCrc("#TPUDCwGTW$gateway"))
    }

    /**
     * 恢复网络设置
     */
    fun resetIpAndGateway(ip: String?, gateway: String) {
        // Both values are embedded after literal ip: and gateway: labels, following the fixed
        // prefix.
        sendData(getCrc("#TPUD2wRST0163" + "ip:$ip" + "gateway:${gateway}"))
    }

    /**
     * 设置相机时间
     */
    fun setTime(time: Long) {
        // Time of day and date are formatted separately from the same millisecond value, then
        // joined as HHmmss, a literal .00, and ddMMyy.
        val hhmmss = ISO8601.fromMilliSecondToPattern(time, "HHmmss")
        val ddMMyy = ISO8601.fromMilliSecondToPattern(time, "ddMMyy")
        sendData(getCrc("#TPUDFwTIM" + "${hhmmss}.00" + "$ddMMyy"))
    }

    fun readVideoCfg() {
        sendData(getCrc("#TPUD2rVOM00"))
    }

    fun setVideoCfg(hFlip: Boolean, vFlip: Boolean, frameRate: Byte, gop: Byte, bitRate: Int) {
        // Uses the same layout as videoCfg, but the final flag is always 1.
        sendData(getCrc("#TPUDBwVOM" + "${if (hFlip) "1" else "0"}${if (vFlip) "1" else "0"}" + String2ByteArrayUtils.byte2Hex(frameRate) + String2ByteArrayUtils.byte2Hex(gop) + String2ByteArrayUtils.numToHex8(bitRate) + "1"))
    }

    fun setVideoEffectCfg(cfg: VideoEffectCfg) {
        // Fields go in a fixed order (tone, brightness, saturation, contrastRatio, sharpness),
        // each through int2Hex. Then style is appended as its string form with no conversion.
        val cmd =
                "#TPUDBwIQE" +
                        String2ByteArrayUtils.int2Hex(cfg.tone) +
                        String2ByteArrayUtils.int2Hex(cfg.brightness) +
                        String2ByteArrayUtils.int2Hex(cfg.saturation) +
                        String2ByteArrayUtils.int2Hex(cfg.contrastRatio) +
                        String2ByteArrayUtils.int2Hex(cfg.sharpness) +
                        cfg.style

        sendData(getCrc(cmd))
    }

    /**
     * 云台速度控制，40ms 内的重复调用被忽略，只发送绝对值较大的一轴
     */
    fun PTZControlSpeed(xSpeed: Int, ySpeed: Int) {
        val nowTime = System.currentTimeMillis()
        if (nowTime - lastControlTime < 40) return
        // The timestamp is stored before the range check, so a rejected out-of-range call still
        // starts a new 40 ms window.
        lastControlTime = nowTime

        if (xSpeed !in -99..99 || ySpeed !in -99..99) return //过滤
        // x speed feeds the GSY frame and the negated y speed feeds the GSP frame. The !! throws
        // if int2Hex returns null.
        val gsyFrame = "#TPUG2wGSY${String2ByteArrayUtils.int2Hex(xSpeed)!!}" //GY左右
        val gspFrame = "#TPUG2wGSP${String2ByteArrayUtils.int2Hex(-ySpeed)!!}"
        LogUtils.test("HX-----xSpeed:${String2ByteArrayUtils.int2Hex(xSpeed)!!},ySpeed:${String2ByteArrayUtils.int2Hex(ySpeed)!!}")

        // Only the axis with the larger magnitude is sent, and ties go to x. Example: x=30, y=-50
        // gives 30<50, so the GSP frame built from 50 is sent and x is dropped.
        if (abs(xSpeed) < abs(ySpeed)) sendData(getCrc(gspFrame))
        else sendData(getCrc(gsyFrame))
    }

    /**
     * 在命令后追加校验：所有字节之和的低 8 位，以两位十六进制表示
     */
    fun getCrc(cmd: String): ByteArray {
        // The sum is held in a Char, so it wraps at 16 bits. Only its low 8 bits are used when the
        // checksum is appended.
        var check = 0.toChar()
        // toByteArray uses UTF-8, and Kotlin bytes are signed, so any non-ASCII byte lowers the
        // sum.
        cmd.toByteArray().forEach {
            check = (check.toInt() + it).toChar()
        }
        // Worked example: for "AB" the sum is 65+66=131, and its low byte 0x83 goes through
        // byte2Hex and is appended to the command.
        val command = cmd + String2ByteArrayUtils.byte2Hex(check.code.toByte())!!
        LogUtils.test("cmd:$command")
        return command.toByteArray()
    }

    fun sendData(data: ByteArray) {
        // Silently does nothing when no client exists.
        mTCPClient?.sendData(data)
    }


    enum class ReadTemperatureEnum {
        SINGLE, CONTINUITY, STOP
    }

}
