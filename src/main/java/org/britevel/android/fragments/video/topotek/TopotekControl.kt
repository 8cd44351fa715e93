/*
 * Sends fixed ASCII command strings to a camera over UDP and runs two background threads for
 * incoming bytes. Each control method picks a command text from its enum or argument, getCrc
 * appends a checksum of that text, and sendData loads the result into the shared sendPacket and
 * sends it on udp. createConnect must run first: udp and sendPacket stay null until its background
 * task finishes, and until then sendData sends nothing. ReadThread hands each received datagram to
 * the delegate, while DealThread drains mDataFiFo through a header, message id and length state
 * machine kept in ArlinkRxFiFoHeader.
 */
package org.britevel.android.fragments.video.topotek

import com.raltatix.android.client.utils.String2ByteArrayUtils
import com.galbedex.fpvlibrary.usb.FiFo
import com.galbedex.tower.basekit.utils.ExecutorsHelper
import com.galbedex.tower.basekit.utils.LogUtils
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/**
 * Topotek camera control class, implement the camera PTZ control
 */
class TopotekControl {
    /**
     * Set by createConnect's background task and read by sendData and ReadThread; closeConnect
     * closes it, which makes a pending receive throw and end the read loop.
     */
    var udp: DatagramSocket? = null
    /**
     * One packet is reused for every send: sendData swaps its buffer each call, while the address
     * and port stay those given to createConnect.
     */
    private var sendPacket: DatagramPacket? = null
    private var mDataFiFo: FiFo? = null
    protected var mReadThread: ReadThread? = null
    private var mDealThread: DealThread? = null
    /**
     * These three values are the states of headerIns.rxState in findHeader: 0 while matching
     * header bytes, 10 for the message id byte, 20 for the length byte.
     */
    var ArlinkRxProtocolHEADER = 0
        private set
    val ArlinkRxProtocolMSGID = 10
    val ArlinkRxProtocolDataLen = 20
    /**
     * The byte sequence findHeader must see before it reads a message id; its three bytes fit
     * headerBuffer exactly.
     */
    val headerStream = byteArrayOf(0x23, 0x54, 0x50)
    /**
     * Time of the last accepted PTZControlSpeed call, used for its 40 ms throttle.
     */
    private var lastControlTime: Long = 0
    private var delegate: Delegate? = null

    fun setDelegate(delegate: Delegate) {
        this.delegate = delegate
    }

    fun createConnect(host: String, port: Int) {
        // The body runs on an executor, so this method returns before the socket exists and the
        // host lookup runs off the calling thread.
        ExecutorsHelper.getInstance().execute {
            try {
                // The system property "britevel.camera.host" points runs and tests at another
                // camera address (127.0.0.1); the fixed camera address is the default.
                val add = InetAddress.getByName(System.getProperty("britevel.camera.host", host))
                udp = DatagramSocket()
                val datas = ByteArray(1024)
                sendPacket = DatagramPacket(datas, datas.size, add, port)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The FiFo and both threads start even when socket setup threw; ReadThread then finds
            // udp null and exits on its first pass.
            mDataFiFo = FiFo(1024)
            mReadThread = ReadThread()
            mReadThread?.start()
            mDealThread = DealThread()
            mDealThread?.start()
        }
    }

    fun closeConnect() {
        // The socket is closed before the interrupts because interrupting a thread does not
        // unblock DatagramSocket.receive. Fields are not cleared, so a later sendData hits the
        // closed socket and its exception is only printed.
        try {
            udp?.close()
            mReadThread?.interrupt()
            mDealThread?.interrupt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Camera zoom in and out operation
     * @param z zoom action
     * */
    fun zoom(z: ZOOM) {
        // Each enum value maps to one fixed command string; only the last two characters differ
        // between actions.
        var cmd = ""
        when (z) {
            ZOOM.STOP -> {
                cmd = "#TPUM2wZMC00"
            }
            ZOOM.IN -> {
                cmd = "#TPUM2wZMC01"
            }
            ZOOM.OUT -> {
                cmd = "#TPUM2wZMC02"
            }
        }
        sendData(getCrc(cmd))
    }

    enum class ZOOM {
        STOP, IN, OUT
    }

    /**
     * Camera focus operation
     * @param f focus action
     * */
    fun focus(f: FOCUS) {
        var cmd = ""
        when (f) {
            FOCUS.STOP -> {
                cmd = "#TPUM2wFCC00"
            }
            FOCUS.ADD -> {
                cmd = "#TPUM2wFCC01"
            }
            FOCUS.REDUCE -> {
                cmd = "#TPUM2wFCC02"
            }
        }
        sendData(getCrc(cmd))
    }

    enum class FOCUS {
        STOP, ADD, REDUCE
    }

    /**
     * Camera video operation
     * @param r record action
     * */
    fun recordVideo(r: RecordVideo) {
        var cmd = ""
        when (r) {
            RecordVideo.START -> {
                cmd = "#TPUD2wREC01"
            }
            RecordVideo.STOP -> {
                cmd = "#TPUD2wREC00"
            }
            RecordVideo.FLIP -> {
                cmd = "#TPUD2wREC0A"
            }
        }
        sendData(getCrc(cmd))
    }

    enum class RecordVideo {
        STOP, START, FLIP
    }

    /**
     * Camera take picture operation
     * */
    fun takePicture() {
        val cmd = "#TPUD2wCAP01"
        sendData(getCrc(cmd))
    }

    /**
     * Camera pseudo color control
     * @param mode pseudo color mode
     * */
    fun pseudoColor(mode: Byte) {
        // Modes 8 and 9 become 0x0a and 0x0b; every other value passes through unchanged, so mode
        // 3 is sent as byte 0x03 formatted by byte2Hex.
        var b: Byte = mode
        if (mode.toInt() == 8)
            b = 0x0a
        else if (mode.toInt() == 9)
            b = 0x0b
        var cmd = "#TPUD2wIMG" + String2ByteArrayUtils.byte2Hex(b)
        sendData(getCrc(cmd))
    }

    enum class PTZ {
        STOP, UP, DOWN, LEFT, RIGHT, BACK_MID, FOLLOW, LOCK_HEAD, FOLLOW_SWITCH, CALIBRATION
    }

    /**
     * PTZ operation
     * @param ptz the PTZ enum
     * */
    fun PTZControl(ptz: PTZ) {
        // The two-digit suffix equals the enum's position, from 00 for STOP to 09 for CALIBRATION;
        // the mapping is explicit, so reordering the enum would not change it.
        var cmd = ""
        when (ptz) {
            PTZ.STOP -> {
                cmd = "#TPUG2wPTZ00"
            }
            PTZ.UP -> {
                cmd = "#TPUG2wPTZ01"
            }
            PTZ.DOWN -> {
                cmd = "#TPUG2wPTZ02"
            }
            PTZ.LEFT -> {
                cmd = "#TPUG2wPTZ03"
            }
            PTZ.RIGHT -> {
                cmd = "#TPUG2wPTZ04"
            }
            PTZ.BACK_MID -> {
                cmd = "#TPUG2wPTZ05"
            }
            PTZ.FOLLOW -> {
                cmd = "#TPUG2wPTZ06"
            }
            PTZ.LOCK_HEAD -> {
                cmd = "#TPUG2wPTZ07"
            }
            PTZ.FOLLOW_SWITCH -> {
                cmd = "#TPUG2wPTZ08"
            }
            PTZ.CALIBRATION -> {
                cmd = "#TPUG2wPTZ09"
            }
        }
        sendData(getCrc(cmd))
    }

    fun PTZControlSpeed(xSpeed: Int, ySpeed: Int) {
        // Calls within 40 ms of the last accepted call are dropped. lastControlTime updates before
        // the range check, so an out-of-range call still starts a new window. Example: calls at 0,
        // 30 and 45 ms send at 0 and 45.
        val currentTime=System.currentTimeMillis()
        if (currentTime-lastControlTime<40){
            return
        }
        lastControlTime=currentTime
        // Speeds outside -99..99 on either axis send nothing.
        if (xSpeed in -99..99) {
            if (ySpeed in -99..99) {
                var cmd: String? = null
                val hexXspeed: String = String2ByteArrayUtils.int2Hex(xSpeed)!!
                // Only the vertical speed is negated before formatting, so y = 20 is sent as
                // int2Hex(-20).
                val hexYSpeed: String = String2ByteArrayUtils.int2Hex(-ySpeed)!!
                cmd = "#TPUG2wGSP$hexYSpeed"
                // The log shows ySpeed before negation, so its sign is the reverse of the value
                // sent.
                LogUtils.test("HX-----xSpeed:" + String2ByteArrayUtils.int2Hex(xSpeed)!! + ",ySpeed:" + String2ByteArrayUtils.int2Hex(ySpeed)!!)
                // Only one axis is sent per call: the larger magnitude wins, and ties go to the
                // horizontal command. Example: x = 10, y = -50 sends the tilt command with
                // int2Hex(50).
                if (Math.abs(xSpeed) < Math.abs(ySpeed)) {
                    //tilt
                    sendData(getCrc(cmd))
                } else {
                    //level
                    cmd = "#TPUG2wGSY$hexXspeed"
                    sendData(getCrc(cmd))
                }

            }
        }
    }

    /**
     * read temperature
     * @param mode read mode
     * */
    fun readTemperature(mode: ReadTemperatureEnum) {
        // Maps each read mode to one fixed command string.
        var cmd = ""
        when (mode) {
            ReadTemperatureEnum.SINGLE -> {
                cmd = "#TPUD2rTMP00"
            }
            ReadTemperatureEnum.CONTINUITY -> {
                cmd = "#TPUD2rTMP01"
            }
            ReadTemperatureEnum.STOP -> {
                cmd = "#TPUD2rTMP02"
            }
        }
        sendData(getCrc(cmd))
    }

    fun switchVideo(mode: Int) {
        // Modes 0 to 4 each map to a fixed command; any other mode still reaches sendData with cmd
        // left empty.
        var cmd = ""
        when (mode) {
            0 -> {
                cmd = "#TPUD2wPIP00"
            }
            1 -> {
                cmd = "#TPUD2wPIP01"
            }
            2 -> {
                cmd = "#TPUD2wPIP02"
            }
            3 -> {
                cmd = "#TPUD2wPIP0A"
            }
            4 -> {
                cmd = "#TPUD2wPIP0B"
            }
        }
        sendData(getCrc(cmd))
    }

    enum class ReadTemperatureEnum {
        SINGLE, CONTINUITY, STOP
    }

    /**
     * Data check adds the result of ASCII code
     * @param cmd command string
     * return byte array
     */
    fun getCrc(cmd: String): ByteArray {
        // Adds every byte of the UTF-8 encoding as a signed value, then sum.toByte keeps the low 8
        // bits. Example: "AB" sums 65 + 66 = 131, which becomes byte 0x83; its byte2Hex text is
        // appended after the command.
        var sum = 0
        for (i in cmd.toByteArray()) {
            sum += i
        }
        var crc = String2ByteArrayUtils.byte2Hex(sum.toByte())!!
        crc = cmd + crc
        LogUtils.test("cmd:$crc")
        return crc.toByteArray()
    }

    /**
     * If createConnect has not finished, udp is null and nothing is sent. Send errors are printed
     * and swallowed, so callers get no failure signal.
     */
    fun sendData(data: ByteArray) {
        sendPacket?.let {
            it.setData(data, 0, data.size)
        }
        try {
            udp?.send(sendPacket)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface Delegate {
        fun onReceive(datas: ByteArray, size: Int)
    }

    /**
     * Each datagram is read into a 64-byte buffer, so longer datagrams are cut to 64 bytes. Every
     * payload is copied into a new array, which lets the delegate keep it while the buffer is
     * reused; the delegate runs on this thread.
     */
    inner class ReadThread : Thread() {
        override fun run() {
            try {
                val buffer = ByteArray(64)
                val packet = DatagramPacket(buffer, buffer.size)
                while (!isInterrupted) {
                    val socket = udp ?: break
                    socket.receive(packet)
                    val buff = ByteArray(packet.length)
                    System.arraycopy(packet.data, 0, buff, 0, packet.length)
                    delegate?.onReceive(buff, buff.size)
                    LogUtils.test("receive:${String(buff)}")
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
                return
            }
        }
    }

    /**
     * Starts only after createConnect has assigned mDataFiFo, so the !! holds. Each chunk read
     * from the FiFo goes to the parser, whose state persists between chunks.
     */
    inner class DealThread : Thread() {

        private var arlinkRxFiFo = ArlinkRxFiFo()
        private val buffer = ByteArray(1024)
        override fun run() {
            super.run()
            while (!isInterrupted) {
                val len = mDataFiFo!!.read(buffer, buffer.size)
                if (len > 0) {
                    arlinkRxPacketDataAnalyze(buffer, len)
                }
            }
        }

        private val ARLINK_USR_DATA_MAX_LEN = 1024 * 16
        /**
         * Each byte goes to findHeader until a header, id and length are found (findHeader == 1);
         * then payload bytes are copied into arlinkRxFiFo.data. A frame can span calls because
         * dataBufferIndex persists. A length of 0 or over the maximum resets the search.
         */
        private fun arlinkRxPacketDataAnalyze(rxData: ByteArray, length: Int) {
            val header = arlinkRxFiFo.headerIns
            var len = length
            var i = 0
            while (len-- > 0) {
                val data = rxData[i++]
                if (header.findHeader == 1) {
                    if (header.dataLen > ARLINK_USR_DATA_MAX_LEN || header.dataLen == 0) {
                        header.dataBufferIndex = 0
                        header.revingData = 0
                        header.findHeader = 0
                    } else {
                        // len + 1 counts the current byte plus the rest of the chunk. Example with
                        // dataLen 10: if index is 0 and 4 bytes are left, 10 > 4, so all 4 are
                        // copied and the parser waits for more. If index is 4 and 7 are left, it
                        // copies 6, leaves len at 1, and moves i past the copied bytes.
                        if (header.dataLen - header.dataBufferIndex > len + 1) {
                            System.arraycopy(rxData, i - 1, arlinkRxFiFo.data, header.dataBufferIndex, len + 1)
                            header.dataBufferIndex += len + 1
                            len = 0
                            i += len + 1
                        } else {
                            val copyLen = header.dataLen - header.dataBufferIndex
                            System.arraycopy(rxData, i - 1, arlinkRxFiFo.data, header.dataBufferIndex, copyLen)
                            len = len - (copyLen - 1)
                            header.dataBufferIndex += copyLen
                            i += copyLen - 1
                        }
                        if (header.dataBufferIndex == header.dataLen) {
                            // With no byte left for the checksum, the state is kept. On the next
                            // call copyLen is 0, so i steps back onto the first byte and that byte
                            // is read as the checksum.
                            if (len <= 0) {
                                return
                            }
                            // The frame is laid out as header bytes, msgid, one length byte,
                            // payload and a checksum slot, so its size is 3 + 3 + dataLen. The
                            // slot is written only when the received checksum matches
                            // header.checkSum; otherwise it stays 0.
                            val protoclData =
                                ByteArray(arlinkRxFiFo.headerIns.headerBuffer.size + 3 + arlinkRxFiFo.headerIns.dataLen)
                            var tmpIndex = 0
                            System.arraycopy(arlinkRxFiFo.headerIns.headerBuffer, 0, protoclData, tmpIndex, arlinkRxFiFo.headerIns.headerBuffer.size)
                            tmpIndex += arlinkRxFiFo.headerIns.headerBuffer.size
                            //***msgId***//
                            protoclData[tmpIndex++] = arlinkRxFiFo.headerIns.msgid
                            //***dataLen***//
                            protoclData[tmpIndex++] = arlinkRxFiFo.headerIns.dataLen.toByte()
                            //***data***//
                            System.arraycopy(arlinkRxFiFo.data, 0, protoclData, tmpIndex, header.dataLen)
                            tmpIndex += header.dataLen
                            //***checkSum***//
                            val checkSum1 = rxData[i++]
                            len--
                            if (checkSum1 == header.checkSum) {
                                protoclData[tmpIndex] = checkSum1
                            }
                            // Clearing the state after each frame makes the next byte start a
                            // fresh header search.
                            header.dataBufferIndex = 0
                            header.revingData = 0
                            header.findHeader = 0
                        }
                    }
                } else {
                    findHeader(data)
                }
            }
        }

        /**
         * A sliding-window match: each byte is appended, and on a mismatch the oldest byte is
         * shifted out. Example: stray X then the three header bytes; X fails and the index drops
         * to 0, the header bytes then fill indexes 0 to 2, and at index 3 the state moves to
         * MSGID. Always returns 0.
         */
        private fun findHeader(data: Byte): Int {
            if (arlinkRxFiFo.headerIns.rxState == ArlinkRxProtocolHEADER) {
                // After a full match the index stays at 3 until the next search, so it is reset
                // here before reuse.
                if (arlinkRxFiFo.headerIns.headerBufferIndex >= headerStream.size)
                    arlinkRxFiFo.headerIns.headerBufferIndex = 0
                arlinkRxFiFo.headerIns.headerBuffer[arlinkRxFiFo.headerIns.headerBufferIndex++] = data
                if (!ArraysEqual(arlinkRxFiFo.headerIns.headerBuffer, headerStream, arlinkRxFiFo.headerIns.headerBufferIndex)) {
                    // drop the oldest byte and keep searching for the header
                    val len = arlinkRxFiFo.headerIns.headerBufferIndex
                    if (1 < len) {
                        for (i in 1 until len) {
                            arlinkRxFiFo.headerIns.headerBuffer[i - 1] = arlinkRxFiFo.headerIns.headerBuffer[i]
                        }
                    }
                    arlinkRxFiFo.headerIns.headerBufferIndex--
                } else if (arlinkRxFiFo.headerIns.headerBufferIndex == headerStream.size) {
                    arlinkRxFiFo.headerIns.rxState = ArlinkRxProtocolMSGID
                }
            } else if (arlinkRxFiFo.headerIns.rxState == ArlinkRxProtocolMSGID) {
                arlinkRxFiFo.headerIns.msgid = data
                arlinkRxFiFo.headerIns.rxState = ArlinkRxProtocolDataLen
            } else if (arlinkRxFiFo.headerIns.rxState == ArlinkRxProtocolDataLen) {
                // The payload length comes from this single byte, as converted by byteToInt.
                arlinkRxFiFo.headerIns.dataLen = String2ByteArrayUtils.byteToInt(data)
                arlinkRxFiFo.headerIns.rxState = ArlinkRxProtocolHEADER
                arlinkRxFiFo.headerIns.findHeader = 1
            }
            return 0
        }

        /**
         * Compares only the first length bytes; findHeader never passes more than three.
         */
        private fun ArraysEqual(array1: ByteArray, array2: ByteArray, length: Int): Boolean {
            var i = 0
            while (i < length) {
                if (array1[i] != array2[i]) {
                    return false
                }
                i++
            }
            return true
        }

    }

    /**
     * Parser state kept by one DealThread: the header fields plus a 1024-byte payload buffer.
     */
    class ArlinkRxFiFo {
        var headerIns = ArlinkRxFiFoHeader()
        var data = ByteArray(1024)
    }

    /**
     * rxState picks which field the next byte fills, findHeader = 1 marks the payload phase, and
     * headerBuffer matches the length of headerStream.
     */
    class ArlinkRxFiFoHeader {
        var headerBufferIndex = 0
        var msgid: Byte = 0
        var dataLen = 0
        var dataLenIndex = 0
        var checkSum: Byte = 0
        var dataBufferIndex = 0
        var revingData = 0
        var headerBuffer: ByteArray = ByteArray(3)
        var rxState = 0
        var findHeader = 0
    }
}
