/*
 * Keeps a Bluetooth socket link to an RTK receiver, sends it a request frame, and turns the NMEA
 * GGA sentences and command packets it returns into RTKInfo callbacks. Call updateRTKInfo to load
 * the saved device and initBeforeConnect to set the listener before connecting with
 * startConnectToRTK or getRTKGps. A successful connect sends the request and starts ReadThread,
 * which passes each chunk to receiveRTKCmd (only while idle) and to receiveRTKGps. The shared
 * mWorkStatus decides whether a GGA fix reports coordinates or only status, and mFixStatus keeps
 * the last fix quality. One Runnable on mainHandler acts as a watchdog that every read re-arms.
 */
package org.britevel.android.activities.helpers

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.raltatix.android.client.utils.GPS2NMEAUtils
import com.raltatix.android.client.utils.String2ByteArrayUtils
import com.raltatix.services.android.lib.coordinate.LatLong
import com.galbedex.tower.basekit.utils.common.LibKit

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import org.britevel.android.R
import org.britevel.android.dialogs.MyProgressDialog
import org.britevel.android.model.RTKInfo
import org.britevel.android.utils.SocketConnection
import org.britevel.android.utils.prefs.BriteVelPrefs

/**
 * A singleton, so all state below is shared by the looper thread, the connect thread and
 * ReadThread.
 */
object RTKHelper {
    /**
     * Threshold for the GGA fix-quality field: values below 4 are refused for coordinate reports.
     * The same value is passed as the first RTKInfo argument in status-only reports.
     */
    private const val LOCK_3D_RTK_FLOAT_TYPE = 4

    private const val CancelableDialog = true

    /**
     * Markers matched against the hex text of received bytes. The ADD and DEL variants extend the
     * base header, so a segment with either one also holds the base header.
     */
    private const val PACKAGE_HEADER_BUF              = "66656E6779696E676469616E7A693ABB02"

    private const val PACKAGE_HEADER_BUF_ADD          = "66656E6779696E676469616E7A693ABB022B2B81"
    private const val PACKAGE_HEADER_BUF_DEL          = "66656E6779696E676469616E7A693ABB022D2D81"

    private const val PACKAGE_HEADER_BUF_SPILT        = "0D0A"

    /**
     * Size of the read buffer. Each chunk is copied into an array of the exact length read before
     * it is parsed.
     */
    private const val PacketSize = 1024

    /**
     * Watchdog delays in milliseconds for setDelayed: 10 s to enable Bluetooth, 3 min to pick a
     * device, 40 s to connect and 20 s between reads.
     */
    private const val OpenBLEOutTime = 10000L
    private const val SelectBLEOutTime = 180000L
    private const val ConnectRTKOutTime = 40000L
    private const val ReadOutTime = 20000L

    /**
     * Fix-status text reported when the link fails or ends, in place of a value from
     * GPS2NMEAUtils.
     */
    const val RTK_FIX_STATUS_DISCONNECT = "NoRTK"

    /**
     * Values for mWorkStatus. Only STATE_IDLE lets receiveRTKCmd run, and any other state makes
     * the next usable GGA sentence report coordinates.
     */
    private const val STATE_IDLE = 0
    const val STATE_MANUAL_ADD = 1
    const val STATE_RTK_ADD = 2
    const val STATE_RTK_DEL = 3
    const val STATE_RTK_UPDATE = 4

    private var mRTKAddress: String? = null
    private var mRTKName: String? = null
    private var mListener: ReadListener? = null
    private var mReadThread: ReadThread? = null
    private val socketConnection = SocketConnection()
    /**
     * Bound to the looper of the thread that first touches RTKHelper; the !! throws if that thread
     * has none.
     */
    var mainHandler = Handler(Looper.myLooper()!!)
    private val isEnableConnect = AtomicBoolean(false)

    /**
     * Atomic because ReadThread and the looper thread both read and replace it.
     */
    private val mWorkStatus = AtomicInteger(STATE_IDLE)

    /**
     * Last parsed GGA fix quality, starting at 0. disConnectToRTK never resets it, so checkRTKType
     * and the watchdog may act on a value from an earlier link.
     */
    private var mFixStatus: Int = 0

    /**
     * startConnectToRTK uses these two values to choose between the device picker and a direct
     * connect.
     */
    fun updateRTKInfo(): RTKHelper {
        mRTKAddress = BriteVelPrefs.getInstance(LibKit.context).getBluetoothRTKAddress()
        mRTKName = BriteVelPrefs.getInstance(LibKit.context).getBluetoothRTKName()
        return this
    }

    /**
     * Wraps the caller's listener so each callback is posted to mainHandler. Reports from
     * ReadThread and the connect thread therefore reach the caller on that looper thread.
     */
    fun initBeforeConnect(context: Context,listener: ReadListener):RTKHelper{
        this.mListener = object :ReadListener{
            override fun onRTKSuccess(info: RTKInfo) {
                mainHandler.post {
                    listener.onRTKSuccess(info)
                }
            }

            override fun onRTKError(isTextWarn: Boolean, err: Int,isVoiceWarn:Boolean) {
                mainHandler.post {
                    listener.onRTKError(isTextWarn, err,isVoiceWarn)
                }
            }

            override fun onRTKTimeout() {
                mainHandler.post {
                    listener.onRTKTimeout()
                }
            }

            override fun onBluetoothUnavailable() {
                mainHandler.post {
                    listener.onBluetoothUnavailable()
                }
            }
        }
        // Runs after connectToBtSocket returns. The request is written before ReadThread starts
        // reading the reply stream.
        socketConnection.setDelegate(object :SocketConnection.Delegate{
            override fun onConnect() {
                sendGpsRTK(context)
                startReadGpsRTK()
            }

            override fun onClose() {}
        })
        return this
    }

    ///开启连接，若无数据则显示地址列表选择
    fun startConnectToRTK(context: Context){
        // Set before any check, so once a connection succeeds, the first GGA with quality 4 or
        // more yields coordinates.
        setWorkStatus(STATE_MANUAL_ADD)
        isEnableConnect.set(true)
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null) {
            mListener?.onRTKError(true,R.string.message_tip_bluetooth_unavailable,false)
            return
        }
        // With Bluetooth off it arms the 10 s watchdog and leaves the prompt to the listener;
        // nothing here retries.
        if (!bluetoothAdapter.isEnabled) {
            setDelayed(OpenBLEOutTime)
            mListener?.onBluetoothUnavailable()
            return
        }
        // With no saved device it opens the picker under the 3 min watchdog. Otherwise the
        // blocking connect runs on a new thread, off the looper thread.
        if (TextUtils.isEmpty(mRTKAddress)||TextUtils.isEmpty(mRTKName)) {
            setDelayed(SelectBLEOutTime)
            BluetoothDevicesActivity.start(context,CancelableDialog)
        }else{
            setDelayed(ConnectRTKOutTime)
            MyProgressDialog.showLoadDialog(context,CancelableDialog)
            Thread {
                try {
                    socketConnection.connectToBtSocket(mRTKAddress)
                } catch (e: Exception) {
                    // On failure the watchdog is cancelled, then an error and a disconnect status
                    // are reported.
                    mainHandler.removeCallbacks(mReadTimeoutControl)
                    mListener?.onRTKError(true,R.string.message_tip_bluetooth_connect_failed_rtk,true)
                    mListener?.onRTKSuccess(RTKInfo(LOCK_3D_RTK_FLOAT_TYPE,null,RTK_FIX_STATUS_DISCONNECT))
                    e.printStackTrace()
                    logTest("startConnectToRTK address:${mRTKAddress},name:${mRTKName},Exception:${e.message}")
                }
            }.start()
        }
    }

    /**
     * With isDestroy true it also clears the device and the listener, which ends ReadThread's
     * loop. With false only the link, reader, work state, watchdog and dialog are reset;
     * ReadThread itself calls it that way.
     */
    fun disConnectToRTK(isDestroy: Boolean): RTKHelper {
        if (isDestroy) {
            mRTKAddress = null
            mRTKName = null
            mListener = null
            isEnableConnect.set(false)
        }
        mReadThread?.interrupt()
        mReadThread = null
        mWorkStatus.getAndSet(STATE_IDLE)
        socketConnection.close()
        mainHandler.removeCallbacks(mReadTimeoutControl)
        MyProgressDialog.dismissDialog()
        return this
    }

    /**
     * If the link is down it falls back to a full connect. Otherwise it marks a manual request and
     * reuses the running reader.
     */
    fun getRTKGps(context: Context){
        isEnableConnect.set(true)
        if (!socketConnection.connected()){
            startConnectToRTK(context)
            return
        }
        setWorkStatus(STATE_MANUAL_ADD)
        MyProgressDialog.showLoadDialog(context,CancelableDialog)
        startReadGpsRTK()
    }

    /**
     * Fires when no read arrived within the last delay. It reports a timeout and a status built
     * from the last fix quality, then goes idle, so later sentences give status only.
     */
    private val mReadTimeoutControl: Runnable = object :Runnable{
        override fun run() {
            mainHandler.removeCallbacks(this)
            mListener?.onRTKTimeout()
            mListener?.onRTKSuccess(RTKInfo(LOCK_3D_RTK_FLOAT_TYPE,null,GPS2NMEAUtils.getFixStatus(mFixStatus)))
            setWorkStatus(STATE_IDLE)
        }
    }

    fun onError(isTextWarn: Boolean, err: Int,isVoiceWarn:Boolean = false){
        mListener?.onRTKError(isTextWarn,err,isVoiceWarn)
    }

    /**
     * Tests the stored mFixStatus, not the parameter. Below 4 it reports an error and goes idle;
     * otherwise it enters the given state, so the next GGA with quality 4 or more reports
     * coordinates tagged with it.
     */
    private fun checkRTKType(status: Int) {
        if (mFixStatus  < LOCK_3D_RTK_FLOAT_TYPE){
            mListener?.onRTKError(true,R.string.message_tip_bluetooth_connect_failed_star_little,true)
            setWorkStatus(STATE_IDLE)
        }else {
            setWorkStatus(status)
        }
    }

    private class ReadThread:Thread(){
        override fun run() {
            super.run()
            try {
                val bytes = ByteArray(PacketSize)
                // Ends when interrupted or when disConnectToRTK(true) clears mListener. A read of
                // -1 is only logged and the loop keeps going.
                while (!isInterrupted&&mListener!=null){
                    val read = socketConnection.read(bytes)
                    if (read != -1){
                        setDelayed(ReadOutTime)
                        val byteGPS = ByteArray(read)
                        System.arraycopy(bytes,0,byteGPS,0,read)
                        // Command packets are parsed only while idle, but every chunk is still
                        // scanned for GGA sentences.
                        if (mWorkStatus.get() == STATE_IDLE)receiveRTKCmd(byteGPS,read)
                        receiveRTKGps(byteGPS,read)
                    }else{
                        logTest("ReadThread read err:$read")
                    }
                }
                // A normal exit also reports a disconnect status and drops the link while keeping
                // the saved device.
                mListener?.onRTKSuccess(RTKInfo(LOCK_3D_RTK_FLOAT_TYPE,null,RTK_FIX_STATUS_DISCONNECT))
                disConnectToRTK(false)
            }catch (e: Exception){
                // An exact match on the exception message picks the closed-socket message over the
                // generic failure message.
                if ("bt socket closed, read return: -1" == e.message) {
                    mListener?.onRTKError(true,R.string.message_tip_bluetooth_connect_disconnect,true)
                }else{
                    mListener?.onRTKError(true,R.string.message_tip_bluetooth_connect_failed,true)
                }
                mListener?.onRTKSuccess(RTKInfo(LOCK_3D_RTK_FLOAT_TYPE,null,RTK_FIX_STATUS_DISCONNECT))
                disConnectToRTK(false)
                e.printStackTrace()
                logTest("ReadThread err:${e.message}")
            }
        }
    }

    private fun logTest(str:String){
    }

    /**
     * The first call creates and starts the reader. Later calls in manual-add state skip waiting
     * and decide at once from the last fix quality.
     */
    internal fun startReadGpsRTK() {
        setDelayed(ReadOutTime)
        if (mReadThread==null){
            mReadThread = ReadThread()
            mReadThread?.start()
        }else if (mWorkStatus.get() == STATE_MANUAL_ADD){
            checkRTKType(STATE_MANUAL_ADD)
        }
    }

    /**
     * Removing before posting keeps one pending watchdog, so only the latest delay counts. For
     * example, setDelayed(20000) at 0 s and again at 5 s fires at 25 s.
     */
    private fun setDelayed(delayed:Long){
        mainHandler.removeCallbacks(mReadTimeoutControl)
        mainHandler.postDelayed(mReadTimeoutControl,delayed)
    }

    private fun setWorkStatus(status:Int){
        mWorkStatus.getAndSet(status)
    }

    /**
     * Builds the frame as hex text (ASCII prefix, two fixed bytes, ASCII "GPSRTK"), then appends
     * the XOR of all earlier bytes and writes the result.
     */
    internal fun sendGpsRTK(context: Context) {
        val str = StringBuilder()
        str.append(String2ByteArrayUtils.bytes2Hex("acmedevices:".toByteArray()))
        str.append(String2ByteArrayUtils.byte2Hex(0xAB.toByte()))
        str.append(String2ByteArrayUtils.byte2Hex(0x06))
        str.append(String2ByteArrayUtils.bytes2Hex("GPSRTK".toByteArray()))
        val strBytes = String2ByteArrayUtils.hex2Bytes(str.toString())
        val bccByte = getBCC(strBytes!!)
        str.append(String2ByteArrayUtils.byte2Hex(bccByte))
        val sendMessage = String2ByteArrayUtils.hex2Bytes(str.toString())
        socketConnection.write(sendMessage)
    }

   /**
    * XORs all bytes in turn: 0x01, 0x03, 0x04 gives 0x01 xor 0x03 = 0x02, then xor 0x04 = 0x06. An
    * empty array throws at data[0].
    */
   private fun getBCC(data: ByteArray): Byte {
        var crc = data[0]
        for (i in 1 until data.size) {
            crc = (crc.toInt() xor data[i].toInt()).toByte()
        }
        return crc
    }

    /**
     * The returns inside forEach leave the whole function, so the first GGA sentence with 15
     * fields or an early exit settles the chunk.
     */
    private fun receiveRTKGps(bytes: ByteArray, read: Int): Boolean {

        val sequence = bytes.toString(Charsets.UTF_8)
        if (sequence.contains("\$GNGGA")){   //Condition 1
            sequence.split("\r\n").forEach { gpsResult ->
                mListener?:return true
                if (gpsResult.contains("\$GNGGA")){   //Condition 2
                    logTest("receiveRTKGps:$gpsResult")
                    val gpsValueArray = gpsResult.split(",")
                    // Uses the NMEA GGA field layout: 2 to 5 are latitude, hemisphere, longitude
                    // and hemisphere, and 6 is fix quality. A non-numeric field 6 makes toInt
                    // throw into ReadThread's catch.
                    if (gpsValueArray.size == 15){       //Condition 3
                        if (TextUtils.isEmpty(gpsValueArray[6]) || TextUtils.isEmpty(gpsValueArray[7])){  //Condition 4
                            return false
                        }
                        mFixStatus = gpsValueArray[6].toInt()
                        val fixStatus = GPS2NMEAUtils.getFixStatus(mFixStatus)
                        // Idle gives status only. Non-idle below 4 gives status, an error and a
                        // return to idle. Otherwise coordinates are tagged with the work state
                        // before going idle, so each request gets one position.
                        if (mWorkStatus.get() == STATE_IDLE){
                            mListener?.onRTKSuccess(RTKInfo(LOCK_3D_RTK_FLOAT_TYPE,null,fixStatus))  //Condition idle
                        }else if (mFixStatus < LOCK_3D_RTK_FLOAT_TYPE){   //Condition 5
                            mListener?.onRTKSuccess(RTKInfo(LOCK_3D_RTK_FLOAT_TYPE,null,fixStatus))
                            mListener?.onRTKError(true,R.string.message_tip_bluetooth_connect_failed_star_little,true)
                            setWorkStatus(STATE_IDLE)
                        }else{
                            if (TextUtils.isEmpty(gpsValueArray[2]) || TextUtils.isEmpty(gpsValueArray[3]) ||
                                    TextUtils.isEmpty(gpsValueArray[4]) || TextUtils.isEmpty(gpsValueArray[5])){  //Condition 6
                                return false
                            }
                            // S and W hemispheres negate the value.
                            val mLatitude = nmeaToDegrees(gpsValueArray[2].toDouble()).let { if (gpsValueArray[3] == "S") -it else it }
                            val mLongitude = nmeaToDegrees(gpsValueArray[4].toDouble()).let { if (gpsValueArray[5] == "W") -it else it }
                            mListener?.onRTKSuccess(RTKInfo(mWorkStatus.get(),LatLong(mLatitude,mLongitude),fixStatus))
                            setWorkStatus(STATE_IDLE)
                        }
                        return true
                    }
                }
            }
        }else{
            return false
        }
        return false
    }

    /**
     * The bytes become hex text and the segments are checked in order; the first ADD or DEL marker
     * wins. ADD goes through the checkRTKType gate, and DEL is reported at once with an empty fix
     * status.
     */
    private fun receiveRTKCmd(bytes: ByteArray, read: Int): Boolean {
        val str = String2ByteArrayUtils.bytes2Hex(bytes)
        if (str!=null){
            if (str.contains(PACKAGE_HEADER_BUF)){   //Condition 1
                val arrays = str.split(PACKAGE_HEADER_BUF_SPILT)
                for (array in arrays){              //Condition 2
                    mListener?:return false
                    if (array.contains(PACKAGE_HEADER_BUF_ADD)){
                        checkRTKType(STATE_RTK_ADD)
                        return true
                    }else if (array.contains(PACKAGE_HEADER_BUF_DEL)){
                        mListener?.onRTKSuccess(RTKInfo(STATE_RTK_DEL,null, ""))
                        return true
                    }
                }
                return false
            }else{
                return false
            }
        }else{
            return false
        }
    }

    /**
     * Converts NMEA ddmm.mmmm to decimal degrees: 3130.5 gives 31 + 30.5 / 60 = 31.508333.
     */
    private fun nmeaToDegrees(s1: Double): Double { //维度转换
        val w1 = (s1 / 100).toInt()
        val w2 = (s1 - w1 * 100) / 60
        return w1 + w2
    }

    /**
     * The caller's callbacks arrive through the wrapper from initBeforeConnect, on mainHandler's
     * thread.
     */
    interface ReadListener {
        fun onRTKSuccess(info: RTKInfo)
        fun onRTKError(isTextWarn:Boolean = true,err: Int,isVoiceWarn:Boolean = false)
        fun onRTKTimeout()
        fun onBluetoothUnavailable()
    }
}
