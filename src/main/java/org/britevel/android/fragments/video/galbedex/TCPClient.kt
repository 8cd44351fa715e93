package org.britevel.android.fragments.video.galbedex

import com.galbedex.tower.basekit.utils.LogUtils
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.Executors

/**
 * TCP link to the camera: connectSocket() blocks, then reads replies until the socket closes;
 * sendData writes on its own thread (never on the caller's, which may be the UI thread).
 */
class TCPClient(private val host: String?, private val port: Int?) {

    interface Delegate {
        fun onConnect()

        fun receive(byteArray: ByteArray, size: Int)
    }

    private var delegate: Delegate? = null
    @Volatile
    private var socket: Socket? = null
    private var output: OutputStream? = null
    private val sender = Executors.newSingleThreadExecutor()

    fun setDelegate(delegate: Delegate) {
        this.delegate = delegate
    }

    fun connectSocket() {
        try {
            // The system property "britevel.camera.host" points runs and tests at another camera
            // address (127.0.0.1); the fixed camera address is the default.
            val s = Socket()
            s.connect(InetSocketAddress(System.getProperty("britevel.camera.host", host), port ?: 0), 5000)
            socket = s
            output = s.getOutputStream()
            delegate?.onConnect()
            val input: InputStream = s.getInputStream()
            val buffer = ByteArray(1024)
            while (true) {
                val len = input.read(buffer)
                if (len < 0) break
                delegate?.receive(buffer.copyOf(len), len)
            }
        } catch (e: IOException) {
            LogUtils.test("TCPClient: ${e.message}")
        } finally {
            closeConnect()
        }
    }

    fun closeConnect() {
        try {
            socket?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        socket = null
        output = null
    }

    fun sendData(data: ByteArray) {
        sender.execute {
            try {
                output?.apply {
                    write(data)
                    flush()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
