/*
 * Opens a serial link when the activity is created and runs two worker threads over it: a read
 * thread that pulls up to 1024 bytes at a time and a send thread that drains a shared byte-array
 * queue onto the output stream. Callers only add to the queue under a lock and signal the send
 * thread, so writes never run on the caller's thread. Subclasses get each received chunk or packet
 * in receive on the main thread, and onSerialConnected once the streams and threads are running.
 * onDestroy closes the streams, interrupts both threads and drops any pending posts.
 */
package org.britevel.android.activities.base

import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.serialport.SerialPort
import androidx.appcompat.app.AppCompatActivity
import com.raltatix.android.client.utils.String2ByteArrayUtils
import com.galbedex.tower.basekit.constant.Constants
import com.galbedex.tower.basekit.utils.LogUtils
import com.galbedex.tower.basekit.utils.common.LibKit
import com.galbedex.tower.basekit.utils.common.ToastShow
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.ceil
import org.britevel.android.R
import org.britevel.android.utils.common.BusinessUtils

abstract class BaseSerialPortActivity : AppCompatActivity() {
    protected val TAG = javaClass.simpleName

    /**
     * Read only by connectSerialPort, so a subclass must change these before super.onCreate runs.
     */
    protected var mSerialPortPath: String? = "/dev/ttyHS1"
    protected var mSerialPortBaudrate: Int? = 921600

    protected var mSerialPort: SerialPort? = null
    protected var mOutputStream: OutputStream? = null
    protected var mInputStream: InputStream? = null

    protected var mReadThread: ReadThread? = null
    protected var mSendThread: SendThread? = null

    protected var isConnect = false

    private var messageQueue: ArrayList<ByteArray>? = null
    private var lock: Lock? = ReentrantLock()
    /**
     * Signalled whenever a message is queued; the send thread waits on it while the link is down
     * or the queue is empty.
     */
    private var notEntry: Condition? = lock?.newCondition()
    private var notFull: Condition? = lock?.newCondition()
    /**
     * When true, the read thread passes each chunk through dealBytes and delivers only packets
     * whose check byte matches; when false, raw chunks go straight to receive.
     */
    var needDeal = true

    protected var mainHanlder: Handler? = LibKit.getHandler()

    /**
     * Inside the lambda, send with a byte array resolves to the function overload, so hex text is
     * turned into bytes and queued.
     */
    protected var send: (hexData: String) -> Unit = {
        send(String2ByteArrayUtils.hex2Bytes(it))
    }

    /**
     * Like send, but the caller chooses whether a not-connected toast is shown.
     */
    protected var sendShowToast: (hexData: String, showToast: Boolean) -> Unit = { hexData, showToast ->
        send(String2ByteArrayUtils.hex2Bytes(hexData), showToast)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        connectSerialPort()
    }

    protected abstract fun receive(datas: ByteArray)
    protected abstract fun onSerialConnected()

    //连接串口
    protected fun connectSerialPort() {
        try {
            if (System.getProperty("galbedex.serial.udp") != null) {
                // The port's loopback stand-in (local runs and tests): the same bytes over SerialConnect.
                val streams = ConnectStreams.serial()
                mOutputStream = streams.output
                mInputStream = streams.input
            } else {
            // The port is opened from the path and baud rate fields; a null in either throws here
            // and lands in the toast branch below.
            mSerialPort = SerialPort.newBuilder(mSerialPortPath!!, mSerialPortBaudrate!!).flags( 8192).build()
            mOutputStream = mSerialPort?.outputStream
            mInputStream = mSerialPort?.inputStream
            }
            // Set before the threads start so that queued sends are accepted at once.
            isConnect = true

            mReadThread = ReadThread()
            mReadThread?.start()
            // The queue is created before the send thread starts, which reads it inside next.
            messageQueue = arrayListOf()
            mSendThread = SendThread()
            mSendThread?.start()

            onSerialConnected()

        } catch (e: Exception) {
            e.printStackTrace()
            ToastShow.showMsg(LibKit.getContext().getString(R.string.connection_failed))
        }
    }

    //断开连接
    protected fun disconnectSerialPort() {
        mSerialPort?.close()
        mSerialPort = null

        try {
            mOutputStream?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            mInputStream?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Closing the input stream above is what unblocks a pending read, which then ends the read
        // thread through its IOException branch.
        mReadThread?.interrupt()
        mReadThread = null

        isConnect = false
        // Interrupting wakes the send thread if it is waiting on the condition, and the restored
        // interrupt flag ends its loop.
        mSendThread?.interrupt()
        mSendThread = null
    }

    protected fun send(bytes: ByteArray?, showToast: Boolean) {
        if (!isConnect) {
            if (showToast) {
                ToastShow.showMsg(LibKit.getContext().getString(R.string.device_not_connected))
            }
            return
        }
        enQueueMessage(bytes)
    }


    protected fun send(bytes: ByteArray?) {
        if (!isConnect) {
            ToastShow.showMsg(LibKit.getContext().getString(R.string.device_not_connected))
            return
        }
        enQueueMessage(bytes)
    }

    inner class ReadThread : Thread() {
        override fun run() {
            super.run()

            while (!isInterrupted) {
                try {
                    val buffer = ByteArray(1024)
                    // Returns quietly once the stream is gone; a read that returns zero or less is
                    // skipped and the loop reads again.
                    val size = (mInputStream ?: return).read(buffer)
                    if (size > 0) {
                        val d = ByteArray(size)
                        System.arraycopy(buffer, 0, d, 0, size)
                        if (needDeal) {
                            dealBytes(d)
                        } else {
                            // Posting with the activity as token lets onDestroy remove any chunk
                            // not yet delivered.
                            mainHanlder?.postAtTime({
                                receive(d)
                            }, this@BaseSerialPortActivity, SystemClock.uptimeMillis())
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    return
                }
            }
        }
    }

    /**
     * Cuts the first packet that starts at a header in this chunk; anything before the header,
     * after that packet, or spread over two reads is not kept. Example with a 4-hex-char header at
     * hex index 0: the length byte is at index 3, a length of 5 needs at least 10 bytes, the check
     * byte is at index 9, and the packet is 10 bytes long.
     */
    protected fun dealBytes(datas: ByteArray) {
        val datasHexStr = String2ByteArrayUtils.bytes2Hex(datas)!!
        //若不包含数据包包头则直接返回
        val headerHex = BusinessUtils.headerHexIndex(datasHexStr)
        if (headerHex < 0) return
        //包头在整体字节数组中的位置
        val headerIndex = headerHex / 2
        //包头长度转字节数
        val headerBitLength = Constants.PACKAGE_HEADER.length / 2
        //后续数据的内容长度在整个字节数组中的位置
        val subsequentDataLengthIndex = (headerHex + Constants.PACKAGE_HEADER.length) / 2 + 1
        if (datas.size <= subsequentDataLengthIndex) return
        //后续数据的内容长度
        val subsequentDataLength = datas[subsequentDataLengthIndex].toInt() and 0xFF
        if (datas.size <= subsequentDataLengthIndex + subsequentDataLength + 1) return
        //BCC校验位
        val bcc = datas[subsequentDataLengthIndex + subsequentDataLength + 1]
        //整个数据包的长度（含bcc）
        val packageDataLength = headerBitLength + 1 + 1 + subsequentDataLength + 1
        val packageData = ByteArray(packageDataLength)
        // Copies every byte but the last, so the check is computed with a zero in the check-byte
        // slot.
        for (i in 0 until packageDataLength - 1) {
            packageData[i] = datas[headerIndex + i]
        }
        //进行bcc校验
        val resultBcc = BusinessUtils.getBCC(packageData)
        //将bcc校验位拼接到数据包中
        packageData[packageData.size - 1] = resultBcc
        // Packets whose check byte does not match are dropped without notice.
        if (bcc == resultBcc) {
            LogUtils.test("数据包完整")
            LogUtils.test("bcc校验后：${String2ByteArrayUtils.bytes2Hex(packageData)}")
            mainHanlder?.postAtTime({
                receive(packageData)
            }, this, SystemClock.uptimeMillis())
        }
    }

    /**
     * 下一次发送
     */
    private fun next() {
        // Called in a loop by the send thread; each call sends at most one message or waits once,
        // always holding the lock while it runs.
        try {
            lock?.lock()
            if (!isConnect) {
                try {
                    notEntry?.await()
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                    e.printStackTrace()
                }
                return
            }
            if (messageQueue?.isNotEmpty() == true) {
                val msg = messageQueue?.get(0)
                mOutputStream?.apply {
                    if (msg == null) return@apply
                    //每次发送的字节数
                    val maxSendLength = 1024
                    //可拆分成几次发送
                    val sum = ceil((msg.size / maxSendLength.toDouble())).toInt()
                    if (sum > 0) {
                        var index = 0
                        do {
                            if ((msg.size - index * maxSendLength) > maxSendLength) {
                                write(msg, index * maxSendLength, maxSendLength)
                            } else {
                                write(msg, index * maxSendLength, msg.size - index * maxSendLength)
                            }
                            index++
                        } while (index < sum)
                    }
                    val hexData = String2ByteArrayUtils.bytes2Hex(msg)
                    LogUtils.test("发送：$hexData")
                    // Removed only after every write succeeds, so a throwing write leaves the
                    // message at the head of the queue.
                    messageQueue?.removeAt(0)
                    notFull?.signalAll()
                }
            } else {
                try {
                    notEntry?.await()
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                    e.printStackTrace()
                }
            }
        } finally {
            lock?.unlock()
        }
    }

    /**
     * 加入到消息队列
     */
    private fun enQueueMessage(bytes: ByteArray?) {
        if (bytes == null) {
            return
        }
        // The runnable runs at once on the calling thread, so the caller blocks while the send
        // thread holds the lock for a write.
        object : Runnable {
            override fun run() {
                try {
                    lock?.lock()
                    messageQueue?.add(bytes)
                    notEntry?.signalAll()
                } finally {
                    lock?.unlock()
                }
            }
        }.run()
    }

    inner class SendThread : Thread() {
        override fun run() {
            super.run()
            try {
                while (!isInterrupted) {
                    next()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        disconnectSerialPort()
        super.onDestroy()
        // Runs after disconnecting so that no chunk or packet posted with this activity as token
        // reaches receive after destroy.
        mainHanlder?.removeCallbacksAndMessages(this)
    }
}
