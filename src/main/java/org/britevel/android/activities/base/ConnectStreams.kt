/*
 * Wraps a SerialConnect or LocalSocketConnect link as a blocking InputStream and OutputStream
 * pair. Each factory sets the link's delegate so that every received datagram is copied into a
 * queue, and only then opens the link. Each read on input takes one queued chunk, and every write
 * on output goes straight to the link's sendData. Closing input marks the object closed, closes
 * the link and queues an empty chunk that wakes any blocked reader, which then throws.
 */
package org.britevel.android.activities.base

import com.galbedex.fpvlibrary.serial.SerialPortConnection
import org.britevel.android.connect.BaseConnect
import org.britevel.android.connect.LocalSocketConnect
import org.britevel.android.connect.SerialConnect
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.LinkedBlockingQueue

/**
 * The port's streams over a BaseConnect link, for the loopback stand-in of the remote controller
 * (system properties galbedex.serial.udp / galbedex.localsocket.udp). One read returns one
 * received datagram, as a read of the port returns one burst.
 */
class ConnectStreams private constructor(private val connect: BaseConnect) {
    /**
     * Filled on the link's delivery thread and drained by readers. An empty array appears here
     * only as the wake-up marker queued by close(), because received() drops empty deliveries.
     */
    private val chunks = LinkedBlockingQueue<ByteArray>()
    /**
     * Volatile so that a reader woken on another thread sees the flag that close() set.
     */
    @Volatile
    private var closed = false

    val input: InputStream = object : InputStream() {
        override fun read(): Int {
            val b = ByteArray(1)
            // The mask turns the signed byte into 0..255, as InputStream requires, so a received
            // 0xFF reads as 255 rather than -1.
            return if (read(b, 0, 1) < 0) -1 else b[0].toInt() and 0xFF
        }

        override fun read(b: ByteArray, off: Int, len: Int): Int {
            val chunk = try {
                // Blocks until a datagram arrives or close() queues its marker. An interrupt
                // becomes an IOException so that callers see a stream error.
                chunks.take()
            } catch (e: InterruptedException) {
                throw IOException(e)
            }
            // Checked after take() so that the marker from close() makes the woken reader throw
            // instead of returning 0.
            if (closed) throw IOException("closed")
            // Copies at most len bytes of the chunk into b at off, and returns that count.
            val n = minOf(len, chunk.size)
            System.arraycopy(chunk, 0, b, off, n)
            return n
        }

        override fun close() {
            // The flag is set before the marker is offered, so the reader that takes the marker
            // already sees it as closed.
            closed = true
            connect.close()
            chunks.offer(ByteArray(0))
        }
    }

    val output: OutputStream = object : OutputStream() {
        override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)

        // Hands the link a new array holding exactly bytes off to off+len.
        override fun write(b: ByteArray, off: Int, len: Int) = connect.sendData(b.copyOfRange(off, off + len))
    }

    private fun received(bytes: ByteArray?, size: Int) {
        // Keeps only the first size bytes, so each chunk's length equals its datagram's length.
        // Null and empty deliveries are ignored.
        if (bytes != null && size > 0) chunks.offer(bytes.copyOf(size))
    }

    companion object {
        fun serial(): ConnectStreams {
            val connect = SerialConnect()
            val streams = ConnectStreams(connect)
            // The delegate has to be in place before open(), because SerialConnect passes it to
            // the port when the port opens.
            connect.setDelegate(object : SerialPortConnection.Delegate {
                override fun received(bytes: ByteArray?, size: Int) = streams.received(bytes, size)
                override fun connect() {}
            })
            connect.open()
            return streams
        }

        fun localSocket(localName: String?, remoteName: String?): ConnectStreams {
            val connect = LocalSocketConnect(localName, remoteName)
            val streams = ConnectStreams(connect)
            // Both callbacks forward straight into the queue. connect() needs no action here.
            connect.setDelegate(object : LocalSocketConnect.Delegate {
                override fun received(datas: ByteArray?, size: Int) = streams.received(datas, size)
                override fun connect() {}
            })
            connect.open()
            return streams
        }
    }
}
