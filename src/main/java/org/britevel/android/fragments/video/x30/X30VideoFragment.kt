/*
 * Plays the camera's video stream in a TextureVideoView, turns touch gestures into gimbal and zoom
 * commands through X30Control, and drives photo, recording and live push. Setup happens across
 * three lifecycle steps: onCreate registers for EventBus events, onViewCreated binds views and
 * click handlers, and onActivityCreated loads the stream path, creates the controller and installs
 * the gesture listener. openControl and closeControl attach or detach the touch forwarding from
 * the video view to gestureUtil. shootStyle and the text tag on mFcTvRecordingTime together decide
 * what the shoot button does, while cameraForm decides which gesture callbacks reach the
 * controller. Live push runs from the RTMP dialog's delegate through initRend and startPush, and
 * onDestroy releases the player, the pusher and the controller.
 */
package org.britevel.android.fragments.video.x30

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.galbedex.tower.basekit.utils.LogUtils
import com.galbedex.tower.basekit.utils.common.CacheHelper
import com.galbedex.tower.basekit.utils.common.DensityUtil

import java.io.IOException

import org.britevel.android.BriteVelApp
import org.britevel.android.R
import org.britevel.android.dialogs.live.RTMPDialog
import org.britevel.android.fragments.video.BaseVideoFragment
import org.britevel.android.fragments.video.x30.control.GestureUtil
import org.britevel.android.fragments.video.x30.control.GlobalSetting
import org.britevel.android.fragments.video.x30.control.ParameterSettingFragment
import org.britevel.android.fragments.video.x30.control.X30Control
import org.britevel.android.model.NotificationEvent
import org.britevel.android.utils.prefs.BriteVelPrefs
import org.britevel.android.view.video.CameraFocusView
import org.britevel.android.view.video.CameraGestureView
import org.britevel.android.view.video.CameraTrackView
import org.britevel.android.view.video.SplashView
import org.britevel.android.view.video.TextureVideoView
import org.britevel.android.view.video.VideoListener
import org.easydarwin.easyrtmp.push.EasyRTMP
import org.easydarwin.easyrtmp.push.Pusher
import org.easydarwin.video.EasyPlayerClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import tv.danmaku.ijk.media.player.IMediaPlayer

class X30VideoFragment : BaseVideoFragment() {

    /**
     * Receives raw touch events from the listener set in openControl and reports them to the
     * listener installed in init.
     */
    var gestureUtil = GestureUtil()

    /**
     * Gates every gesture callback in init; only changeCameraStyle changes it.
     */
    private var cameraForm = CameraForms.CommonStyle

    /**
     * 拍摄方式：0表示拍照；1表示录像
     */
    var shootStyle: Int = 0

    var isLittleStyle: Boolean = false

    protected var appPrefs: BriteVelPrefs? = null
    /**
     * Created in onActivityCreated, so it is null before then; every use goes through ?. and those
     * taps simply do nothing.
     */
    protected var mX30Control: X30Control? = null
    private var textureView: TextureVideoView? = null

    //picture
    private var splashView: SplashView? = null//拍照动效

    private var cameraGestureView: CameraGestureView? = null//正常模式 手势视图
    private var cameraTrackView: CameraTrackView? = null//目标跟随模式 手势视图
    private var cameraFocusView: CameraFocusView? = null//对焦 手势视图

    private var mFcIvCtrlCameraZoomcenter: ImageView? = null//变焦复位
    private var mFcIvCtrlCameraSwitch: ImageView? = null//拍照 录像 切换
    private var mFcIvCtrlShoot: ImageView? = null//摄像拍照
    private var mFcIvCtrlSetting: ImageView? = null//设置
    private var iv_ptz_one_key_center: ImageView? = null//相机回中
    private var iv_ptz_one_key_down: ImageView? = null//相机向下
    private var iv_ptz_follow_mode: ImageView? = null//相机跟随机头
    private var iv_ptz_target_follow: ImageView? = null//相机目标跟踪
    private var mFcTvRecordingTime: TextView? = null//录像时间
    private var mFcTvRamTotal: TextView? = null//空间总量
    private var mFcTvRamLeave: TextView? = null//剩余空间
    private var mFcLlRam: View? = null//空间信息区
    private var mViewControl: View? = null
    private var stopTV: TextView? = null

    private var mViewRTMP: View? = null
    /**
     * Built on the first showRTMPDialog call and reused afterwards, so its listener and delegate
     * are set only once.
     */
    private var mRTMPDialog: RTMPDialog? = null //rtmp推流/rtsp播放地址

    /**
     * Written from the cache in showRTMPDialog, by the dialog delegate, and by the live-URL event;
     * initConnect also sets rtspUrl from prefs.
     */
    private var rtMpUrl: String? = null
    private var rtspUrl: String? = null
    private var isLive = false

    enum class CameraForms {
        //手势操作模式 目标跟随
        CommonStyle, TrackStyle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onEventMainThread to receive events; paired with the unregister call in
        // onDestroy.
        EventBus.getDefault().register(this)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_x30_video, container, false)
    }

    override fun openControl() {
        mViewControl?.visibility = View.VISIBLE
        mViewRTMP?.visibility = View.VISIBLE


        // Returning true consumes the event, which keeps the following move and up events of the
        // same touch coming to gestureUtil.
        textureView?.setOnTouchListener { p0, p1 ->
            gestureUtil.receiveGesture(p1)
            return@setOnTouchListener true
        }

    }

    override fun closeControl() {
        mViewControl?.visibility = View.GONE
        mViewRTMP?.visibility = View.GONE
        // With the listener removed, no gesture reaches the controller while the panels are
        // hidden.
        textureView?.setOnTouchListener(null)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    /**
     * Binds every view once per view creation; the click handlers call mX30Control lazily, so they
     * are safe to set before the controller exists in onActivityCreated.
     */
    private fun initView(view: View) {
        textureView = view.findViewById<TextureVideoView>(R.id.video)

        mViewControl = view.findViewById<View>(R.id.view_control)
        stopTV = view.findViewById<TextView>(R.id.tv_stop)
        iv_ptz_one_key_center = view.findViewById<ImageView>(R.id.iv_ptz_one_key_center)
        iv_ptz_one_key_down = view.findViewById<ImageView>(R.id.iv_ptz_one_key_down)
        iv_ptz_follow_mode = view.findViewById<ImageView>(R.id.iv_ptz_follow_mode)
        iv_ptz_target_follow = view.findViewById<ImageView>(R.id.iv_ptz_target_follow)
        cameraGestureView = view.findViewById<CameraGestureView>(R.id.CameraGestureView)
        cameraTrackView = view.findViewById<CameraTrackView>(R.id.CameraTrackView)
        splashView = view.findViewById<SplashView>(R.id.SplashView)

        mFcIvCtrlCameraZoomcenter = view.findViewById<ImageView>(R.id.fc_iv_ctrl_camera_zoomcenter)
        mFcIvCtrlCameraZoomcenter?.setOnClickListener {
            mX30Control?.cameraZoomToOne()
        }

        mFcIvCtrlCameraSwitch = view.findViewById<ImageView>(R.id.fc_iv_ctrl_camera_switch)
        mFcIvCtrlCameraSwitch?.setOnClickListener {
            changeShootStyle()
        }

        mFcIvCtrlShoot = view.findViewById<ImageView>(R.id.fc_iv_ctrl_shoot)
        mFcIvCtrlShoot?.setOnClickListener(View.OnClickListener {
            // shootStyle 0 is photo mode; the mode index picks single, continuous or delayed
            // shots, and a null or other index does nothing. Each branch asks for storage info
            // 10000 ms later, and only the single shot plays the splash.
            if (shootStyle == 0) {//拍照
                val photoTakeParameters = GlobalSetting.GetInstance().photoTakeParameters
                when (photoTakeParameters.mode?.index) {
                    0 -> {
                        mX30Control?.cameraTakePhotoOnce()
                        splashView?.splash()
                        splashView?.postDelayed({ getCameraRamInfo() }, 10000)
                    }

                    1 -> {
                        mX30Control?.cameraTakePhotoContinuous(photoTakeParameters.snapshotCount)
                        splashView?.postDelayed({ getCameraRamInfo() }, 10000)
                    }

                    2 -> {
                        // A missing delay time falls back to 0.
                        mX30Control?.cameraTakePhotoDelay(GlobalSetting.GetInstance().photoTakeParameters.time?.time ?: 0)
                        splashView?.postDelayed({ getCameraRamInfo() }, 10000)
                    }
                }
            } else {
                goRecord()//开始录像
            }
        })


        mFcIvCtrlSetting = view.findViewById<ImageView>(R.id.fc_iv_ctrl_setting)
        mFcIvCtrlSetting?.setOnClickListener {
            // Any shootStyle other than 1 opens the settings in photo mode.
            val isPhoto: Boolean = if (shootStyle == 1) {
                false
            } else {
                true
            }
            // fragmentManager is null while the fragment is detached, and then no settings sheet
            // is shown.
            fragmentManager?.let {
                ParameterSettingFragment.newInstance(isPhoto)?.show(it, "")
            }

        }

        //相机回中
        iv_ptz_one_key_center?.setOnClickListener {
            mX30Control?.oneKeyCenter()
        }
        //相机向下
        iv_ptz_one_key_down?.setOnClickListener {
            mX30Control?.oneKeyDown()
        }
        //相机跟随机头
        iv_ptz_follow_mode?.setOnClickListener {
            mX30Control?.followNose()
        }

        //相机目标跟踪
        iv_ptz_target_follow?.setOnClickListener {
            // Enters target tracking; the only way back is stopTV, wired in changeCameraStyle.
            changeCameraStyle(CameraForms.TrackStyle)
        }


        mFcTvRecordingTime = view.findViewById<TextView>(R.id.fc_tv_recording_time)
        mFcTvRamLeave = view.findViewById<TextView>(R.id.fc_tv_ram_leave)
        mFcTvRamTotal = view.findViewById<TextView>(R.id.fc_tv_ram_total)
        mFcLlRam = view.findViewById<View>(R.id.fc_ll_ram)

        mViewRTMP = view.findViewById<View>(R.id.viewRTMP)
        mViewRTMP?.setOnClickListener {
            showRTMPDialog()
        }
    }


    /**
     * Each call reloads both URLs from CacheHelper before showing, so URLs set by the delegate or
     * the live-URL event are replaced by the cached values whenever the dialog opens.
     */
    fun showRTMPDialog() {
        if (mRTMPDialog == null) {

            mRTMPDialog = RTMPDialog(context!!)
            // The save choice is persisted on every dismiss; when it is off, empty paths are
            // stored, so the next showRTMPDialog reads empty URLs.
            mRTMPDialog?.setOnDismissListener {
                val isSavePath = mRTMPDialog!!.getIsSavePath()
                CacheHelper.saveLivePath(isSavePath)
                if (isSavePath) {
                    CacheHelper.saveRTMPPath(mRTMPDialog!!.getRTMPPath())
                    CacheHelper.saveRTSPPath(mRTMPDialog!!.getRTSPPath())
                } else {
                    CacheHelper.saveRTMPPath("")
                    CacheHelper.saveRTSPPath("")
                }
            }
            mRTMPDialog?.setDelegate(object : RTMPDialog.Delegate {
                // The URLs must be stored before initRend, because initRend passes rtMpUrl to the
                // pusher, and initRend must come before startPush, which uses the client it
                // creates.
                override fun open(rtmp: String?, rtsp: String?, live: Boolean) {
                    this@X30VideoFragment.rtMpUrl = rtmp
                    this@X30VideoFragment.rtspUrl = rtsp
                    this@X30VideoFragment.isLive = live
                    initRend()
                    startPush()
                }

                // Stops the push but keeps the client; the next open builds a new one in initRend.
                override fun close() {
                    stopPush()
                    this@X30VideoFragment.isLive = false
                }
            })
        }

        rtMpUrl = CacheHelper.getRtmpPath()
        rtspUrl = CacheHelper.getRtspPath()

        mRTMPDialog?.setLive(isLive)
        mRTMPDialog?.setPath(rtMpUrl, rtspUrl)
        mRTMPDialog?.show()
    }

    /**
     * appPrefs must be set before initConnect, which reads it, and the controller must exist
     * before init routes gestures to it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Requires the host application to be BriteVelApp, since the cast throws otherwise.
        appPrefs = (activity?.application as BriteVelApp).briteVelPrefs
        initConnect()

        mX30Control = X30Control()
        init()
    }

    /**
     * Points the player at the stored stream path, copies that path into rtspUrl, installs the
     * playback listener, picks the decoder and starts loading; an IOException is only printed.
     */
    private fun initConnect() {
        try {
            textureView?.setPath(appPrefs?.h16VideoPath)
            rtspUrl = appPrefs?.h16VideoPath

            LogUtils.test("h16VideoPath:${rtspUrl}")
            textureView?.videoListener = object : VideoListener {
                override fun onCompletion(mp: IMediaPlayer?) {}

                override fun onBufferingUpdate(mp: IMediaPlayer?, percent: Int) {}

                override fun onSeekComplete(mp: IMediaPlayer?) {}

                override fun onVideoSizeChanged(mp: IMediaPlayer?, width: Int, height: Int, sar_num: Int, sar_den: Int) {}

                override fun onPrepared(mp: IMediaPlayer?) {
                    // Playback starts as soon as the player reports it is prepared.
                    textureView?.start()
                }

                override fun onInfo(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
                    return false
                }

                override fun onError(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
                    // Only the pair what -10000 with extra 0 triggers a reload of the same path,
                    // and false is returned in every case.
                    if (what == -10000 && extra == 0) {
                        LogUtils.errorLog("path:${rtspUrl}")
                        textureView?.load()
                    }
                    return false
                }

            }
            textureView?.init(context)
            // 1 selects hardware decoding when the prefs enable it, otherwise 0; appPrefs!! throws
            // if prefs were never loaded.
            textureView?.setMediacodec((if ((appPrefs!!.enableHardware())) 1 else 0))
            textureView?.load()

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun init() {
        // Double-click, pinch zoom and moving act only in CommonStyle, while slide and release are
        // handled differently for each mode.
        gestureUtil.setGestureListener(object : GestureUtil.GestureListener {
            override fun onClick(point: GestureUtil.Point) {

            }

            override fun onTap(point: GestureUtil.Point?) {
            }

            override fun onDoubleClick(point: GestureUtil.Point) {
                if (cameraForm == CameraForms.CommonStyle) {
                    val screenWidth = DensityUtil.getScreenWidth(context)
                    val screenHeight = DensityUtil.getScreenHeight(context)

                    // The tap is measured from the screen centre, with y flipped so that up is
                    // positive, and scaled to ±10000 at the edges. For a 1080x1920 screen and a
                    // tap at (810, 480): x = 270 and y = 480, so xspeed = 270/1080*20000 = 5000
                    // and yspeed = 480/1920*20000 = 5000.
                    val x = (point.x - screenWidth / 2).toFloat()
                    val y = (-point.y + screenHeight / 2).toFloat()
                    var xspeed = x / screenWidth * 20000
                    val yspeed = y / screenHeight * 20000
                    Log.d("onDoubleClick---", "$xspeed----|$yspeed")
                    mX30Control?.fingerZoom(xspeed, yspeed)
                }
            }

            override fun onSlide(start: GestureUtil.Point, cur: GestureUtil.Point) {
                if (cameraForm == CameraForms.CommonStyle) {
                    cameraGestureView?.showDirection(start.x, start.y, cur.x, cur.y)
                } else if (cameraForm == CameraForms.TrackStyle) {
                    cameraTrackView?.showTrackChoose(start.x, start.y, cur.x, cur.y)
                }
            }

            override fun onRelease() {
                if (cameraForm == CameraForms.CommonStyle) {
                    cameraGestureView?.hideAll()
                } else if (cameraForm == CameraForms.TrackStyle) {
                    // Sends the selected rectangle's corners together with the screen size so the
                    // controller can relate the rectangle to the full screen.
                    cameraTrackView?.hideTrackChoose()
                    val screenWidth = DensityUtil.getScreenWidth(context)
                    val screenHeight = DensityUtil.getScreenHeight(context)
                    mX30Control?.startTrack(cameraTrackView?.getTrackViewLeftTop(), cameraTrackView?.getTrackViewBottomRight(), screenWidth, screenHeight)
                }
            }

            override fun scaleIn() {
                if (cameraForm == CameraForms.CommonStyle) {
                    cameraGestureView?.hideAll()
                    Log.d("CameraFragment", "scaleIn")
                    mX30Control?.cameraZoomIn()
                }
            }

            override fun scaleOut() {
                if (cameraForm == CameraForms.CommonStyle) {
                    Log.d("CameraFragment", "scaleOut")
                    cameraGestureView?.hideAll()
                    mX30Control?.cameraZoomOut()
                }
            }

            override fun scaleStop() {
                if (cameraForm == CameraForms.CommonStyle) {
                    Log.d("CameraFragment", "scaleStop")
                    cameraGestureView?.hideAll()
                    mX30Control?.cameraStopZoom()
                }
            }

            // Speeds are forwarded unchanged and only in CommonStyle; they are logged in both
            // modes.
            override fun goMoveing(xspeed: Int, yspeed: Int) {
                Log.d("CameraFragment-angle", "$xspeed----|$yspeed")
                if (cameraForm == CameraForms.CommonStyle) {
                    mX30Control?.control(xspeed, yspeed)
                }
            }
        })
    }

    /**
     * 切换拍照和录像
     */
    private fun changeShootStyle() {
        // The tags "recording" and "notStart" are shared with goRecord. Entering video mode keeps
        // the recording icon if a recording is running, and otherwise resets the tag so the next
        // shoot press starts a recording.
        if (shootStyle == 0) {//录像
            shootStyle = 1
            if ("recording" == mFcTvRecordingTime?.tag) {
                mFcIvCtrlShoot?.setImageResource(R.mipmap.fc_ctrl_recording)
            } else {
                mFcIvCtrlShoot?.setImageResource(R.mipmap.fc_ctrl_record)
                mFcTvRecordingTime?.setTag("notStart")
            }
        } else {
            shootStyle = 0
            mFcIvCtrlShoot?.setImageResource(R.mipmap.fc_ctrl_shoot)
        }
    }


    /**
     * All three gesture views are disabled first, then only those for the new mode are enabled.
     * stopTV's click handler is set again each time TrackStyle is entered; it returns to
     * CommonStyle and stops tracking.
     */
    private fun changeCameraStyle(cameraForm: CameraForms) {
        this.cameraForm = cameraForm

        cameraGestureView?.setEnAble(false)
        cameraTrackView?.setEnAble(false)
        cameraFocusView?.setEnAble(false)
        if (cameraForm == CameraForms.CommonStyle) {
            cameraGestureView?.setEnAble(true)
            cameraFocusView?.setEnAble(true)
            stopTV?.visibility = View.GONE
        } else if (cameraForm == CameraForms.TrackStyle) {
            cameraTrackView?.setEnAble(true)
            stopTV?.visibility = View.VISIBLE
            stopTV?.setOnClickListener {
                changeCameraStyle(CameraForms.CommonStyle)
                mX30Control?.stopTrack()
            }
        }
    }

    private fun goRecord() {
        // Any tag other than "notStart", including null, takes the stop branch.
        if ("notStart" == mFcTvRecordingTime?.tag) {//要开始录像
            mFcTvRecordingTime?.tag = "recording"
            mFcIvCtrlShoot?.setImageResource(R.mipmap.fc_ctrl_recording)
            mX30Control?.cameraStartTakeVideo()
        } else {//要停止录像
            mFcTvRecordingTime?.tag = "notStart"
            mFcTvRecordingTime?.text = "00:00:00"
            mFcIvCtrlShoot?.setImageResource(R.mipmap.fc_ctrl_record)
            mX30Control?.cameraStopTakeVideo()
            // Storage info is refreshed right after a recording stops.
            getCameraRamInfo()
        }
    }

    private fun getCameraRamInfo() {
        if (isDetached) {

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NotificationEvent?) {

        // A null event is ignored.
        if (event == null) {
            return
        }

        when (event.id) {
            "org.britevel.android.ACTION_LIVE_URL_UPDATE" -> {//rtmp rtsp
                context?.let {
                    val briteVelPrefs = (it.applicationContext as BriteVelApp).briteVelPrefs
                    val rtspRtmpUrl = briteVelPrefs?.rtspRtmpUrl
                    if (!TextUtils.isEmpty(rtspRtmpUrl)) {
                        // The stored value holds the rtsp URL before the "&" and the rtmp URL
                        // after it.
                        val split = rtspRtmpUrl!!.split("&")
                        this@X30VideoFragment.rtspUrl = split[0]
                        this@X30VideoFragment.rtMpUrl = split[1]
                    }
                }
            }
        }
    }

    //rtmp
    protected var mStreamRender: EasyPlayerClient? = null
    protected var mResultReceiver: ResultReceiver? = null

    protected var mPusher: Pusher? = null

    //rtmp
    protected fun initRend() {

        // Handler() uses the looper of the calling thread, so the receiver's results are delivered
        // on that thread.
        val handler = Handler()

        mResultReceiver = object : ResultReceiver(handler) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
                super.onReceiveResult(resultCode, resultData)
                // 4 is the result code the RTMP status callback below uses to carry "event-msg".
                if (resultCode == 4) {
                    val result = resultData.getString("event-msg")
                    LogUtils.test(result ?: "")
                }
            }
        }

        //激活EasyRTMP和EasyPlayer
        val accreditThread = EasyPlayerClient(context, "YOUR_EASYPLAYER_LICENSE_KEY", null, mResultReceiver)
        mStreamRender = accreditThread
        mPusher = EasyRTMP(0)
        // Maps each pusher status code to a message and sends it with code 4. An unlisted code
        // sends an empty bundle, which logs as an empty string. mResultReceiver is non-null here
        // because it is assigned just above.
        accreditThread.setRTMPInfo(mPusher, rtMpUrl, "YOUR_EASYRTMP_LICENSE_KEY") { code ->
            val bundle = Bundle()
            when (code) {
                -7 -> bundle.putString("event-msg", "EasyRTMP 断授权使用商不匹配")
                -6 -> bundle.putString("event-msg", "EasyRTMP 平台不匹配")
                -3 -> bundle.putString("event-msg", "EasyRTMP 进程名称长度不匹配")
                -1 -> bundle.putString("event-msg", "EasyRTMP 无效Key")
                0 -> bundle.putString("event-msg", "EasyRTMP 激活成功")
                1 -> bundle.putString("event-msg", "EasyRTMP 连接中")
                2 -> bundle.putString("event-msg", "EasyRTMP 连接成功")
                3 -> bundle.putString("event-msg", "EasyRTMP 连接失败")
                4 -> bundle.putString("event-msg", "EasyRTMP 连接异常中断")
                5 -> bundle.putString("event-msg", "EasyRTMP 推流中")
                6 -> bundle.putString("event-msg", "EasyRTMP 断开连接")
            }
            mResultReceiver!!.send(4, bundle)
        }
    }


    fun startPush() {
        try {
            // Reads from rtspUrl. rtMpUrl was bound to the pusher in initRend. Any exception is
            // printed and the live state is cleared.
            mStreamRender?.start(rtspUrl, 1, 1, 3, "", "", null)
        } catch (e: Exception) {
            e.printStackTrace()
            // Clearing both flags makes the dialog show the stream as not live after a failed
            // start.
            isLive = false
            mRTMPDialog?.setLive(false)
        }
    }

    /**
     * isLive is left unchanged here; the delegate's close clears it.
     */
    fun stopPush() {
        mStreamRender?.stop()
    }

    /**
     * Stops and releases the player, stops any push, closes the controller, and then unregisters
     * so that no event reaches the destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()

        textureView?.stop()
        textureView?.release()
        mStreamRender?.stop()
        mX30Control?.close()

        EventBus.getDefault().unregister(this)
    }
}
