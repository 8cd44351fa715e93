/*
 * Plays two video streams in one screen, one filling it and the other as a top-left thumbnail, and
 * drives a pan-tilt-zoom thermal camera through a TopotekControl link. initView wires buttons, a
 * temperature switch and touch gestures to TopotekControl commands. initConnect then starts both
 * players and opens the control link, whose delegate turns temperature replies into points on the
 * TemperatureView overlay. The video_mode field decides which frame is large and is read by both
 * reduceVideo and switchVideo. openControlMenu and closeControlMenu show or hide the controls,
 * attach or detach gestures and resize the thumbnail, while stopVideo closes the control link.
 */
package org.britevel.android.fragments.video.topotek

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Switch

import com.galbedex.tower.basekit.utils.LogUtils
import com.galbedex.tower.basekit.utils.common.ScreenUtils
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

class TopotekDoubleVideoFragment : EasyVideoFragment() {


    private var fl1: FrameLayout? = null
    private var fl2: FrameLayout? = null

    private var cameraGestureView: CameraGestureView? = null
    private var viewRoot: FrameLayout? =null
    private var viewControl: View? = null
    private var textureView2: TextureVideoView? = null

    private var ivZoomAdd: ImageView? = null
    private var ivZoomReduce: ImageView? = null
    private var viewOneKeyCenter: View? = null
    private var viewOneKeyDown: View? = null
    private var viewColorSwitching: View? = null
    private var viewPictureInPicture: View? = null
    private var cameraTrackView: CameraTrackView? = null

    private var ivSwitchMode: ImageView? = null
    private var ivPhoto: ImageView? = null
    /**
     * PHOTO and VIDEO are the two values of mode, which decides what ivPhoto does; isRecording
     * only matters while mode is VIDEO.
     */
    private val PHOTO = 1
    private val VIDEO = 2
    private var mode = PHOTO
    private var isRecording = false

    private var mTemperature : Switch? = null
    private var topotekControl: TopotekControl? = null
    private var mCustomShowTemperature: TemperatureView? = null
    override fun getContentViewId(): Int {
        return R.layout.fragment_topotek_double_control
    }

    /**
     * Turns raw touch events from the main video view into the callbacks below. It only gets
     * events while the control menu is open, because openControlMenu installs the touch listener
     * and closeControlMenu removes it.
     */
    var gestureUtil: GestureUtil = GestureUtil()

    override fun initView(view: View) {
        fl1 = view.findViewById(R.id.fl1)
        fl2 = view.findViewById(R.id.fl2)
        viewRoot = view.findViewById(R.id.view_root)

        mTextureVideoView = view.findViewById(R.id.video)
        textureView2 = view.findViewById(R.id.video2)

        cameraGestureView = view.findViewById(R.id.cameraGestureView)
        gestureUtil.setGestureListener(object : GestureUtil.GestureListener {
            override fun onClick(point: GestureUtil.Point) {}

            override fun onDoubleClick(point: GestureUtil.Point) {}

            override fun onTap(point: GestureUtil.Point?) {}

            // While a finger slides, the overlay draws an arrow from the start point to the
            // current point; camera motion itself is sent from goMoveing.
            override fun onSlide(start: GestureUtil.Point, cur: GestureUtil.Point) {
                cameraGestureView?.showDirection(start.x, start.y, cur.x, cur.y)
            }

            // Lifting the finger clears the overlay and sends a PTZ stop, so the camera does not
            // keep turning after the gesture ends.
            override fun onRelease() {
                cameraGestureView?.hideAll()
                topotekControl?.PTZControl(TopotekControl.PTZ.STOP)
                LogUtils.test("STOP")
            }

            // Each pinch callback first clears the direction overlay so no arrow stays on screen
            // while zooming, then sends its zoom command; scaleStop ends zooming.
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

            // Speeds from GestureUtil go to the camera unchanged.
            override fun goMoveing(xspeed: Int, yspeed: Int) {
                Log.d("goMoveing",xspeed.toString()+"----|"+yspeed)
                topotekControl?.PTZControlSpeed(xspeed, yspeed);
            }
        })


        viewControl = view.findViewById(R.id.viewControl)
        ivZoomAdd = view.findViewById(R.id.ivZoomAdd)
        // Press-and-hold zoom: ACTION_DOWN starts zooming and shows the blue icon, and release or
        // cancel sends STOP and restores the white icon. Returning true takes the whole gesture,
        // so the UP event also arrives here, and handling ACTION_CANCEL keeps zoom from running on
        // when the touch is taken away.
        ivZoomAdd?.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    topotekControl?.zoom(TopotekControl.ZOOM.OUT)
                    ivZoomAdd?.setImageResource(R.mipmap.icon_zoom_add_blue)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    topotekControl?.zoom(TopotekControl.ZOOM.STOP)
                    topotekControl?.zoom(TopotekControl.ZOOM.STOP)
                    ivZoomAdd?.setImageResource(R.mipmap.icon_zoom_add_white)
                }
            }
            true
        }
        ivZoomReduce = view.findViewById(R.id.ivZoomReduce)
        // Same press-and-hold pattern as the other zoom button, with the other zoom direction.
        ivZoomReduce?.setOnTouchListener { v, event ->
            when (event.action) {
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
        viewOneKeyCenter?.setOnClickListener{
            topotekControl?.PTZControl(TopotekControl.PTZ.BACK_MID)
        }
        viewOneKeyDown = view.findViewById(R.id.viewOneKeyDown)
        viewOneKeyDown?.setOnClickListener{
        }
        viewColorSwitching = view.findViewById(R.id.viewColorSwitching)
        viewColorSwitching?.setOnClickListener{
            // Cycles the palette index through 0 to 9 and sends it as a byte; from 9 the next
            // press gives (9 + 1) % 10 = 0.
            pseudoColor = (pseudoColor + 1) % 10
            topotekControl?.pseudoColor(pseudoColor.toByte())
        }
        viewPictureInPicture = view.findViewById(R.id.viewPictureInPicture)
        viewPictureInPicture?.setOnClickListener{
            // Swaps which stream fills the screen and which is the thumbnail.
            switchVideo()
        }

        cameraTrackView = view.findViewById(R.id.CameraTrackView)

        ivSwitchMode = view.findViewById(R.id.ivSwitchMode)
        // Toggles between photo and video mode and swaps both icons. Leaving video mode also
        // clears isRecording and sends a record stop, so a recording does not continue in photo
        // mode. ivPhoto is found a few lines below, which is in time because this runs only on a
        // click.
        ivSwitchMode?.setOnClickListener{
            if (mode == PHOTO) {
                mode = VIDEO
                ivSwitchMode?.setImageResource(R.mipmap.change_photo)
                ivPhoto?.setImageResource(R.mipmap.fc_ctrl_record)
            }else{
                mode = PHOTO
                ivSwitchMode?.setImageResource(R.mipmap.change_video)
                ivPhoto?.setImageResource(R.mipmap.fc_ctrl_shoot)
                isRecording = false
                topotekControl?.recordVideo(TopotekControl.RecordVideo.STOP)
            }
        }
        ivPhoto = view.findViewById(R.id.ivPhoto)
        // In photo mode each click takes one picture; in video mode clicks alternate START and
        // STOP, with isRecording holding the state. Toasts appear right after the command is sent,
        // without waiting for a reply.
        ivPhoto?.setOnClickListener{
            if (mode == PHOTO) {
                topotekControl?.takePicture()
                ToastShow.showMsg(getString(R.string.photo_success))
            }else{
                if (isRecording == true) {
                    isRecording = false
                    topotekControl?.recordVideo(TopotekControl.RecordVideo.STOP)
                    ivPhoto?.setImageResource(R.mipmap.fc_ctrl_record)
                    ToastShow.showMsg(getString(R.string.stop_recording))
                }else{
                    isRecording = true
                    topotekControl?.recordVideo(TopotekControl.RecordVideo.START)
                    ivPhoto?.setImageResource(R.mipmap.fc_ctrl_recording)
                    ToastShow.showMsg(getString(R.string.start_recording))
                }
            }
        }
        mViewRTMP = view.findViewById(R.id.viewRTMP)
        mViewRTMP?.setOnClickListener{
            showRTMPDialog()
        }

        mTemperature = view.findViewById(R.id.temperature)
        // Checked starts continuous temperature reading and turns the overlay on; unchecked stops
        // both. mCustomShowTemperature is found just below, which is in time because this runs
        // only when the switch changes.
        mTemperature?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                topotekControl?.readTemperature(TopotekControl.ReadTemperatureEnum.CONTINUITY)
                mCustomShowTemperature?.setStatus(true)
            }else{
                topotekControl?.readTemperature(TopotekControl.ReadTemperatureEnum.STOP)
                mCustomShowTemperature?.setStatus(false)
            }
        }
        mCustomShowTemperature = view.findViewById(R.id.custom_show_temperature)

        // Starts in the closed-menu layout: video_mode is 0, so fl1 fills the screen and fl2 is
        // the small 48 by 27 dp thumbnail.
        reduceVideo(false)

    }

    /**
     * 缩小视频
     */
    private fun reduceVideo(open: Boolean) {
        // Layout params are changed in place and then assigned back, since setting layoutParams is
        // what makes the view lay itself out again.
        val layoutParams = fl1?.layoutParams as FrameLayout.LayoutParams?
        val layoutParams2 = fl2?.layoutParams as FrameLayout.LayoutParams?
        when (video_mode) {
            // In mode 0 fl1 fills the parent and fl2 becomes a top-left
            // thumbnail. fl2 is brought to the front so it is drawn over fl1. Mode 1 swaps the
            // roles.
            0 -> {
                layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                fl1?.layoutParams = layoutParams
                // The thumbnail is 160 by 90 dp while the control menu is open and 48 by 27 dp
                // while closed; both keep a 16:9 shape.
                if(open){
                    layoutParams2?.width = ScreenUtils.dip2px(requireContext(),160f)
                    layoutParams2?.height = ScreenUtils.dip2px(requireContext(),90f)
                }else{
                    layoutParams2?.width = ScreenUtils.dip2px(requireContext(),48f)
                    layoutParams2?.height = ScreenUtils.dip2px(requireContext(),27f)
                }
                layoutParams2?.gravity = Gravity.TOP or Gravity.LEFT
                fl2?.layoutParams = layoutParams2
                viewRoot?.bringChildToFront(fl2)
                // The temperature text size follows the mode: 10 in mode 0 and 16 in mode 1.
                mCustomShowTemperature?.setTextSize(10);
            }
            1 -> {
                if(open){
                    layoutParams?.width = ScreenUtils.dip2px(requireContext(),160f)
                    layoutParams?.height = ScreenUtils.dip2px(requireContext(),90f)
                }else{
                    layoutParams?.width = ScreenUtils.dip2px(requireContext(),48f)
                    layoutParams?.height = ScreenUtils.dip2px(requireContext(),27f)
                }
                layoutParams?.gravity = Gravity.TOP or Gravity.LEFT
                fl1?.layoutParams = layoutParams
                layoutParams2?.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams2?.height = ViewGroup.LayoutParams.MATCH_PARENT
                fl2?.layoutParams = layoutParams2
                viewRoot?.bringChildToFront(fl1)
                mCustomShowTemperature?.setTextSize(16);
            }
        }
    }
    /**
     * 0 means fl1 is full-screen and 1 means fl2 is; only these two values are ever set.
     */
    private var video_mode = 0
    private var pseudoColor = 0  //热成像伪彩
    /**
     * Flips video_mode and applies the same layouts as reduceVideo(true), so the thumbnail here
     * always comes out at 160 by 90 dp.
     */
    private fun switchVideo() {
        val layoutParams = fl1?.layoutParams as FrameLayout.LayoutParams?
        val layoutParams2 = fl2?.layoutParams as FrameLayout.LayoutParams?
        video_mode = if(video_mode >= 1){
            0
        }else{
            video_mode + 1
        }
        when (video_mode) {
            0 -> {
                layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                fl1?.layoutParams = layoutParams
                layoutParams2?.width = ScreenUtils.dip2px(requireContext(),160f)
                layoutParams2?.height = ScreenUtils.dip2px(requireContext(),90f)
                layoutParams2?.gravity = Gravity.TOP or Gravity.LEFT
                fl2?.layoutParams = layoutParams2
                viewRoot?.bringChildToFront(fl2)
                mCustomShowTemperature?.setTextSize(10);
            }
            1 -> {
                layoutParams?.width = ScreenUtils.dip2px(requireContext(),160f)
                layoutParams?.height = ScreenUtils.dip2px(requireContext(),90f)
                layoutParams?.gravity = Gravity.TOP or Gravity.LEFT
                fl1?.layoutParams = layoutParams
                layoutParams2?.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams2?.height = ViewGroup.LayoutParams.MATCH_PARENT
                fl2?.layoutParams = layoutParams2
                viewRoot?.bringChildToFront(fl1)
                mCustomShowTemperature?.setTextSize(16);
            }
        }
    }
    /**
     * 设置视频界面的大小
     * @param width  宽
     * @param height 高
     */
    private fun setVideoViewSize(width: Int, height: Int) {
        val layoutParams = textureView2?.layoutParams as FrameLayout.LayoutParams?
        layoutParams?.width = width
        layoutParams?.height = height
        textureView2?.layoutParams = layoutParams
        viewRoot?.bringChildToFront(textureView2)
    }
    /**
     * 初始化视频
     */
    override fun initConnect(savedInstanceState: Bundle?) {
        // The setup order is path, decoder flag, listener, init, then load, so the listener is in
        // place before loading can report readiness or errors.
        try {
            mTextureVideoView?.path = "rtsp://192.168.144.108:8000/165506"
            // Passes 1 when the hardware-decoding preference is on, else 0; appPrefs must be set
            // by now or !! throws.
            val mediacodec = if (appPrefs!!.enableHardware()) 1 else 0
            mTextureVideoView?.setMediacodec(mediacodec)
            mTextureVideoView?.setVideoListener(object : VideoListener {
                override fun onCompletion(mediaPlayer: IMediaPlayer?) {
                }
                override fun onError(mediaPlayer: IMediaPlayer?, what: Int, extra: Int): Boolean {
                    // Only this one error pair makes the player reload the stream; every other
                    // error is left as is.
                    if(what == -10000 && extra == 0){
                        mTextureVideoView?.load()
                    }
                    return false
                }
                override fun onSeekComplete(mediaPlayer: IMediaPlayer?) {}
                override fun onPrepared(mediaPlayer: IMediaPlayer?) {
                    // Playback starts once the stream is prepared, so calling load is enough to
                    // begin showing video.
                    mTextureVideoView?.start()
                }
                override fun onBufferingUpdate(mediaPlayer: IMediaPlayer?, i: Int) {}
                override fun onVideoSizeChanged(mediaPlayer: IMediaPlayer?, width: Int, height: Int, p3: Int, p4: Int) {}
                override fun onInfo(mediaPlayer: IMediaPlayer?, p1: Int, p2: Int): Boolean {
                    return false
                }
            })
            mTextureVideoView?.init(context)
            mTextureVideoView?.load()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            // Second player, set up the same way, for the stream shown in textureView2.
            textureView2?.path = "rtsp://192.168.144.108:8000/375897"
            val mediacodec = if (appPrefs!!.enableHardware()) 1 else 0
            textureView2?.setMediacodec(mediacodec)
            textureView2?.setVideoListener(object : VideoListener {
                override fun onCompletion(mediaPlayer: IMediaPlayer?) {}
                override fun onError(mediaPlayer: IMediaPlayer?, what: Int, extra: Int): Boolean {
                    if(what == -10000 && extra == 0){
                        textureView2?.load()
                    }
                    return false
                }
                override fun onSeekComplete(mediaPlayer: IMediaPlayer?) {}
                override fun onPrepared(mediaPlayer: IMediaPlayer?) {
                    textureView2?.start()
                }
                override fun onBufferingUpdate(mediaPlayer: IMediaPlayer?, i: Int) {}
                override fun onVideoSizeChanged(mediaPlayer: IMediaPlayer?, width: Int, height: Int, p3: Int, p4: Int) {}
                override fun onInfo(mediaPlayer: IMediaPlayer?, p1: Int, p2: Int): Boolean {
                    return false
                }
            })
            textureView2?.init(context)
            textureView2?.load()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // The control link is created only here, so before initConnect every topotekControl?. call
        // in the listeners does nothing.
        topotekControl = TopotekControl()
        topotekControl?.createConnect("192.168.144.200",9002)
        topotekControl?.setDelegate(object : TopotekControl.Delegate {
            override fun onReceive(datas: ByteArray, size: Int) {
                // The whole buffer becomes text and size is not used; replies without the #tp
                // marker are dropped.
                var map = String(datas)
                if (!map.contains("#tp")){
                    return
                }

                //测温专用
                val currentTimeMillis = System.currentTimeMillis()
                // Temperature replies are hex text: characters 10–11 are x, 12–13 are y, 14–17 the
                // highest and 18–21 the middle temperature, in hundredths of a degree. The length
                // check keeps substring(18, 22) in range, and shorter replies are dropped. For
                // example "0A2B" at 14 gives 0x0A2B = 2603, shown as 26.03°C.
                if(map.contains("TMP")){
                    if (map.length < 22){
                        return
                    }
                    // At most one reading per 200 ms reaches the overlay; skipped replies do not
                    // move lastTime, so the first reply after the gap is shown.
                    if ((currentTimeMillis - lastTime) > 200){
                        var maxTemperature = map.substring(14, 18).toInt(16)
                        var midTemperature = map.substring(18, 22).toInt(16)
                        val x = map.substring(10, 12).toInt(16)
                        val y = map.substring(12, 14).toInt(16)
                        LogUtils.test("onReceive:${map} ,x:${map.substring(10, 12)},${x} ," +
                                "y:${map.substring(12, 14)},${y} ," +
                                "maxTemperature:${map.substring(14, 18)},${maxTemperature} ," +
                                "midTemperature:${map.substring(18, 22)},${midTemperature}")
                        // The overlay is changed on the UI thread through the activity; if the
                        // fragment has no activity, activity is null and the update is skipped.
                        activity?.runOnUiThread {kotlin.run {
                            mCustomShowTemperature?.updatePoint(x,y,"${maxTemperature.toFloat()/100}°C","${midTemperature.toFloat()/100}°C")
                        } }
                        lastTime = currentTimeMillis
                    }
                }
            }
        })

    }

    private var lastTime: Long = 0      //记录时间，每隔一段时间处理一下命令

    /**
     * Shows the controls and RTMP button, sends touches on the main video to gestureUtil and
     * enlarges the thumbnail. Returning true takes every touch event, so gestureUtil sees whole
     * sequences.
     */
    override fun openControlMenu() {
        viewControl?.visibility = View.VISIBLE
        mViewRTMP?.visibility = View.VISIBLE
        mTextureVideoView?.setOnTouchListener { p0, event->
            gestureUtil.receiveGesture(event)
            true
        }
        reduceVideo(true)
    }

    /**
     * Undoes openControlMenu: hides the controls, removes the touch listener so gestures no longer
     * move the camera, and shrinks the thumbnail.
     */
    override fun closeControlMenu() {
        viewControl?.visibility = View.GONE
        mViewRTMP?.visibility = View.GONE
        mTextureVideoView?.setOnTouchListener(null)
        reduceVideo(false)
    }

    /**
     * The base class stops playback first, then the camera control connection is closed.
     */
    override fun stopVideo() {
        super.stopVideo()
        topotekControl?.closeConnect()
    }
}
