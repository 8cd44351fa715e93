/*
 * Plays the camera's video stream in the inherited texture view and turns gestures, buttons and
 * switches into camera commands on a separate control connection. initView wires the widgets and
 * gesture callbacks, but every camera command goes through topotekControl, which stays null until
 * initConnect creates it, so input before then is dropped by the safe calls. initConnect also
 * installs a delegate that parses incoming text frames into either a range reading or a thermal
 * point reading and posts them to the views on the UI thread. openControlMenu and closeControlMenu
 * show or hide the controls and attach or detach gesture input, and stopVideo closes the control
 * connection after the base class stops playback.
 */
package org.britevel.android.fragments.video.topotek

import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import com.galbedex.tower.basekit.utils.LogUtils
import com.galbedex.tower.basekit.utils.common.ToastShow

import java.io.IOException

import org.britevel.android.R
import org.britevel.android.fragments.video.EasyVideoFragment
import org.britevel.android.fragments.video.x30.control.GestureUtil
import org.britevel.android.view.TemperatureView
import org.britevel.android.view.video.CameraGestureView
import org.britevel.android.view.video.CameraTrackView
import org.britevel.android.view.video.TextureVideoView
import org.britevel.android.view.video.VideoListener

import tv.danmaku.ijk.media.player.IMediaPlayer

class TopotekThreeVideoFragment : EasyVideoFragment() {
    private var cameraGestureView: CameraGestureView? = null
    private var topotekControl: TopotekControl? = null
    private var mCustomShowTemperature: TemperatureView? = null
    private var viewControl: View? = null
    private var ivZoomAdd: ImageView? = null
    private var ivZoomReduce: ImageView? = null
    private var viewOneKeyCenter: View? = null
    private var viewOneKeyDown: View? = null
    private var viewColorSwitching: View? = null
    private var viewPictureInPicture: View? = null
    private var cameraTrackView: CameraTrackView? = null
    private var ivSwitchMode: ImageView? = null
    private var ivPhoto: ImageView? = null
    private var viewRanging: View? = null
    private var tvRanging: TextView? = null
    private var mTemperature: Switch? = null
    private var mRanging: Switch? = null
    /**
     * Values for mode; mode starts as PHOTO, so ivPhoto takes pictures until ivSwitchMode is
     * tapped.
     */
    private val PHOTO = 1
    private val VIDEO = 2
    private var mode = PHOTO
    /**
     * Tracked only locally: flipped on each ivPhoto tap in video mode and cleared when switching
     * back to photo, with no confirmation read back from the camera.
     */
    private var isRecording: Boolean = false
    override fun getContentViewId(): Int {
        return R.layout.fragment_topotek_three_control
    }

    override fun initView(view: View) {
        mTextureVideoView = view.findViewById(R.id.video)
        cameraGestureView = view.findViewById(R.id.cameraGestureView)

        // These callbacks fire only after openControlMenu routes the video view's touch events
        // into gestureUtil. Drags become continuous pan/tilt speeds, pinches become zoom commands,
        // and onRelease hides the overlay and stops pan/tilt motion.
        gestureUtil.setGestureListener(object : GestureUtil.GestureListener {
            override fun goMoveing(xspeed: Int, yspeed: Int) {
                Log.d("goMoveing", "$xspeed----|$yspeed")
                topotekControl?.PTZControlSpeed(xspeed, yspeed)
            }

            override fun onTap(point: GestureUtil.Point?) {
            }

            override fun onSlide(start: GestureUtil.Point, cur: GestureUtil.Point) {
                cameraGestureView?.showDirection(
                    start.x,
                    start.y,
                    cur.x,
                    cur.y
                )
            }

            override fun onClick(point: GestureUtil.Point) {
            }

            override fun onDoubleClick(point: GestureUtil.Point) {
            }

            override fun scaleOut() {
                cameraGestureView?.hideAll()
                topotekControl?.zoom(TopotekControl.ZOOM.IN)
            }

            override fun scaleIn() {
                cameraGestureView?.hideAll()
                topotekControl?.zoom(TopotekControl.ZOOM.OUT)
            }

            override fun scaleStop() {
                cameraGestureView?.hideAll()
                topotekControl?.zoom(TopotekControl.ZOOM.STOP)
            }

            override fun onRelease() {
                cameraGestureView?.hideAll()
                topotekControl?.PTZControl(TopotekControl.PTZ.STOP)
                LogUtils.test("STOP")
            }

        })

        viewControl = view.findViewById(R.id.viewControl)
        ivZoomAdd = view.findViewById(R.id.ivZoomAdd)
        ivZoomAdd?.setOnTouchListener { v, event ->
            when(event.getAction()) {
                MotionEvent.ACTION_DOWN -> {
                    topotekControl?.zoom(TopotekControl.ZOOM.OUT)
                    ivZoomAdd?.setImageResource(R.mipmap.icon_zoom_add_blue)
                }
                // ACTION_CANCEL is handled with ACTION_UP so the zoom still stops when the touch
                // stream is cancelled instead of ending normally.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    topotekControl?.zoom(TopotekControl.ZOOM.STOP)
                    topotekControl?.zoom(TopotekControl.ZOOM.STOP)
                    ivZoomAdd?.setImageResource(R.mipmap.icon_zoom_add_white)
                }
            }
            // Returning true consumes ACTION_DOWN, so this listener also receives the ACTION_UP
            // or ACTION_CANCEL that sends the zoom STOP.
            true
        }
        ivZoomReduce = view.findViewById(R.id.ivZoomReduce)
        ivZoomReduce?.setOnTouchListener { v, event ->
            when(event.getAction()) {
                MotionEvent.ACTION_DOWN -> {
                    topotekControl?.zoom(TopotekControl.ZOOM.IN)
                    ivZoomReduce?.setImageResource(R.mipmap.icon_zoom_reduce_blue)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    topotekControl?.zoom(TopotekControl.ZOOM.STOP)
                    topotekControl?.zoom(TopotekControl.ZOOM.STOP)
                    ivZoomReduce?.setImageResource(R.mipmap.icon_zoom_reduce_white)
                }
            }
            true
        }
        viewOneKeyCenter = view.findViewById(R.id.viewOneKeyCenter)
        viewOneKeyCenter?.setOnClickListener {
            topotekControl?.PTZControl(TopotekControl.PTZ.BACK_MID)
        }
        viewOneKeyDown = view.findViewById(R.id.viewOneKeyDown)
        viewOneKeyDown?.setOnClickListener {  }
        viewColorSwitching = view.findViewById(R.id.viewColorSwitching)
        viewColorSwitching?.setOnClickListener {
            // Cycles through 0 to 9 and sends the new value: starting from 0 the first tap sends
            // 1, and a tap at 9 gives 10 % 10 = 0.
            pseudoColor = ++pseudoColor % 10
            topotekControl?.pseudoColor(pseudoColor.toByte())
        }
        viewPictureInPicture = view.findViewById(R.id.viewPictureInPicture)
        viewPictureInPicture?.setOnClickListener {
            // Sends the current value before incrementing, so taps send 0, 1, 2, 3, 4 and then
            // wrap back to 0.
            topotekControl?.switchVideo(pictureMode)
            pictureMode++
            if (pictureMode > 4) {
                pictureMode = 0
            }
        }
        cameraTrackView = view.findViewById(R.id.CameraTrackView)

        ivSwitchMode = view.findViewById(R.id.ivSwitchMode)
        ivSwitchMode?.setOnClickListener {
            if (mode == PHOTO) {
                mode = VIDEO
                ivSwitchMode?.setImageResource(R.mipmap.change_photo)
                ivPhoto?.setImageResource(R.mipmap.fc_ctrl_record)
            } else {
                mode = PHOTO
                ivSwitchMode?.setImageResource(R.mipmap.change_video)
                ivPhoto?.setImageResource(R.mipmap.fc_ctrl_shoot)

                // Leaving video mode always sends a record STOP and clears the flag, even when no
                // recording was started.
                isRecording = false
                topotekControl?.recordVideo(TopotekControl.RecordVideo.STOP)
            }
        }

        ivPhoto = view.findViewById(R.id.ivPhoto)
        ivPhoto?.setOnClickListener {
            if (mode == PHOTO) {
                // The success toast is shown right after the command is sent, without waiting for
                // any reply from the camera.
                topotekControl?.takePicture()
                ToastShow.showMsg(getString(R.string.photo_success))
            } else {
                if (isRecording) {
                    isRecording = false
                    topotekControl?.recordVideo(TopotekControl.RecordVideo.STOP)
                    ivPhoto?.setImageResource(R.mipmap.fc_ctrl_record)
                    ToastShow.showMsg(getString(R.string.stop_recording))
                } else {
                    isRecording = true
                    topotekControl?.recordVideo(TopotekControl.RecordVideo.START)
                    ivPhoto?.setImageResource(R.mipmap.fc_ctrl_recording)
                    ToastShow.showMsg(getString(R.string.start_recording))
                }
            }
        }

        mViewRTMP = view.findViewById(R.id.viewRTMP)
        mViewRTMP?.setOnClickListener {
            showRTMPDialog()
        }

        mTemperature = view.findViewById(R.id.temperature)
        mTemperature?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                topotekControl?.readTemperature(TopotekControl.ReadTemperatureEnum.CONTINUITY)
                mCustomShowTemperature?.setStatus(true)
            } else {
                topotekControl?.readTemperature(TopotekControl.ReadTemperatureEnum.STOP)
                mCustomShowTemperature?.setStatus(false)
            }
        }

        mRanging = view.findViewById(R.id.ranging)
        mRanging?.setOnCheckedChangeListener { buttonView, isChecked ->
            showRanging = isChecked
            if (isChecked) {
                viewRanging?.setVisibility(View.VISIBLE)
                topotekControl?.sendData("test".toByteArray())
            } else {
                viewRanging?.setVisibility(View.GONE)
            }
        }
        // These views are found after the switch listeners that use them are set; that works
        // because the listeners run only on later user input, after initView has finished.
        tvRanging = view.findViewById(R.id.tvRanging)
        viewRanging = view.findViewById(R.id.viewRanging)
        mCustomShowTemperature = view.findViewById(R.id.custom_show_temperature)
    }

    /**
     * Time of the last thermal frame that was fully parsed and posted; used to throttle onReceive.
     */
    private var lastTime : Long = 0

    override fun initConnect(savedInstanceState: Bundle?) {
        try {
            // The path and codec must be set before init and load; onPrepared below then starts
            // playback automatically once the stream is ready.
            mTextureVideoView?.setPath("rtsp://192.168.144.108:554/stream=0")
            // Requires appPrefs to be non-null here; 1 selects hardware decoding when enabled in
            // the preferences, otherwise 0.
            val mCodec = if (appPrefs!!.enableHardware()) 1 else 0
            mTextureVideoView?.setMediacodec(mCodec)
            mTextureVideoView?.setVideoListener(object : VideoListener {
                override fun onPrepared(mp: IMediaPlayer?) {
                    mTextureVideoView?.start()
                }

                override fun onVideoSizeChanged(
                    mp: IMediaPlayer?,
                    width: Int,
                    height: Int,
                    sar_num: Int,
                    sar_den: Int
                ) {

                }

                override fun onError(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
                    // Only this exact what/extra pair triggers a reload of the stream; all other
                    // errors are left alone.
                    if (what == -10000 && extra == 0) {
                        mTextureVideoView?.load()
                    }
                    return false
                }

                override fun onBufferingUpdate(mp: IMediaPlayer?, percent: Int) {

                }

                override fun onCompletion(mp: IMediaPlayer?) {

                }

                override fun onSeekComplete(mp: IMediaPlayer?) {

                }

                override fun onInfo(mp: IMediaPlayer?, arg1: Int, arg2: Int): Boolean {

                    return false
                }
            })
            mTextureVideoView?.init(context)
            mTextureVideoView?.load()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Created outside the try, so the control connection is still opened even if video setup
        // throws an IOException.
        topotekControl = TopotekControl()
        topotekControl?.createConnect("192.168.144.108", 9003)
        topotekControl?.setDelegate(object : TopotekControl.Delegate {
            override fun onReceive(datas: ByteArray, size: Int) {
                // Frames are parsed as text at fixed character offsets; anything that does not
                // match a known marker is ignored.
                var receiveStr = String(datas)

                // Range frames are handled first and always return, so they never reach the
                // thermal parsing below.
                if (receiveStr.contains("LRF")) {
                    var ranging = 0
                    var rangingDot = 0
                    if (receiveStr.contains("ERR")) {
                        // runOnUiThread keeps view updates on the main thread whatever thread
                        // delivers the data; if the fragment is detached, activity is null and the
                        // update is dropped.
                        activity?.runOnUiThread {
                            tvRanging?.setText("ERR")
                        }
                    } else {
                        // Characters 10 to 14 must exist; they are read as a decimal whole number
                        // of meters, and a non-numeric value drops the frame.
                        if (receiveStr.length < 15) return
                        ranging = receiveStr.substring(10, 15).toIntOrNull(10) ?: return
                        // The decimal digit at index 17 is read only for frames longer than 19
                        // characters, otherwise it stays 0. For example "00123" with digit "4"
                        // gives "123.4m", and a shorter frame gives "123.0m".
                        if (receiveStr.length > 19) {
                            rangingDot = receiveStr.substring(17, 18).toIntOrNull(10) ?: return
                        }

                        activity?.runOnUiThread {
                            tvRanging?.setText("" + ranging + "." + rangingDot + "m")
                        }
                    }
                    return
                }
                // A thermal frame must contain both markers; anything else is discarded here.
                if (!receiveStr.contains("#tP")) return
                if (!receiveStr.contains("TMP")) return

                // At least 32 characters guarantees every substring read below, the last ending at
                // index 32, is in range.
                if (receiveStr.length < 32) return

                //节流处理,200ms 内只处理一次
                val time = System.currentTimeMillis()
                if ((time - lastTime) <= 200) {
                    return
                }

                //点中心温度
                val evaluateTemperature = receiveStr.substring(28, 32).toIntOrNull(16) ?: return

                //最高温度
                val maxTemperature = receiveStr.substring(15, 19).toIntOrNull(16) ?: return
                //X
                val x = receiveStr.substring(10, 13).toIntOrNull(16) ?: return
                // These raw hex substrings are kept only for the log line below.
                val xTemp = receiveStr.substring(10, 13)

                //Y
                val y = receiveStr.substring(13, 15).toIntOrNull(16) ?: return
                val yTemp = receiveStr.substring(13, 15)
                val maxTemperatureTmp = receiveStr.substring(15, 19)
                val midTemperatureTmp = receiveStr.substring(28, 32)

                LogUtils.test("onReceive:" + receiveStr + " ,x:" + xTemp + "," + x + " ,y:" + yTemp + "," + y +
                        " ,maxTemperature:" + maxTemperatureTmp + "," + maxTemperature
                        + " ,midTemperature:" + midTemperatureTmp + "," + evaluateTemperature)

                // Both temperatures arrive in tenths of a degree as hex: for example "00FA" parses
                // to 250 and is shown as "25.0°C".
                activity?.runOnUiThread {
                    mCustomShowTemperature?.updatePoint(
                        x,
                        y,
                        ((maxTemperature.toFloat() / 10)).toString() + "°C",
                        ((evaluateTemperature.toFloat() / 10)).toString() + "°C"
                    )
                }

                // Updated only after a frame has been fully parsed, so frames that fail to parse
                // do not start a new 200 ms window.
                lastTime = time
            }
        })
    }

    override fun openControlMenu() {
        viewControl?.setVisibility(View.VISIBLE)
        mViewRTMP?.setVisibility(View.VISIBLE)
        // Returning true consumes every touch on the video view, so all gesture input goes to
        // gestureUtil while the menu is open.
        mTextureVideoView?.setOnTouchListener { v, event ->
            gestureUtil.receiveGesture(event)
            true
        }

        // The ranging view is restored only if the ranging switch is on.
        if (showRanging) {
            viewRanging?.setVisibility(View.VISIBLE)
        }
    }

    override fun closeControlMenu() {
        viewControl?.setVisibility(View.GONE)
        mViewRTMP?.setVisibility(View.GONE)
        // Removing the listener stops gestures from reaching gestureUtil, so pan, tilt and zoom by
        // gesture work only while the menu is open.
        mTextureVideoView?.setOnTouchListener(null)

        if (showRanging) {
            viewRanging?.setVisibility(View.GONE)
        }
    }

    /**
     * Initialized when the fragment is constructed, so it is ready when initView registers the
     * gesture listener on it.
     */
    var gestureUtil = GestureUtil()
    private var pictureMode = 0
    private var pseudoColor = 0
    private var showRanging = false

    override fun stopVideo() {
        // The base class stops playback first; the control connection is then closed.
        super.stopVideo()
        topotekControl?.closeConnect()
    }
}
