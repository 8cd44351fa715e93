/*
 * Shows a live RTSP stream in a texture view and turns on-screen buttons into camera commands sent
 * through an AsiaControl over a local socket. initView binds each control, and initConnect
 * configures and loads the player before opening the control socket. mAsiaControl is built only
 * when that socket reports a connection, so every command call is null-safe and taps made before
 * then do nothing. Photo/video mode, recording, tracking and the picture-in-picture index live in
 * fields that only the click handlers change. stopVideo closes the socket after the base class
 * stops playback.
 */
package org.britevel.android.fragments.video.asia

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.galbedex.fpvlibrary.socket.SocketConnection
import com.galbedex.tower.basekit.utils.common.ScreenUtils
import com.galbedex.tower.basekit.utils.common.ToastShow

import java.io.IOException
import java.net.InetAddress

import org.britevel.android.R
import org.britevel.android.connect.SocketConnect
import org.britevel.android.fragments.video.EasyVideoFragment
import org.britevel.android.view.video.TextureVideoView
import org.britevel.android.view.video.VideoListener

import tv.danmaku.ijk.media.player.IMediaPlayer

class AsiaVideoFragment : EasyVideoFragment() {

    private var ivZoomReduce: ImageView? = null
    private var ivZoomAdd: ImageView? = null
    private var viewOneKeyCenter: View? = null
    private var viewOneKeyDown: View? = null
    private var viewColorSwitching: View? = null
    private var viewPictureInPicture: View? = null
    private var viewTrack: View? = null
    private var viewControl: View? = null
    private var tvStop: TextView? = null
    private var mAsiaControl: AsiaControl? = null
    private var trackView: TrackView? = null
    /**
     * Screen size in pixels, captured in initView and used by track to rescale touch points.
     */
    private var width: Int? = null
    private var height: Int? = null
    /**
     * Gates track(): touches on trackView are forwarded only after viewTrack switches tracking on
     * and before tvStop switches it off.
     */
    private var isTrack = false

    private var ivSwitchMode: ImageView? = null
    private var ivPhoto: ImageView? = null
    /**
     * Meaningful only in VIDEO mode; ivPhoto flips it, and switching back to PHOTO forces it to
     * false.
     */
    private var isRecording = false
    private val PHOTO = 1
    private val VIDEO = 2
    private var mode = PHOTO // 1为拍照  2为录像

    override fun getContentViewId(): Int = R.layout.fragment_asia_video

    override fun initView(view: View) {
        width = ScreenUtils.getScreenWidth(requireContext())
        height = ScreenUtils.getScreenHeight(requireContext())
        mTextureVideoView = view.findViewById(R.id.video)
        viewControl = view.findViewById(R.id.viewControl)
        ivZoomAdd = view.findViewById(R.id.ivZoomAdd)
        // Press-and-hold zoom: ACTION_DOWN starts zooming and shows the blue icon, and ACTION_UP
        // sends zoomStop and restores the white icon. Returning true consumes the gesture, so the
        // view keeps receiving events up to ACTION_UP.
        ivZoomAdd?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                mAsiaControl?.zoomAdd()
                ivZoomAdd?.setImageResource(R.mipmap.icon_zoom_add_blue)
            } else if (event.action == MotionEvent.ACTION_UP) {
                mAsiaControl?.zoomStop()
                ivZoomAdd?.setImageResource(R.mipmap.icon_zoom_add_white)
            }
            true
        }
        ivZoomReduce = view.findViewById(R.id.ivZoomReduce)
        // Same hold-to-zoom pattern as ivZoomAdd, in the reducing direction.
        ivZoomReduce?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                mAsiaControl?.zoomReduce()
                ivZoomReduce?.setImageResource(R.mipmap.icon_zoom_reduce_blue)
            } else if (event.action == MotionEvent.ACTION_UP) {
                mAsiaControl?.zoomStop()
                ivZoomReduce?.setImageResource(R.mipmap.icon_zoom_reduce_white)
            }
            true
        }

        viewOneKeyCenter = view.findViewById(R.id.viewOneKeyCenter)
        viewOneKeyCenter?.setOnClickListener { mAsiaControl?.oneKeyCenter() }
        viewOneKeyDown = view.findViewById(R.id.viewOneKeyDown)
        viewOneKeyDown?.setOnClickListener { mAsiaControl?.oneKeyDown() }

        viewColorSwitching = view.findViewById(R.id.viewColorSwitching)
        viewColorSwitching?.setOnClickListener { mAsiaControl?.pseudoColor() }

        viewPictureInPicture = view.findViewById(R.id.viewPictureInPicture)
        viewPictureInPicture?.setOnClickListener {
            // Cycles 1→2→3→4→1: from 4 the increment gives 5, which wraps to 1, and the new index
            // is then sent with pip.
            pictureMode += 1
            if (pictureMode > 4) {
                pictureMode = 1
            }
            mAsiaControl?.pip(pictureMode)
        }

        tvStop = view.findViewById(R.id.tv_stop)
        tvStop?.setOnClickListener {
            isTrack = false
            tvStop?.visibility = View.GONE
            trackView?.visibility = View.GONE
            mAsiaControl?.stopTrack()
        }
        viewTrack = view.findViewById(R.id.viewTrack)
        viewTrack?.setOnClickListener {
            isTrack = true
            tvStop?.visibility = View.VISIBLE
            trackView?.visibility = View.VISIBLE
            mAsiaControl?.stopTrack()
        }

        trackView = view.findViewById(R.id.trackView)
        // Each point reported by trackView goes through track, which drops it unless isTrack is
        // set, but the toast is shown either way.
        trackView?.setDelegate { pointX, pointY ->
            track(pointX, pointY)
            ToastShow.showMsg(getString(R.string.start_track))
        }

        ivSwitchMode = view.findViewById(R.id.ivSwitchMode)
        ivSwitchMode?.setOnClickListener {
            // Switching to VIDEO only changes icons. Switching back to PHOTO also ends recording
            // and sends recording(false) even if nothing was being recorded.
            if (mode == PHOTO) {
                mode = VIDEO
                ivSwitchMode?.setImageResource(R.mipmap.change_photo)
                ivPhoto?.setImageResource(R.mipmap.fc_ctrl_record)
            } else {
                mode = PHOTO
                ivSwitchMode?.setImageResource(R.mipmap.change_video)
                ivPhoto?.setImageResource(R.mipmap.fc_ctrl_shoot)
                isRecording = false
                mAsiaControl?.recording(false)
            }
        }
        ivPhoto = view.findViewById(R.id.ivPhoto)
        ivPhoto?.setOnClickListener {
            if (mode == PHOTO) {
                mAsiaControl?.photograph()
                ToastShow.showMsg(getString(R.string.photo_success))
            } else {
                // Toggles isRecording first and then sends the new state, so the first tap starts
                // recording and the second tap stops it.
                if (isRecording) {
                    isRecording = false
                    ivPhoto?.setImageResource(R.mipmap.fc_ctrl_record)
                    ToastShow.showMsg(getString(R.string.stop_recording))
                } else {
                    isRecording = true
                    ivPhoto?.setImageResource(R.mipmap.fc_ctrl_recording)
                    ToastShow.showMsg(getString(R.string.start_recording))
                }
                mAsiaControl?.recording(isRecording)
            }
        }

        mViewRTMP = view.findViewById(R.id.viewRTMP)
        mViewRTMP?.setOnClickListener { showRTMPDialog() }
    }

    private var pictureMode = 1 // 画中画模式，1~4 循环

    private fun track(x: Float, y: Float) {
        if (!isTrack) {
            return
        }
        // Maps a screen point onto a 1920x1080 frame, scaling each axis separately. For example,
        // on a 2400x1080 screen xScale is 0.8, so x=1200 becomes 960, while y passes through
        // unchanged. toInt truncates the results.
        val xScale = 1920f / (width ?: 1920)
        val yScale = 1080f / (height ?: 1200)
        val x1: Float = x * xScale
        val y1: Float = y * yScale
        mAsiaControl?.track(x1.toInt(), y1.toInt())
    }

    private var controlSocket: SocketConnect? = null

    override fun initConnect(savedInstanceState: Bundle?) {
        try {
            // The hardware decoding preference is passed as 1 or 0, and appPrefs must already be
            // set when this runs.
            val mediacode = if (appPrefs!!.enableHardware()) 1 else 0
            mTextureVideoView?.setMediacodec(mediacode)
            mTextureVideoView?.path = "rtsp://192.168.144.119:554/stream0"
            mTextureVideoView?.setVideoListener(
                object : VideoListener {
                    override fun onPrepared(mp: IMediaPlayer?) {
                        // Playback starts as soon as the player is prepared, so calling load() is
                        // enough to begin streaming.
                        mTextureVideoView?.start()
                    }

                    override fun onCompletion(mp: IMediaPlayer?) {
                    }

                    override fun onBufferingUpdate(mp: IMediaPlayer?, percent: Int) {
                    }

                    override fun onSeekComplete(mp: IMediaPlayer?) {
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
                        // Only this one what/extra pair makes the stream reload; any other error
                        // is left as it is.
                        if (what == -10000 && extra == 0) {
                            mTextureVideoView?.load()
                        }
                        return false
                    }

                    override fun onInfo(mp: IMediaPlayer?, info: Int, extra: Int): Boolean {
                        return false
                    }
                }
            )
            // init must come before load. An IOException from either call is only printed, and the
            // control socket is still opened below.
            mTextureVideoView?.init(context)
            mTextureVideoView?.load()
        } catch (e: IOException) {
            e.printStackTrace()
        }


        initSocket()
    }

    private fun initSocket() {
        //控制连接
        val address: InetAddress = InetAddress.getByName("127.0.0.1")
        controlSocket = SocketConnect(13551, address, 13552)
        controlSocket?.setDelegate(object : SocketConnection.Delegate {
            override fun connect() {
                // The command wrapper exists only once the socket reports a connection; until then
                // every mAsiaControl call in the handlers is skipped.
                mAsiaControl = AsiaControl(controlSocket)
            }

            // Incoming data is ignored, so the socket is used only to send commands.
            override fun received(data: ByteArray, length: Int) {
            }
        })
        controlSocket?.open()
    }

    override fun openControlMenu() {
        viewControl?.visibility = View.VISIBLE
        mViewRTMP?.visibility = View.VISIBLE
    }

    override fun closeControlMenu() {
        viewControl?.visibility = View.GONE
        mViewRTMP?.visibility = View.GONE
        // Closing the menu also removes any touch listener set on the video view.
        mTextureVideoView?.setOnTouchListener(null)
    }

    override fun stopVideo() {
        super.stopVideo()
        // The socket is closed after super.stopVideo, so the base class's stop sequence runs
        // first.
        controlSocket?.close()
    }
}
