package org.britevel.android.fragments.video.asia

import org.britevel.android.connect.SocketConnect

/**
 * Commands of the "Asia" gimbal camera on its control link. Every command is one frame: header
 * 0x55 0xAA, command, payload length, payload, and a checksum byte that is the sum of all bytes
 * before it (& 0xFF).
 */
class AsiaControl(private val socket: SocketConnect?) {

    companion object {
        const val ZOOM_ADD: Byte = 0x10
        const val ZOOM_REDUCE: Byte = 0x11
        const val ZOOM_STOP: Byte = 0x12
        const val ONE_KEY_CENTER: Byte = 0x20
        const val ONE_KEY_DOWN: Byte = 0x21
        const val PSEUDO_COLOR: Byte = 0x30
        const val PIP: Byte = 0x31
        const val RECORDING: Byte = 0x40
        const val PHOTOGRAPH: Byte = 0x42
        const val TRACK: Byte = 0x50
        const val STOP_TRACK: Byte = 0x51

        fun frame(command: Byte, vararg payload: Byte): ByteArray {
            val data = ByteArray(payload.size + 5)
            data[0] = 0x55
            data[1] = 0xAA.toByte()
            data[2] = command
            data[3] = payload.size.toByte()
            payload.copyInto(data, 4)
            var sum = 0
            for (i in 0 until data.size - 1) sum += data[i]
            data[data.size - 1] = sum.toByte()
            return data
        }
    }

    private fun send(command: Byte, vararg payload: Byte) {
        socket?.sendData(frame(command, *payload))
    }

    fun zoomAdd() = send(ZOOM_ADD)

    fun zoomReduce() = send(ZOOM_REDUCE)

    fun zoomStop() = send(ZOOM_STOP)

    fun oneKeyCenter() = send(ONE_KEY_CENTER)

    fun oneKeyDown() = send(ONE_KEY_DOWN)

    fun pseudoColor() = send(PSEUDO_COLOR)

    /** Picture-in-picture mode 1..4. */
    fun pip(mode: Int) = send(PIP, mode.toByte())

    /** Starts tracking the target at (x, y) of a 1920x1080 frame; each coordinate as 2 bytes, high first. */
    fun track(x: Int, y: Int) =
        send(TRACK, (x shr 8).toByte(), x.toByte(), (y shr 8).toByte(), y.toByte())

    fun stopTrack() = send(STOP_TRACK)

    /** true starts, false stops recording. */
    fun recording(start: Boolean) = send(RECORDING, if (start) 1 else 0)

    fun photograph() = send(PHOTOGRAPH)
}
