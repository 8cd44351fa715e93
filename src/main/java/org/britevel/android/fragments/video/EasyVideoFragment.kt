/*
 * Plays an RTSP stream through an EasyPlayerClient and relays it to an RTMP address through an
 * EasyRTMP pusher, with the layout, view setup, connection setup and control menu left to
 * subclasses. onViewCreated calls initView, loads the preferences, then calls initConnect. The
 * RTMP dialog collects both addresses; its open callback stores them, builds the player and pusher
 * in initRend, then starts playback in startPush, while its close callback stops the player.
 * Pusher status codes become text messages that a ResultReceiver logs, and onDestroyView stops the
 * texture view and the player.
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

import org.britevel.android.dialogs.live.RTMPDialog
import org.britevel.android.utils.prefs.BriteVelPrefs
import org.britevel.android.view.video.TextureVideoView
import org.easydarwin.easyrtmp.push.EasyRTMP
import org.easydarwin.easyrtmp.push.Pusher
import org.easydarwin.video.EasyPlayerClient

abstract class EasyVideoFragment : BaseVideoFragment() {

    /**
     * 流渲染
     */
    protected var mStreamRender: EasyPlayerClient? = null
    private var mPusher: Pusher? = null
    /**
     * RTMP target handed to setRTMPInfo; it is overwritten from CacheHelper each time the dialog
     * is shown and again by the dialog's open callback.
     */
    protected var rtMpUrl: String? = null
    protected var rtspUrl: String? = null

    /**
     * Set by the dialog's open callback and reset to false by close; passed back into the dialog
     * so the dialog can show the current state.
     */
    protected var isLive = false
    private var mRTMPDialog: RTMPDialog? = null
    private var mResultReceiver: ResultReceiver? = null
    protected var mTextureVideoView: TextureVideoView? = null
    protected var mViewRTMP: View? = null
    protected var appPrefs: BriteVelPrefs? = null

    abstract fun getContentViewId(): Int

    abstract fun initView(view: View)

    abstract fun initConnect(savedInstanceState: Bundle?)

    abstract fun openControlMenu()

    abstract fun closeControlMenu()

    override fun openControl() = openControlMenu()

    override fun closeControl() = closeControlMenu()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getContentViewId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        // Loaded between initView and initConnect, so initConnect can read appPrefs but initView
        // still sees null.
        appPrefs = BriteVelPrefs.getInstance(requireContext())
        initConnect(savedInstanceState)
    }

    override fun onDestroyView() {
        // Runs before super so the player and the texture view are stopped while the view still
        // exists.
        stopVideo()
        super.onDestroyView()
    }

    /**
     * Stops the stream and the relay; subclasses close their control link after this.
     */
    open fun stopVideo() {
        mTextureVideoView?.stop()
        mTextureVideoView?.release()
        stopPush()
    }

    /**
     * 初始化EasyRTMP
     */
    protected open fun initRend() {
        // The no-argument Handler delivers results on the looper of the thread that calls
        // initRend.
        mResultReceiver = object : ResultReceiver(Handler()) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
                super.onReceiveResult(resultCode, resultData)
                when (resultCode) {
                    // Only code 4 is handled, which is the code the push callback sends with, so
                    // any other result code is ignored.
                    4 -> {
                        val msg = resultData.getString("event-msg")
                        // A bundle without a message, such as one from an unmapped status code, is
                        // logged as empty text.
                        LogUtils.test(msg ?: "")
                    }
                }
            }
        }
        mStreamRender = EasyPlayerClient(context, "6D75724D7A4A36526D34304165584A666F493243754F5A76636D63755A57467A65575268636E64706269356C59584E356347786865575679567778576F507534346B566863336C4559584A33615735555A57467453584E55614756435A584E30497A49774D546B355A57467A65513D3D", null, mResultReceiver)
        mPusher = EasyRTMP(0)

        // rtMpUrl is read at this call, so it must be set before initRend runs, as the dialog's
        // open callback does.
        mStreamRender!!.setRTMPInfo(mPusher, rtMpUrl, "79736C36655A36526D34304165584A666F493243754F6876636D63755A57467A65575268636E64706269356C59584E35636E52746346634D56714437754F4A4659584E355247467964326C755647566862556C7A5647686C516D567A64434D794D4445354F57566863336B3D") { code ->
            val data = Bundle()

            // map the push status code to a message for the result receiver
            when (code) {
                0 -> {
                    data.putString("event-msg", "EasyRTMP 激活成功")
                }
                1 -> {
                    data.putString("event-msg", "EasyRTMP 连接中")
                }
                2 -> {
                    data.putString("event-msg", "EasyRTMP 连接成功")
                }
                3 -> {
                    data.putString("event-msg", "EasyRTMP 连接失败")
                }
                4 -> {
                    data.putString("event-msg", "EasyRTMP 连接异常中断")
                }
                6 -> {
                    data.putString("event-msg", "EasyRTMP 断开连接")
                }
                -1 -> {
                    data.putString("event-msg", "EasyRTMP 无效Key")
                }
                -7 -> {
                    data.putString("event-msg", "EasyRTMP 断授权使用商不匹配")
                }
                -6 -> {
                    data.putString("event-msg", "EasyRTMP 平台不匹配")
                }
                -3 -> {
                    data.putString("event-msg", "EasyRTMP 进程名称长度不匹配")
                }
                5 -> {
                    data.putString("event-msg", "EasyRTMP 推流中")
                }
            }
            // An unlisted status code, for example 7 or -2, still sends a bundle, but with no
            // "event-msg" entry.
            mResultReceiver!!.send(4, data)
        }
    }

    /**
     * 开始推流
     */
    protected open fun startPush() {
        try {
            // rtspUrl is read at call time. Exceptions are printed and swallowed, so a failed
            // start leaves the fragment running.
            mStreamRender?.start(rtspUrl, 1, 1, 3, "", "", null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 取消推流
     */
    protected open fun stopPush() {
        // Does nothing while initRend has not yet run, because mStreamRender is still null.
        mStreamRender?.stop()

    }

    /**
     * RTMP设置
     */
    protected fun showRTMPDialog() {
        // The dialog and its listeners are built once and reused on later calls.
        if (mRTMPDialog == null) {
            mRTMPDialog = RTMPDialog(requireContext())
            mRTMPDialog?.setOnDismissListener {
                val isSavePath = mRTMPDialog!!.getIsSavePath()
                CacheHelper.saveLivePath(isSavePath)
                if (isSavePath) {
                    CacheHelper.saveRTMPPath(mRTMPDialog!!.getRTMPPath())
                    CacheHelper.saveRTSPPath(mRTMPDialog!!.getRTSPPath())
                } else {
                    // When saving is turned off, both stored paths are cleared, so the next
                    // showing starts with empty addresses.
                    CacheHelper.saveRTMPPath("")
                    CacheHelper.saveRTSPPath("")
                }
            }
            mRTMPDialog?.setDelegate(object : RTMPDialog.Delegate {
                override fun open(rtmp: String?, rtsp: String?, live: Boolean) {
                    // Both URLs are stored first because initRend reads rtMpUrl and startPush
                    // reads rtspUrl.
                    rtMpUrl = rtmp
                    rtspUrl = rtsp
                    isLive = live
                    initRend()
                    startPush()
                }

                override fun close() {
                    stopPush()
                    isLive = false
                }
            })
        }
        // The cached paths replace the current URLs every time before the dialog is shown.
        rtMpUrl = CacheHelper.getRtmpPath()
        rtspUrl = CacheHelper.getRtspPath()
        mRTMPDialog?.setLive(isLive)
        mRTMPDialog?.setPath(rtMpUrl, rtspUrl)
        mRTMPDialog?.show()
    }
}
