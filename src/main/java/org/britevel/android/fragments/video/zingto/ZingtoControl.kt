package org.britevel.android.fragments.video.zingto

import org.britevel.android.connect.SocketConnect

/**
 * Commands of the Zingto gimbal camera on its control link. Every command is one 5-byte frame:
 * header 0x55 0xAA, command, parameter (0 when the command has none), and a checksum byte that is
 * the sum of the four bytes before it (& 0xFF).
 */
class ZingtoControl(private val socket: SocketConnect?) {

    companion object {
        const val MOTION_STOP: Byte = 0x01
        const val LEFT: Byte = 0x02
        const val RIGHT: Byte = 0x03
        const val TOP: Byte = 0x04
        const val DOWN: Byte = 0x05
        const val ZOOM_ADD: Byte = 0x10
        const val ZOOM_REDUCE: Byte = 0x11
        const val ZOOM_STOP: Byte = 0x12
        const val ONE_KEY_CENTER: Byte = 0x20
        const val ONE_KEY_DOWN: Byte = 0x21
        const val COLOR_SWITCHING: Byte = 0x30
        const val PICTURE_IN_PICTURE: Byte = 0x31
        const val START_RECORDING: Byte = 0x40
        const val STOP_RECORDING: Byte = 0x41
        const val PHOTOGRAPH: Byte = 0x42

        fun frame(command: Byte, param: Byte): ByteArray {
            val data = byteArrayOf(0x55, 0xAA.toByte(), command, param, 0)
            data[4] = (data[0] + data[1] + data[2] + data[3]).toByte()
            return data
        }
    }

    private fun send(command: Byte, param: Byte = 0) {
        socket?.sendData(frame(command, param))
    }

    fun motionStop() = send(MOTION_STOP)

    /** Speed 0..255 (as an unsigned byte). */
    fun left(speed: Byte) = send(LEFT, speed)

    fun right(speed: Byte) = send(RIGHT, speed)

    fun top(speed: Byte) = send(TOP, speed)

    fun down(speed: Byte) = send(DOWN, speed)

    fun zoomAdd() = send(ZOOM_ADD)

    fun zoomReduce() = send(ZOOM_REDUCE)

    fun zoomStop() = send(ZOOM_STOP)

    fun oneKeyCenter() = send(ONE_KEY_CENTER)

    fun oneKeyDown() = send(ONE_KEY_DOWN)

    fun colorSwitching(mode: Byte) = send(COLOR_SWITCHING, mode)

    fun pictureInPicture(mode: Byte) = send(PICTURE_IN_PICTURE, mode)

    fun startRecording() = send(START_RECORDING)

    fun stopRecording() = send(STOP_RECORDING)

    fun photograph() = send(PHOTOGRAPH)
}
