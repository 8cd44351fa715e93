/*
 * Plays a video stream in a texture view and, on request, relays a stream to an RTMP server. The
 * playback path is read from the app preferences in initConnect once the activity exists. It is
 * refreshed by VideoChangeEvent messages, which the fragment receives from onCreate to onDestroy.
 * A click on the RTMP control opens a reusable dialog: its open callback builds the player client
 * and pusher in initRend and starts pushing, and its close callback stops it. Pusher status codes
 * become messages that are logged through a ResultReceiver, and isLive makes a path change restart
 * the push.
 */
package org.britevel.android.fragments.video

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galbedex.tower.basekit.utils.LogUtils
import com.galbedex.tower.basekit.utils.common.CacheHelper
import java.io.IOException
import org.britevel.android.BriteVelApp
import org.britevel.android.R
import org.britevel.android.dialogs.live.RTMPDialog
import org.britevel.android.enums.H16VideoTypeEnum
import org.britevel.android.model.VideoChangeEvent
import org.britevel.android.utils.prefs.BriteVelPrefs
import org.britevel.android.view.video.TextureVideoView
import org.britevel.android.view.video.VideoListener
import org.easydarwin.easyrtmp.push.EasyRTMP
import org.easydarwin.easyrtmp.push.Pusher
import org.easydarwin.video.EasyPlayerClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.danmaku.ijk.media.player.IMediaPlayer

class CommonVideoFragment : BaseVideoFragment() {

    /**
     * Player view; it is nulled in onDestroyView, so later calls through ?. do nothing.
     */
    private var textureView: TextureVideoView? = null
    /**
     * RTMP target handed to setRTMPInfo in initRend; it is reloaded from the cache each time the
     * dialog is shown.
     */
    private var rtMpUrl: String? = null
    /**
     * Source passed to start in startPush; it is set from the dialog and replaced by the playback
     * path on each VideoChangeEvent.
     */
    private var rtspUrl: String? = null
    private lateinit var appPrefs: BriteVelPrefs
    protected var mStreamRender: EasyPlayerClient? = null
    protected var mResultReceiver: ResultReceiver? = null
    protected var mPusher: Pusher? = null
    /**
     * True while a push is wanted. It is set by the dialog, cleared on close or when start throws,
     * and read on path changes to decide on a restart.
     */
    private var isLive = false
    private var mRTMPDialog: RTMPDialog? = null
    /**
     * True only between onViewCreated and onDestroyView, so events that arrive without a view are
     * ignored.
     */
    private var initView = false
    private var mViewRTMP: View? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_common_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView = true
        initView(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        initView = false
        // Playback is stopped before the player is released. The references are then dropped, so
        // openControl, closeControl and the player callbacks do nothing until a new view exists.
        textureView?.stop()
        textureView?.release()
        textureView = null
        mViewRTMP = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // appPrefs must be set before initConnect, which reads enableHardware from it; reading the
        // lateinit field earlier throws.
        appPrefs = (activity?.application as BriteVelApp).briteVelPrefs
        initConnect()

    }

    private fun initView(view: View) {
        textureView = view.findViewById(R.id.video)
        mViewRTMP = view.findViewById(R.id.viewRTMP)
        mViewRTMP?.setOnClickListener { showRTMPDialog() }

    }

    fun showRTMPDialog() {
        // The dialog and its listeners are built once and reused on later clicks.
        if (mRTMPDialog == null) {
            mRTMPDialog = RTMPDialog(requireContext())
            mRTMPDialog?.setOnDismissListener { dialog ->
                val isSavePath = mRTMPDialog!!.getIsSavePath()
                CacheHelper.saveLivePath(isSavePath)
                if(isSavePath){
                    CacheHelper.saveRTMPPath(mRTMPDialog!!.getRTMPPath())
                    CacheHelper.saveRTSPPath(mRTMPDialog!!.getRTSPPath())
                }else{
                    CacheHelper.saveRTMPPath("")
                    CacheHelper.saveRTSPPath("")
                }
            }
            mRTMPDialog!!.setDelegate(object : RTMPDialog.Delegate {
                override fun open(rtmp: String?, rtsp: String?, live: Boolean) {
                    isLive = live
                    rtMpUrl = rtmp
                    rtspUrl = rtsp
                    // initRend must run first so that startPush has a client to start.
                    initRend()
                    startPush()
                }

                override fun close() {
                    stopPush()
                    isLive = false
                }
            })
        }
        // The cached paths replace the fields on every show, so the dialog opens with what was
        // last saved.
        rtMpUrl = CacheHelper.getRtmpPath()
        rtspUrl = CacheHelper.getRtspPath()
        mRTMPDialog?.setLive(isLive)
        mRTMPDialog?.setPath(rtMpUrl,rtspUrl)
        mRTMPDialog?.show()
    }


    private fun initConnect() {
        try {
            var videoPath = ""

            BriteVelPrefs.getInstance(activity?.applicationContext)?.run {
                // CUSTOM selects h16OtherVideoPath and any other type selects h16VideoPath; if the
                // preferences instance is null, the path stays empty.
                videoPath = if (selectVideoType == H16VideoTypeEnum.CUSTOM) {
                    h16OtherVideoPath
                } else {
                    h16VideoPath
                }
            }
            textureView?.setPath(videoPath)
            textureView?.setVideoListener(object : VideoListener {
                override fun onBufferingUpdate(iMediaPlayer: IMediaPlayer?, i: Int) {}

                override fun onCompletion(iMediaPlayer: IMediaPlayer?) {

                }

                override fun onPrepared(iMediaPlayer: IMediaPlayer?) {
                    // Playback begins only once the player reports it is prepared, so a load
                    // followed by this callback is what starts the video.
                    textureView?.start()
                }

                override fun onSeekComplete(iMediaPlayer: IMediaPlayer?) {}

                override fun onVideoSizeChanged(iMediaPlayer: IMediaPlayer?, width: Int, height: Int, i2: Int, i3: Int) {
                }

                override fun onError(iMediaPlayer: IMediaPlayer?, i: Int, i1: Int): Boolean {
                    // Error -10000 with extra 0 logs the push source and reloads the same path;
                    // any other error only returns false.
                    if (i == -10000 && i1 == 0) {
                        LogUtils.errorLog("path:${rtspUrl}")
                        textureView?.load()
                    }
                    return false
                }

                override fun onInfo(iMediaPlayer: IMediaPlayer?, i: Int, i1: Int): Boolean {
                    return false
                }
            })
            // The path and listener are set before init and load so that the first load uses them;
            // hardware decoding is passed as 1 when enabled, otherwise 0.
            textureView?.init(context)
            textureView?.setMediacodec(if (appPrefs.enableHardware()) 1 else 0)
            textureView?.load()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    protected fun initRend() {
        // Each call replaces the receiver, client and pusher. The Handler delivers results on the
        // looper of the thread that calls initRend.
        mResultReceiver = object : ResultReceiver(Handler()) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                super.onReceiveResult(resultCode, resultData)
                // Only code 4 is handled, which is the code the pusher callback below always
                // sends.
                if (resultCode == 4) {
                    val msg = resultData!!.getString("event-msg")

                    LogUtils.test(msg ?: "")

                }
            }
        }

        mStreamRender = EasyPlayerClient(context,
            "6D75724D7A4A36526D34304165584A666F493243754F5A76636D63755A57467A65575268636E64706269356C59584E356347786865575679567778576F507534346B566863336C4559584A33615735555A57467453584E55614756435A584E30497A49774D546B355A57467A65513D3D"
            , null, mResultReceiver)

        mPusher = EasyRTMP(0)
        // The pusher status code is mapped to a message and sent to mResultReceiver. A code
        // outside the listed ones sends an empty bundle, which is logged as an empty string.
        mStreamRender!!.setRTMPInfo(mPusher, rtMpUrl, "79736C36655A36526D34304165584A666F493243754F6876636D63755A57467A65575268636E64706269356C59584E35636E52746346634D56714437754F4A4659584E355247467964326C755647566862556C7A5647686C516D567A64434D794D4445354F57566863336B3D") { json ->
            val clientResult = json
            val bundle = Bundle()
            // Map the pusher init result code to a readable message
            when (clientResult) {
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
            // Does nothing until initRend has created mStreamRender; a start failure is printed
            // and ends the live state.
            mStreamRender?.start(rtspUrl, 1, 1, 3, "", "", null)
        } catch (e: Exception) {
            e.printStackTrace()
            isLive = false
        }
    }

    fun stopPush() {
        mStreamRender?.stop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: VideoChangeEvent) {
        if (initView) {
            var videoPath = ""
            BriteVelPrefs.getInstance(activity?.applicationContext)?.run {
                videoPath = if (selectVideoType == H16VideoTypeEnum.CUSTOM) {
                    h16OtherVideoPath
                } else {
                    h16VideoPath
                }
            }
            // The stream is stopped before rtspUrl changes and, while live, restarted with the new
            // path.
            stopPush()
            rtspUrl = videoPath
            if (isLive) {
                startPush()
            }

            //Play path
            textureView?.setPath(videoPath)
            // A load failure is printed and does not end the handler.
            try {
                textureView?.load()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun openControl() {
        // Before a view exists or after it is destroyed, mViewRTMP is null and these calls do
        // nothing.
        mViewRTMP?.visibility = View.VISIBLE
    }

    override fun closeControl() {
        mViewRTMP?.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering pairs with the register in onCreate; any running push is then stopped.
        EventBus.getDefault().unregister(this)
        stopPush()
    }
}
