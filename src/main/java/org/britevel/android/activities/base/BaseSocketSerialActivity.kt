/*
 * A base activity that, on creation, opens a datagram local socket, or takes input and output
 * streams from ConnectStreams when a system property is set, and then starts a background reader
 * thread. Each chunk the reader gets is posted to the main thread. There it goes either through
 * dealBytes, which rebuilds header-framed packets and checks their trailing BCC byte, or straight
 * to the subclass's receive. bindCode and connectCode are read during onCreate, so subclasses must
 * set them before calling it.
 */
package org.britevel.android.activities.base

import android.net.LocalSocket
import android.net.LocalSocketAddress
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

import com.raltatix.android.client.utils.String2ByteArrayUtils
import com.galbedex.tower.basekit.constant.Constants
import com.galbedex.tower.basekit.utils.LogUtils
import com.galbedex.tower.basekit.utils.common.ToastShow

import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.Executors

import org.britevel.android.R
import org.britevel.android.utils.common.BusinessUtils

abstract class BaseSocketSerialActivity : AppCompatActivity(){

    protected var localSocket: LocalSocket? = null
    protected var isConnect: Boolean = false
    /**
     * When true, incoming chunks go through dealBytes for packet reassembly; when false, each raw
     * chunk goes directly to receive.
     */
    protected var needDealData: Boolean = true
    protected var bindCode: String? = null
    protected var connectCode: String? = null
    protected var streams: ConnectStreams? = null

    protected val singleThreadPool = Executors.newSingleThreadExecutor()
    /**
     * The reader thread reads into this array, copies the bytes out, then clears the buffer, so a
     * single read returns at most 4096 bytes.
     */
    protected var mReadBuffer = ByteBuffer.allocate(4096)
    protected var mReadTimeout: Int = 120

    val mainHanlder: Handler by lazy { Handler(Looper.getMainLooper()) }

    protected abstract fun receive(datas: ByteArray)
    protected abstract fun onSerialConnectError(e: Exception)

    /**
     * Converts a hex string to bytes and hands it to the ByteArray overload of send.
     */
    protected var send: (String) -> Unit = { strTemp: String -> send(String2ByteArrayUtils.hex2Bytes(strTemp)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        connectDevice()
    }

    fun connectDevice() {
        createSocket()
    }

    protected fun createSocket() {
        try {
            // The RC's UART service's loopback stand-in (local runs and tests): the same datagrams.
            if (System.getProperty("galbedex.localsocket.udp") != null) {
                streams = ConnectStreams.localSocket(bindCode, connectCode)
                isConnect = true
            } else {
            localSocket = LocalSocket(LocalSocket.SOCKET_DGRAM)
            // A blank bindCode or connectCode skips that bind or connect step.
            if (!bindCode.isNullOrBlank()) {
                localSocket!!.bind(LocalSocketAddress(bindCode))
            }
            if (!connectCode.isNullOrBlank()){
                localSocket!!.connect(LocalSocketAddress(connectCode))
            }

            // Without a connect, isConnect stays false, and send then only shows the not-connected
            // toast.
            isConnect = localSocket!!.isConnected
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onSerialConnectError(e)
        }

        read()
    }

    open fun read() {

        Thread {
            try {
                // The loop runs until a read throws; reads that return zero or less are ignored.
                while (true) {
                    val readRet = (streams?.input ?: localSocket!!.inputStream).read(mReadBuffer.array())
                    if (readRet > 0) {
                        val tmp = ByteArray(readRet)
                        mReadBuffer.get(tmp, 0, readRet)
                        // The copy lets the buffer be cleared and reused before the posted
                        // runnable runs on the main thread.
                        mainHanlder.post { if (this.needDealData) this.dealBytes(tmp) else receive(tmp) }
                        mReadBuffer.clear()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()

    }

    protected fun send(bytes: ByteArray?) {
        if (!isConnect) {
            val msg = getString(R.string.device_not_connected)
            ToastShow.showMsg(msg)
            return
        }
        LogUtils.test(String2ByteArrayUtils.bytes2Hex(bytes)!!)

        try {
            if (localSocket == null && streams == null) return
            val sendLength = bytes!!.size
            // Written in chunks of at most 1024 bytes
            val count = Math.ceil((sendLength / 1024.0)).toInt()
            val outputStream = streams?.output ?: localSocket!!.outputStream
            for (i in 0 until count) {
                if (bytes.size - 1024 * i > 1024) {
                    outputStream.write(bytes, 1024 * i, 1024)
                } else {
                    outputStream.write(bytes, 1024 * i, bytes.size - 1024 * i)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * index counts the valid bytes in cacheBytes; dealBytes is only called from runnables posted
     * to the main looper.
     */
    private var index = 0
    private var cacheBytes = ByteArray(1024)

    // Buffers incoming data until a packet starting with the header and ending with a valid BCC byte is complete
    protected fun dealBytes(datas: ByteArray) {
        // If the chunk does not fit, the cache is discarded; a chunk larger than 1024 bytes is
        // passed raw to receive.
        if (datas.size > cacheBytes.size - index) {
            cacheBytes = ByteArray(1024)
            index = 0
            if (datas.size > cacheBytes.size) {
                receive(datas)
                return
            }
        }
        System.arraycopy(datas, 0, cacheBytes, index, datas.size)
        index += datas.size
        // The whole 1024-byte cache is hex-encoded, and the header position found is halved below
        // to give a byte offset.
        val allString = String2ByteArrayUtils.bytes2Hex(cacheBytes)!!
        val headerHex = BusinessUtils.headerHexIndex(allString)
        if (headerHex < 0) {
            // With no header found, the chunk is passed through raw while the cache keeps its
            // bytes.
            receive(datas)
            return
        }
        val dataIndex = headerHex / 2
        // Assuming a 4-character header at hex position 0: header is 4, the length byte is at byte
        // 3, the payload starts at byte 4, and the BCC is at 4 plus the length.
        val header = Constants.PACKAGE_HEADER.length / 2 + 1 + 1
        val dataCount = (headerHex + Constants.PACKAGE_HEADER.length) / 2 + 1
        // The length byte has not arrived yet, so wait for more data.
        if (dataCount >= index) return
        val dataLength = cacheBytes[dataCount]
        val bccIndex = dataIndex + header + dataLength
        // A length byte of 0x80 or higher reads as negative; either that or a BCC position past
        // the cache resets the cache.
        if (dataLength < 0 || bccIndex >= cacheBytes.size) {
            cacheBytes = ByteArray(1024)
            index = 0
            return
        }
        // The packet is still incomplete, so keep the cache and wait.
        if (bccIndex >= index) return
        val bccData = cacheBytes[bccIndex]

        val data = ByteArray(header + dataLength + 1)
        for (i in 0 until data.size - 1) {
            data[i] = cacheBytes[dataIndex + i]
        }
        // getBCC receives the packet with its final byte still zero; the result replaces that
        // byte.
        val bcc = BusinessUtils.getBCC(data)
        data[data.size - 1] = bcc
        // On a mismatch the packet is dropped; bytes after it are kept for the next packet.
        val next = ByteArray(1024)
        val rest = index - (bccIndex + 1)
        System.arraycopy(cacheBytes, bccIndex + 1, next, 0, rest)
        if (bccData == bcc) {
            LogUtils.test("数据包完整")
            LogUtils.test("bcc校验后：${String2ByteArrayUtils.bytes2Hex(data)}")
            // receive gets the whole packet, from the header through the BCC byte.
            mainHanlder?.post { receive(data) }
        }
        cacheBytes = next
        index = rest
    }

    override fun onDestroy() {
        // Each shutdown and close step has its own try, so a failure in one step does not skip the
        // steps after it.
        try {
            localSocket?.shutdownInput()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            localSocket?.shutdownOutput()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            localSocket?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            localSocket?.inputStream?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            localSocket?.outputStream?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        localSocket = null
        streams?.input?.close()
        super.onDestroy()
    }
}
