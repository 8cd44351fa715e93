/*
 * Shows a live RTSP camera feed in a texture view and turns touch gestures and on-screen buttons
 * into camera movement, zoom, colour, picture-in-picture, photo and recording commands.
 * onActivityCreated starts the player and opens the control socket. ZingtoControl exists only
 * after that socket reports a connection, so every command call is null-safe and does nothing
 * before then. openControl and closeControl show or hide the control panels and attach or detach
 * the gesture handling on the video. The RTMP dialog collects the stream URLs, and opening a
 * stream builds an EasyPlayerClient linked to an EasyRTMP pusher whose status messages reach the
 * log through a ResultReceiver.
 */
package org.britevel.android.fragments.video.zingto

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.galbedex.fpvlibrary.socket.SocketConnection
import com.galbedex.tower.basekit.utils.LogUtils
import com.galbedex.tower.basekit.utils.common.CacheHelper

import java.io.IOException
import java.net.InetAddress

import org.britevel.android.R
import org.britevel.android.connect.SocketConnect
import org.britevel.android.dialogs.live.RTMPDialog
import org.britevel.android.fragments.video.BaseVideoFragment
import org.britevel.android.fragments.video.x30.control.GestureUtil
import org.britevel.android.view.video.CameraGestureView
import org.britevel.android.view.video.TextureVideoView
import org.britevel.android.view.video.VideoListener
import org.easydarwin.easyrtmp.push.EasyRTMP
import org.easydarwin.easyrtmp.push.Pusher
import org.easydarwin.video.EasyPlayerClient

import tv.danmaku.ijk.media.player.IMediaPlayer

class ZingtoVideoFragment : BaseVideoFragment() {

    /**
     * Created on the first showRTMPDialog call and reused on every later one.
     */
    private var mRTMPDialog: RTMPDialog? = null
    private var textureView: TextureVideoView? = null

    /**
     * Both URLs are reloaded from CacheHelper each time the dialog is shown and overwritten by the
     * dialog's open callback.
     */
    private var rtMpUrl: String? = null
    private var rtspUrl: String? = null
    /**
     * Passed to the dialog so it can show whether a stream is currently running.
     */
    private var isLive = false

    /**
     * Rebuilt by initRend on each dialog open; startPush and stopPush act on whichever instance is
     * current.
     */
    protected var mStreamRender: EasyPlayerClient? = null
    protected var mPusher: Pusher? = null
    protected var mResultReceiver: ResultReceiver? = null
    private var initView = false

    private var viewControl: View? = null
    private var cameraGestureView: CameraGestureView? = null
    private var ivZoomAdd: ImageView? = null
    private var ivZoomReduce: ImageView? = null
    private var viewOneKeyCenter: View? = null
    private var viewOneKeyDown: View? = null
    private var viewColorSwitching: View? = null
    private var viewPictureInPicture: View? = null
    private var ivSwitchMode: ImageView? = null
    private var ivPhoto: ImageView? = null
    private var mViewRTMP: View? = null
    /**
     * Byte counters that the colour and picture-in-picture click handlers advance and wrap; see
     * those handlers for the cycle.
     */
    private var colorMode = 0.toByte()
    private var pictureMode = 0.toByte()
    private var isRecording: Boolean = false
    private val PHOTO = 1
    private val VIDEO = 2
    /**
     * Decides what a tap on ivPhoto does: take a photo in PHOTO mode, or start or stop recording
     * in VIDEO mode.
     */
    private var mode = PHOTO

    private var controlSocket: SocketConnect? = null
    /**
     * Stays null until the socket's connect callback runs.
     */
    private var control: ZingtoControl? = null

    /**
     * Receives raw touch events from the video view, but only while openControl has attached the
     * listener.
     */
    var gestureUtil = GestureUtil()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_zingto_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView = true
        initView(view)
    }

    private fun initView(view: View) {
        textureView = view.findViewById(R.id.video)

        cameraGestureView = view.findViewById(R.id.cameraGestureView)
        gestureUtil.setGestureListener(object : GestureUtil.GestureListener {
            override fun onTap(point: GestureUtil.Point) {

            }

            override fun onDoubleClick(point: GestureUtil.Point) {

            }

            // When the finger lifts, the direction overlay is hidden and movement is stopped.
            override fun onRelease() {
                cameraGestureView?.hideAll()
                control?.motionStop()
                control?.motionStop()
            }

            // Every slide event sends one horizontal and one vertical command. A zero displacement
            // on an axis falls into the left or top branch with speed 0.
            override fun onSlide(start: GestureUtil.Point, cur: GestureUtil.Point) {
                cameraGestureView?.showDirection(start.x, start.y, cur.x, cur.y)
                if (cur.x - start.x > 0) {
                    // Horizontal distance is scaled so that 1920 px maps to 512 and then capped at
                    // 255. For example, 600 px gives 160, while 960 px gives 256, which becomes
                    // 255. toInt truncates any fraction.
                    var speed = (cur.x - start.x) * 512 / 1920
                    if (speed > 255)
                        speed = 255F
                    control?.right(speed.toInt().toByte())
                } else {
                    var speed = (start.x - cur.x) * 512 / 1920
                    if (speed > 255)
                        speed = 255F
                    control?.left(speed.toInt().toByte())
                }

                if (cur.y - start.y > 0) {
                    // Vertical distance uses 1200 px for 512. For example, 300 px gives 128, while
                    // 600 px gives 256, which is capped to 255.
                    var speed = (cur.y - start.y) * 512 / 1200
                    if (speed > 255)
                        speed = 255F
                    control?.down(speed.toInt().toByte())
                } else {
                    var speed = (start.y - cur.y) * 512 / 1200
                    if (speed > 255)
                        speed = 255F
                    control?.top(speed.toInt().toByte())
                }
            }

            override fun scaleIn() {
                cameraGestureView?.hideAll()
            }

            override fun scaleOut() {
                cameraGestureView?.hideAll()
            }

            override fun scaleStop() {
                cameraGestureView?.hideAll()
            }

            override fun onClick(point: GestureUtil.Point) {

            }

            override fun goMoveing(xspeed: Int, yspeed: Int) {
                Log.d("goMoveing", xspeed.toString() + "----|" + yspeed.toString())
            }
        })

        viewControl = view.findViewById(R.id.viewControl)

        ivZoomAdd = view.findViewById(R.id.ivZoomAdd)
        // Only press and release are handled: pressing starts zooming and swaps to the blue icon,
        // and releasing stops it and restores the white icon. Returning true consumes every event
        // on the button.
        ivZoomAdd?.setOnTouchListener { _, event ->
            when (event!!.action) {
                MotionEvent.ACTION_DOWN -> {
                    control?.zoomAdd()
                    control?.zoomAdd()
                    ivZoomAdd?.setImageResource(R.mipmap.icon_zoom_add_blue)
                }

                MotionEvent.ACTION_UP -> {
                    control?.zoomStop()
                    control?.zoomStop()
                    ivZoomAdd?.setImageResource(R.mipmap.icon_zoom_add_white)
                }
            }
            true
        }

        ivZoomReduce = view.findViewById(R.id.ivZoomReduce)
        ivZoomReduce?.setOnTouchListener { _, event ->
            when (event!!.action) {
                MotionEvent.ACTION_DOWN -> {
                    control?.zoomReduce()
                    control?.zoomReduce()
                    ivZoomReduce?.setImageResource(R.mipmap.icon_zoom_reduce_blue)
                }

                MotionEvent.ACTION_UP -> {
                    control?.zoomStop()
                    control?.zoomStop()
                    ivZoomReduce?.setImageResource(R.mipmap.icon_zoom_reduce_white)
                }
            }
            true
        }

        viewOneKeyCenter = view.findViewById(R.id.viewOneKeyCenter)
        viewOneKeyCenter?.setOnClickListener {
            control?.oneKeyCenter()
        }

        viewOneKeyDown = view.findViewById(R.id.viewOneKeyDown)
        viewOneKeyDown?.setOnClickListener {
            control?.oneKeyDown()
        }

        viewColorSwitching = view.findViewById(R.id.viewColorSwitching)
        viewColorSwitching?.setOnClickListener {
            // The counter is incremented before sending. Starting from 0, clicks send 1, 2 and 3;
            // after 3 it resets to -1, so the next click sends 0 and the cycle repeats as 1, 2, 3,
            // 0.
            val nextColorMode = ++colorMode
            control?.colorSwitching(nextColorMode)
            if (colorMode >= 3)
                colorMode = -1
        }

        viewPictureInPicture = view.findViewById(R.id.viewPictureInPicture)
        viewPictureInPicture?.setOnClickListener {
            // Uses the same pre-increment and wrap as the colour handler, so picture modes cycle
            // through 1, 2, 3, 0.
            val nextPictureMode = ++pictureMode
            control?.pictureInPicture(nextPictureMode)
            if (pictureMode >= 3)
                pictureMode = -1
        }

        ivSwitchMode = view.findViewById(R.id.ivSwitchMode)
        // Leaving VIDEO mode always sends stopRecording and clears the local flag, whether or not
        // a recording was running.
        ivSwitchMode?.setOnClickListener {
            if (mode == PHOTO) {
                mode = VIDEO
                ivSwitchMode?.setImageResource(R.mipmap.change_photo)
                ivPhoto?.setImageResource(R.mipmap.fc_ctrl_record)
            } else {
                mode = PHOTO
                ivSwitchMode?.setImageResource(R.mipmap.change_video)
                ivPhoto?.setImageResource(R.mipmap.fc_ctrl_shoot)
                isRecording = false
                control?.stopRecording()
            }
        }

        ivPhoto = view.findViewById(R.id.ivPhoto)
        // The recording state lives only in the local isRecording flag and is toggled without any
        // confirmation from the device.
        ivPhoto?.setOnClickListener {
            if (mode == PHOTO) {
                control?.photograph()
            } else {
                if (isRecording) {
                    isRecording = false
                    control?.stopRecording()
                    ivPhoto?.setImageResource(R.mipmap.fc_ctrl_record)
                } else {
                    isRecording = true
                    control?.startRecording()
                    ivPhoto?.setImageResource(R.mipmap.fc_ctrl_recording)
                }
            }
        }

        mViewRTMP = view.findViewById(R.id.viewRTMP)
        mViewRTMP?.setOnClickListener {
            showRTMPDialog()
        }
    }

    /**
     * The dialog and its listeners are wired only once. Each call then refreshes the live state
     * and cached paths before showing it.
     */
    fun showRTMPDialog() {
        if (mRTMPDialog == null) {
            mRTMPDialog = RTMPDialog(context!!)
            // On dismiss, the save choice is stored. When saving is off, both cached paths are
            // overwritten with empty strings.
            mRTMPDialog?.setOnDismissListener {
                val isSave = mRTMPDialog!!.getIsSavePath()
                CacheHelper.saveLivePath(isSave)
                if (isSave) {
                    CacheHelper.saveRTMPPath(mRTMPDialog!!.getRTMPPath())
                    CacheHelper.saveRTSPPath(mRTMPDialog!!.getRTSPPath())
                } else {
                    CacheHelper.saveRTMPPath("")
                    CacheHelper.saveRTSPPath("")
                }
            }
            mRTMPDialog?.setDelegate(object : RTMPDialog.Delegate {
                // initRend must run before startPush, because startPush uses the mStreamRender
                // that initRend creates from the rtMpUrl just stored.
                override fun open(rtmp: String?, rtsp: String?, isLive: Boolean) {
                    this@ZingtoVideoFragment.rtMpUrl = rtmp
                    this@ZingtoVideoFragment.rtspUrl = rtsp
                    this@ZingtoVideoFragment.isLive = isLive
                    initRend()
                    startPush()
                }

                override fun close() {
                    stopPush()
                    isLive = false
                }
            })
        }
        // Any URLs held from an earlier open are replaced by the cached ones.
        rtMpUrl = CacheHelper.getRtmpPath()
        rtspUrl = CacheHelper.getRtspPath()
        mRTMPDialog?.setLive(isLive)
        mRTMPDialog?.setPath(rtMpUrl, rtspUrl)
        mRTMPDialog?.show()
    }

    /**
     * Runs after onViewCreated, so textureView and the control views already exist when the player
     * and socket are set up.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initConnect()

        //控制
        initSocket()
    }

    /**
     * Configures the player, registers callbacks and loads the stream. Playback begins only when
     * onPrepared calls start.
     */
    private fun initConnect() {
        try {
            textureView?.mediacodec = 1
            textureView?.path = "rtsp://192.168.144.108/live.sdp"

            textureView?.videoListener = object : VideoListener {
                override fun onVideoSizeChanged(iMediaPlayer: IMediaPlayer, i: Int, i1: Int, i2: Int, i3: Int) {

                }

                override fun onBufferingUpdate(iMediaPlayer: IMediaPlayer, i: Int) {

                }

                override fun onCompletion(iMediaPlayer: IMediaPlayer) {

                }

                override fun onPrepared(iMediaPlayer: IMediaPlayer) {
                    textureView?.start()
                }

                override fun onInfo(iMediaPlayer: IMediaPlayer, i: Int, i1: Int): Boolean {
                    return false
                }

                override fun onError(iMediaPlayer: IMediaPlayer, i: Int, i1: Int): Boolean {

                    // Only this exact error pair triggers a reload; every other error is ignored.
                    if (i == -10000 && i1 == 0) {
                        textureView?.load()
                    }
                    return false
                }


                override fun onSeekComplete(iMediaPlayer: IMediaPlayer) {

                }
            }

            // init must come before load, because load starts fetching the path set above.
            textureView?.init(context)
            textureView?.load()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the command socket. The connect callback creates ZingtoControl on it, and incoming
     * data is ignored.
     */
    private fun initSocket() {
        val address = InetAddress.getByName("127.0.0.1")
        controlSocket = SocketConnect(13551, address, 13552)
        controlSocket?.delegate = object : SocketConnection.Delegate {
            override fun connect() {
                control = ZingtoControl(controlSocket)
            }

            override fun received(data: ByteArray?, length: Int) {
            }
        }
        controlSocket?.open()
    }

    /**
     * While controls are open, every touch on the video is passed to gestureUtil and consumed, so
     * the video view itself gets none.
     */
    override fun openControl() {
        viewControl?.visibility = View.VISIBLE
        mViewRTMP?.visibility = View.VISIBLE

        val touchListener = View.OnTouchListener { _, event ->
            gestureUtil.receiveGesture(event)
            true
        }
        textureView?.setOnTouchListener(touchListener)
    }

    override fun closeControl() {
        viewControl?.visibility = View.GONE
        mViewRTMP?.visibility = View.GONE

        // Removing the listener stops gestures from reaching gestureUtil, so no movement commands
        // can be sent.
        textureView?.setOnTouchListener(null)
    }

    /**
     * Each call creates a new receiver, player client and pusher. The Handler binds to the looper
     * of the calling thread, so results are delivered there.
     */
    protected fun initRend() {
        mResultReceiver = object : ResultReceiver(Handler()) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
                super.onReceiveResult(resultCode, resultData)
                // Only code 4 is logged, and that is the only code the status callback below
                // sends.
                if (resultCode == 4) {
                    val error = resultData.getString("event-msg")
                    LogUtils.test(error ?: "")
                }
            }
        }
        mStreamRender = EasyPlayerClient(context, "6D75724D7A4A36526D34304165584A666F493243754F5A76636D63755A57467A65575268636E64706269356C59584E356347786865575679567778576F507534346B566863336C4559584A33615735555A57467453584E55614756435A584E30497A49774D546B355A57467A65513D3D", null, mResultReceiver)
        mPusher = EasyRTMP(0)
        mStreamRender!!.setRTMPInfo(mPusher, rtMpUrl, "79736C36655A36526D34304165584A666F493243754F6876636D63755A57467A65575268636E64706269356C59584E35636E52746346634D56714437754F4A4659584E355247467964326C755647566862556C7A5647686C516D567A64434D794D4445354F57566863336B3D") { status ->
            val bundle = Bundle()
            // Each known pusher status maps to a fixed message. An unknown status leaves the
            // bundle empty, so the receiver logs an empty string.
            when (status) {
                -1 -> bundle.putString("event-msg", "EasyRTMP 无效Key")
                0 -> bundle.putString("event-msg", "EasyRTMP 激活成功")
                1 -> bundle.putString("event-msg", "EasyRTMP 连接中")
                2 -> bundle.putString("event-msg", "EasyRTMP 连接成功")
                3 -> bundle.putString("event-msg", "EasyRTMP 连接失败")
                4 -> bundle.putString("event-msg", "EasyRTMP 连接异常中断")
                5 -> bundle.putString("event-msg", "EasyRTMP 推流中")
                6 -> bundle.putString("event-msg", "EasyRTMP 断开连接")
                -3 -> bundle.putString("event-msg", "EasyRTMP 进程名称长度不匹配")
                -6 -> bundle.putString("event-msg", "EasyRTMP 平台不匹配")
                -7 -> bundle.putString("event-msg", "EasyRTMP 断授权使用商不匹配")

            }
            mResultReceiver!!.send(4, bundle)
        }
    }

    /**
     * The client opened on rtspUrl relays through the pusher attached in initRend. If initRend has
     * not run yet, mStreamRender is null and nothing happens.
     */
    fun startPush() {
        try {
            // A failure to start is printed and the stream is marked as not live. The caller is not told.
            mStreamRender?.start(rtspUrl, 1, 1, 3, "", "", null)
        } catch (ex: Exception) {
            ex.printStackTrace()
            isLive = false
        }

    }

    fun stopPush() {
        mStreamRender?.stop()
    }


    /**
     * Shuts down in order: the control socket is closed, then the relay is stopped, then the
     * player is stopped and released.
     */
    override fun onDestroy() {
        super.onDestroy()
        controlSocket?.close()
        stopPush()
        textureView?.stop()
        textureView?.release()
    }
}
