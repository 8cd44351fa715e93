/*
 * Base for firmware-update screens that opens one byte link to the selected device, sends commands
 * over it and hands incoming data to a subclass. openConnect picks a serial, Bluetooth,
 * network-socket or local-socket link from the saved device choice and the update type. Every link
 * forwards its connect and receive callbacks to mDelegate. send writes bytes through the open
 * link, and the send property turns hex text into bytes first. EventBus delivers file-selection
 * and connection-change events, which are acted on only after the view exists; onCreate must run
 * before the coroutine scope is used.
 */
package org.britevel.android.fragments.update

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import androidx.fragment.app.FragmentTransaction

import com.raltatix.android.client.utils.String2ByteArrayUtils
import com.galbedex.fpvlibrary.serial.SerialPortConnection
import com.galbedex.fpvlibrary.socket.SocketConnection
import com.galbedex.tower.basekit.model.LocalMCUFirmwareInfo
import com.galbedex.tower.basekit.model.MCUFirmwareInfo
import com.galbedex.tower.basekit.utils.LogUtils
import com.galbedex.tower.basekit.utils.common.LibKit

import java.io.File
import java.net.InetAddress

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import org.britevel.android.BriteVelApp
import org.britevel.android.connect.BaseConnect
import org.britevel.android.connect.BluetoothConnect
import org.britevel.android.connect.LocalSocketConnect
import org.britevel.android.connect.SerialConnect
import org.britevel.android.connect.SocketConnect
import org.britevel.android.connect.UsbSerialConnect
import org.britevel.android.enums.SelectDeviceEnum
import org.britevel.android.enums.UpdateType
import org.britevel.android.fragments.helpers.ApiListenerFragment
import org.britevel.android.model.ChangeConnectEvent
import org.britevel.android.model.NotificationFileEvent
import org.britevel.android.utils.common.BusinessUtils
import org.britevel.android.utils.prefs.BriteVelPrefs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseUpdateFragment : ApiListenerFragment(), CoroutineScope {
    /**
     * Created in onCreate, so reading coroutineContext before then throws because this lateinit
     * field is unset; cancelling it in onDestroy cancels every coroutine started in this scope on
     * the main dispatcher.
     */
    private lateinit var job: Job
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
    protected var mLocalMCUFirmwareInfo: LocalMCUFirmwareInfo? = null
    protected var mMCUFirmwareInfo: MCUFirmwareInfo? = null
    /**
     * The single open link, or null when none is open; openConnect returns early while it is set,
     * and closeConnect resets it.
     */
    protected var mSerialConnect: BaseConnect? = null
    /**
     * Receiver for the link callbacks; each callback reads this field when it fires, so it can be
     * set after the link is opened, and while it is null incoming data is dropped.
     */
    protected var mDelegate: Delegate? = null

    protected var upadteType = 0
    protected var type = UpdateType.NONE
    protected var fileName = ""
    protected var filePath = ""
    /**
     * Ends with a separator so a file name can be appended directly.
     */
    protected var savePath = BusinessUtils.getCacheDir(LibKit.getContext()) + File.separator

    /**
     * Set in onViewCreated; both event handlers ignore events until then.
     */
    protected var isInitView = false

    /**
     * 是否进入升级模式
     */
    @Volatile
    protected var isEnterUpdate = false

    /**
     * Like isEnterUpdate, marked volatile so a write on one thread is seen by reads on another.
     */
    @Volatile
    protected var isEnterupgrade = false
    /**
     * Takes a hex string, converts it to bytes and calls send with the byte array, which resolves
     * to the send function rather than this property because the argument is a ByteArray.
     */
    var send: (String) -> Unit = {cmdStr: String ->
        send(String2ByteArrayUtils.hex2Bytes(cmdStr))
    }
    /**
     * Builds a 300 ms horizontal slide for fragment transactions. RELATIVE_TO_SELF values are
     * fractions of the view's own width, so 1.0 is one full width. On open, the entering fragment
     * moves from +1.0 to 0 while the leaving one moves from 0 to -1.0, and close runs the mirror
     * image.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        var animation: Animation? = null

        //当前被启动的Fragment从屏幕外侧移入屏幕时的动画

        when (transit) {
            FragmentTransaction.TRANSIT_FRAGMENT_OPEN -> {
                if (enter) { //从右侧滑入
                    animation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f)
                } else { //从左侧滑出
                    animation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f)
                }
            }
            FragmentTransaction.TRANSIT_FRAGMENT_CLOSE -> {
                if (enter) { //从左侧滑入
                    animation = TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f)
                } else { //从右侧滑出
                    animation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f)
                }
            }
        }
        // Any other transit, including none set, gets a motionless translation, so a non-null
        // animation with the same duration is always returned.
        if (animation == null) {
            animation = TranslateAnimation(0f, 0f, 0f, 0f)
        }
        animation.duration = 300
        return animation
    }

    /**
     * Called on the main thread from NotificationFileEvent, whose path is never empty.
     */
    abstract fun selectFileResp(path: String, requestCode: Int?)
    /**
     * Registration here is paired with unregister in onDestroy; the job is created here so the
     * coroutine scope is usable from this point on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isInitView = true
    }

    override fun onApiConnected() {

    }

    override fun onApiDisconnected() {

    }

    /**
     * Only one connection per fragment: this does nothing while mSerialConnect is set.
     * closeConnect clears the field, so a later call opens a new connection.
     */
    protected fun openConnect() {
        if (mSerialConnect != null) {
            return
        }
        // H16 uses the local socket for remote-control updates and the network socket otherwise,
        // H12 uses the serial port, and T12_T10 uses Bluetooth; any other choice opens nothing and
        // leaves mSerialConnect null.
        when (BriteVelPrefs.getInstance(LibKit.getContext()).selectDevice) {
            SelectDeviceEnum.H16 -> {
                if (type == UpdateType.REMOTE_CONTROL) {
                    openLocalSocketConnect()
                } else {
                    openSocketConnect()
                }
            }
            SelectDeviceEnum.H12 -> {
                openSerialConnect()
            }

            SelectDeviceEnum.T12_T10 -> {
                openBluetoothConnect()
            }
            else ->{

            }
        }


    }

    protected fun closeConnect() {
        // close runs before the field is cleared so the old link is shut down, not just dropped.
        mSerialConnect?.close()
        mSerialConnect = null
    }

    private fun openSerialConnect() {
        // apply sets the delegate before the link is opened on the next statement.
        mSerialConnect = SerialConnect().apply {
            setDelegate(object : SerialPortConnection.Delegate {
                override fun connect() {
                    mDelegate?.connect()
                }

                override fun received(datas: ByteArray?, size: Int) {
                    mDelegate?.received(datas, size)
                }
            })
        }
        mSerialConnect?.open()
    }

    private fun openUsbSerialConnect() {
        mSerialConnect = UsbSerialConnect(context).apply {
            setDelegate(object : UsbSerialConnect.Delegate {
                override fun onDebugReceived(datas: ByteArray?) {
                }

                override fun onDataReceived(datas: ByteArray?) {
                    mDelegate?.received(datas, datas?.size ?: 0)
                }

                override fun onGPSReceived(datas: ByteArray?) {
                }

                override fun onH264Received(datas: ByteArray?, size: Int) {
                }

                override fun connect() {
                    mDelegate?.connect()
                }

            })
        }

        mSerialConnect?.open()
    }

    private fun openBluetoothConnect() {
        val mDeviceAddress =
            (activity?.application as BriteVelApp).briteVelPrefs.bluetoothDeviceAddress
        // With no saved address no link is made and the field stays null, so a later openConnect
        // can try again.
        if (!TextUtils.isEmpty(mDeviceAddress)) {
            mSerialConnect = BluetoothConnect(mDeviceAddress).apply {
                setDelegate(object : BluetoothConnect.Delegate {
                    override fun received(bytes: ByteArray?, lenth: Int) {
                        mDelegate?.received(bytes, lenth)
                    }

                    override fun connect() {
                        mDelegate?.connect()
                    }

                })
            }
            mSerialConnect?.open()
        }else{
            mSerialConnect = null
        }
    }

    private fun openSocketConnect() {
        mSerialConnect =
            SocketConnect(14551, InetAddress.getByName("127.0.0.1"), 14552).apply {
                setDelegate(object : SocketConnection.Delegate {
                    override fun connect() {
                        mDelegate?.connect()
                    }

                    override fun received(datas: ByteArray?, size: Int) {
                        mDelegate?.received(datas, size)
                    }
                })
            }
        mSerialConnect?.open()
    }

    private fun openLocalSocketConnect() {
        mSerialConnect =
            LocalSocketConnect("uart3app", "uart3endpoint").apply {
                setDelegate(object : LocalSocketConnect.Delegate {
                    override fun connect() {
                        mDelegate?.connect()
                    }

                    override fun received(datas: ByteArray?, size: Int) {
                        mDelegate?.received(datas, size)
                    }
                })
            }
        mSerialConnect?.open()
    }

    /**
     * The hex form is logged even when no link is open; in that case the safe call sends nothing.
     */
    fun send(byte: ByteArray) {
        LogUtils.test("发送：${String2ByteArrayUtils.bytes2Hex(byte)}")
        mSerialConnect?.sendData(byte)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventMainThread(event: NotificationFileEvent?) {
        if (!isInitView) {
            return
        }
        event?.let {
            selectFileResp(it.path, it.requestCode)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventMainThread(event: ChangeConnectEvent?) {
        // Events that arrive before the view exists are dropped, so the link is left open in that
        // case.
        if (!isInitView) {
            return
        }
        // A connection change closes the current link and clears the field.
        closeConnect()
    }

    /**
     * Cancels this scope's coroutines and stops event delivery to this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Implemented by subclasses to receive the link's connect signal and the raw bytes with their
     * length.
     */
    interface Delegate {
        fun connect()
        fun received(data: ByteArray?, len: Int)
    }

}
