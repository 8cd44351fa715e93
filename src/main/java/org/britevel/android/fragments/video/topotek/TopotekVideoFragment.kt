/*
 * Shows a gimbal camera's RTSP video stream and sends pan/tilt, zoom, photo and recording commands
 * to the camera through a TopotekControl connection. initView wires the buttons and the gesture
 * listener. initConnect starts the player and opens the control connection to the same host as the
 * stream. Until that runs, topotekControl stays null and every command is a safe call that does
 * nothing. openControlMenu and closeControlMenu show or hide the controls and route touches on the
 * video to gestureUtil, while mode and isRecording hold the capture state shared by the two
 * capture buttons.
 */
package org.britevel.android.fragments.video.topotek

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import com.galbedex.tower.basekit.utils.LogUtils
import com.galbedex.tower.basekit.utils.common.ToastShow

import java.io.IOException

import org.britevel.android.R
import org.britevel.android.fragments.video.EasyVideoFragment
import org.britevel.android.fragments.video.x30.control.GestureUtil
import org.britevel.android.view.video.CameraGestureView
import org.britevel.android.view.video.CameraTrackView
import org.britevel.android.view.video.TextureVideoView
import org.britevel.android.view.video.VideoListener

import tv.danmaku.ijk.media.player.IMediaPlayer

class TopotekVideoFragment : EasyVideoFragment() {

    private var cameraGestureView: CameraGestureView? = null

    private var viewControl: View? = null

    private var ivZoomAdd: ImageView? = null
    private var ivZoomReduce: ImageView? = null
    private var viewOneKeyCenter: View? = null
    private var ivSwitchMode: ImageView? = null; //切换照片、视频模式
    private var ivPhoto: ImageView? = null; //开始拍照、录像


    private var cameraTrackView: CameraTrackView? = null

    /**
     * Assigned only in initConnect, so taps or gestures made before then are dropped rather than
     * queued.
     */
    private var topotekControl: TopotekControl? = null

    private val PHOTO = 1
    private val VIDEO = 2
    /**
     * Picks what an ivPhoto click does: a single still in PHOTO, start or stop recording in VIDEO;
     * the fragment starts in PHOTO.
     */
    private var mode = PHOTO

    /**
     * Reflects only the commands this fragment sent, not a state reported back by the camera.
     */
    private var isRecording = false

    override fun initView(view: View) {
        mTextureVideoView = view.findViewById(org.britevel.android.R.id.video)
        cameraGestureView =view.findViewById(org.britevel.android.R.id.cameraGestureView)
        // Releasing the finger stops pan/tilt, goMoveing forwards speeds already worked out by
        // GestureUtil, and pinch gestures map to zoom commands, with scaleIn sending ZOOM.OUT and
        // scaleOut sending ZOOM.IN.
        gestureUtil.setGestureListener(object :GestureUtil.GestureListener{
            override fun onTap(point: GestureUtil.Point?) {
            }
            override fun onDoubleClick(point: GestureUtil.Point) {
            }
            override fun onRelease() {
                cameraGestureView?.hideAll()
                topotekControl?.PTZControl(TopotekControl.PTZ.STOP)
                LogUtils.test("STOP")
            }
            override fun onSlide(start: GestureUtil.Point, cur: GestureUtil.Point) {
                cameraGestureView?.showDirection(start.x,start.y,cur.x,cur.y)
                // Slide speeds are computed but not sent to the gimbal
                var x = if(cur.x-start.x>0){
                    (cur.x-start.x).times(512).div(1920)
                }else{
                    (start.x-cur.x).times(512).div(1920)
                }
                // Example: a 960 px horizontal drag gives 960*512/1920 = 256, clamped to 255; a
                // 600 px vertical drag gives 600*512/1200 = 256, also clamped to 255.
                if (x>255){
                    x = 255f
                }
                var y = if(cur.y-start.y>0){
                    (cur.y-start.y).times(512).div(1200)
                }else{
                    (start.y-cur.y).times(512).div(1200)
                }
                if (y>255){
                    y = 255f
                }
            }
            override fun onClick(point: GestureUtil.Point) {

            }
            // Speeds are passed through unchanged; clamping, if any, happens inside GestureUtil or
            // TopotekControl.
            override fun goMoveing(xspeed: Int, yspeed: Int) {
               topotekControl?.PTZControlSpeed(xspeed,yspeed)
            }
            override fun scaleIn() {
                cameraGestureView?.hideAll()
                topotekControl?.zoom(TopotekControl.ZOOM.OUT)
            }

            override fun scaleOut() {
                cameraGestureView?.hideAll()
                topotekControl?.zoom(TopotekControl.ZOOM.IN)
            }

            override fun scaleStop() {
                cameraGestureView?.hideAll()
                topotekControl?.zoom(TopotekControl.ZOOM.STOP)
            }

        })

        viewControl = view.findViewById(org.britevel.android.R.id.viewControl)
        ivZoomAdd = view.findViewById(org.britevel.android.R.id.ivZoomAdd)
        // Press-and-hold zoom: ACTION_DOWN starts zooming and ACTION_UP stops it, with the icon
        // turned blue while held. Returning true consumes ACTION_DOWN, which is what makes the
        // view receive the later ACTION_UP.
        ivZoomAdd?.setOnTouchListener { _, event ->
            when(event.action){
                MotionEvent.ACTION_DOWN->{
                    topotekControl?.zoom(TopotekControl.ZOOM.OUT)
                    ivZoomAdd?.setImageResource(R.mipmap.icon_zoom_add_blue)
                }
                MotionEvent.ACTION_UP->{
                    topotekControl?.zoom(TopotekControl.ZOOM.STOP)
                    topotekControl?.zoom(TopotekControl.ZOOM.STOP)
                    ivZoomAdd?.setImageResource(R.mipmap.icon_zoom_add_white)
                }
            }
            return@setOnTouchListener true
        }

        ivZoomReduce = view.findViewById(org.britevel.android.R.id.ivZoomReduce)
        // Mirrors ivZoomAdd with the opposite direction, ZOOM.IN, and its own blue and white
        // icons.
        ivZoomReduce?.setOnTouchListener { _, event ->
            when(event.action){
                MotionEvent.ACTION_DOWN->{
                    topotekControl?.zoom(TopotekControl.ZOOM.IN)
                    ivZoomReduce?.setImageResource(R.mipmap.icon_zoom_reduce_blue)
                }
                MotionEvent.ACTION_UP->{
                    topotekControl?.zoom(TopotekControl.ZOOM.STOP)
                    topotekControl?.zoom(TopotekControl.ZOOM.STOP)
                    ivZoomReduce?.setImageResource(R.mipmap.icon_zoom_reduce_white)
                }
            }
            return@setOnTouchListener true
        }

        viewOneKeyCenter = view.findViewById(org.britevel.android.R.id.viewOneKeyCenter)
        viewOneKeyCenter?.setOnClickListener{
            // Sends the gimbal's return-to-centre command on a single click.
            topotekControl?.PTZControl(TopotekControl.PTZ.BACK_MID)
        }
        cameraTrackView = view.findViewById(org.britevel.android.R.id.CameraTrackView)
        ivSwitchMode = view.findViewById(org.britevel.android.R.id.ivSwitchMode)
        // Toggles between photo and video. Leaving VIDEO always sends RecordVideo.STOP and clears
        // isRecording, even when no recording was running, so a recording never carries over into
        // photo mode.
        ivSwitchMode?.setOnClickListener{
            if (mode == PHOTO){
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
        ivPhoto = view.findViewById(org.britevel.android.R.id.ivPhoto)
        // No result of takePicture is read, so the success toast appears whether or not the camera
        // took the shot.
        ivPhoto?.setOnClickListener{
            if (mode == PHOTO){
                topotekControl?.takePicture()
                ToastShow.showMsg(getString(R.string.photo_success))
            }else{
                // Each click flips isRecording and sends the matching START or STOP command, then
                // swaps the icon and shows a toast.
                if (isRecording){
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

        mViewRTMP = view.findViewById(org.britevel.android.R.id.viewRTMP)
        // Opens the RTMP dialog from the base class.
        mViewRTMP?.setOnClickListener {
            showRTMPDialog()
        }
    }


    override fun initConnect(savedInstanceState: Bundle?) {
        try {
            mTextureVideoView?.setPath("rtsp://192.168.144.108:554/stream=0")
            // Hardware decoding in the preferences selects mediacodec mode 1, otherwise 0;
            // appPrefs must already be set, since the !! throws otherwise.
            mTextureVideoView?.setMediacodec(if (appPrefs!!.enableHardware()) 1 else 0)
            mTextureVideoView?.setVideoListener(object : VideoListener {
                override fun onBufferingUpdate(p0: IMediaPlayer?, p1: Int) {
                }

                override fun onCompletion(p0: IMediaPlayer?) {
                }

                override fun onError(p0: IMediaPlayer?, p1: Int, p2: Int): Boolean {
                    // Only the error pair (-10000, 0) triggers a reload of the stream; all other
                    // errors are left alone, and false is returned in every case.
                    if (p1 == -10000 && p2 == 0) {
                        mTextureVideoView?.load()
                    }
                    return false
                }

                override fun onInfo(p0: IMediaPlayer?, p1: Int, p2: Int): Boolean {
                    return false
                }

                override fun onPrepared(p0: IMediaPlayer?) {
                    // Playback begins only after the player reports prepared, so load leads to
                    // start through this callback.
                    mTextureVideoView?.start()
                }

                override fun onSeekComplete(p0: IMediaPlayer?) {}
                override fun onVideoSizeChanged(
                    p0: IMediaPlayer?, width: Int, height: Int, sarNump: Int,
                    sarDen: Int
                ) {
                }
            })
            // init must come before load, since load then prepares the stream set by setPath.
            mTextureVideoView?.init(context)
            mTextureVideoView?.load()
        } catch (e: IOException) {
            e.printStackTrace()

        }

        // A new TopotekControl is made on each call and connects to the camera's control port on
        // the same host as the video stream.
        topotekControl = TopotekControl()
        topotekControl?.createConnect("192.168.144.108",9003)

    }

    override fun openControlMenu() {
        viewControl?.visibility = View.VISIBLE
        mViewRTMP?.visibility = View.VISIBLE
        // Touches on the video reach gestureUtil only while the menu is open; returning true
        // consumes them.
        mTextureVideoView?.setOnTouchListener{ _, motionEvent ->
            gestureUtil.receiveGesture(motionEvent)
            true
        }
    }

    override fun closeControlMenu() {
        viewControl?.visibility = View.GONE
        mViewRTMP?.visibility = View.GONE
        // Clearing the listener stops gestures from sending any more pan, tilt or zoom commands.
        mTextureVideoView?.setOnTouchListener(null)
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_topotek_control
    }

    override fun stopVideo() {
        // The player is stopped first through the base class, then the camera control connection
        // is closed.
        super.stopVideo()
        topotekControl?.closeConnect()
    }

    /**
     * Created when the fragment is constructed, so it already exists when initView attaches the
     * listener.
     */
    var gestureUtil = GestureUtil()
}
