/*
 * Wires two objects once the view exists: an FPVVideoClient that decodes the video and draws it
 * into the GLHttpVideoSurface, and a ConnectHelper whose received bytes feed that decoder.
 * Connection events start and stop playback and publish or clear mFpvControl for subclasses.
 * Tearing down the view closes the link and stops playback.
 */
package org.britevel.android.fragments.widget.video

import android.os.Bundle
import android.view.View
import com.galbedex.fpvlibrary.video.FPVVideoClient
import com.galbedex.fpvlibrary.widget.GLHttpVideoSurface
import com.galbedex.tower.basekit.utils.common.LibKit
import com.galbedex.tower.basekit.utils.common.ToastShow
import org.britevel.android.R
import org.britevel.android.fragments.video.FpvControl
import org.britevel.android.fragments.widget.TowerWidget
import org.britevel.android.fragments.widget.TowerWidgets
import org.britevel.android.helpers.ConnectHelper
import org.britevel.android.model.SelectConnectCfg

/**
 * The FPV camera's link for a widget: opens the selected device's link (ConnectHelper), feeds its
 * video to the decoder and the view R.id.fPVVideoView, and offers the camera's AT commands.
 */
abstract class BaseUartVideoWidget : TowerWidget() {

    override val widgetType: TowerWidgets
        get() = TowerWidgets.UART_VIDEO

    open fun getTAG(): String = "BaseUartVideoWidget"

    private var mConnectHelper: ConnectHelper? = null
    private var mVideoView: GLHttpVideoSurface? = null
    protected var mFpvControl: FpvControl? = null
    protected var mFPVVideoClient: FPVVideoClient? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null when a subclass layout lacks this view; the draw calls below then do nothing.
        mVideoView = view.findViewById<GLHttpVideoSurface>(R.id.fPVVideoView)?.apply { init() }
        mFPVVideoClient = FPVVideoClient().apply {
            setDelegate(object : FPVVideoClient.Delegate {
                override fun resetView() {
                    mVideoView?.resetView(LibKit.getHandler())
                }

                override fun renderI420(frame: ByteArray?, width: Int, height: Int) {
                    mVideoView?.renderI420(frame, width, height)
                }

                override fun setVideoSize(picWidth: Int, picHeight: Int) {
                    mVideoView?.setVideoSize(picWidth, picHeight, LibKit.getHandler())
                }

                // Snapshot and recording callbacks hop to the UI thread for the toast and are
                // dropped once the fragment has no activity.
                override fun onSnapshotListener(fileName: String?) {
                    activity?.runOnUiThread { ToastShow.showLongMsg(fileName ?: "") }
                }

                override fun onStopRecordListener(fileName: String?) {
                    activity?.runOnUiThread { ToastShow.showLongMsg(fileName ?: "") }
                }
            })
        }
        // The decoder exists before the link is opened, so the first received bytes have somewhere
        // to go.
        mConnectHelper = ConnectHelper().apply {
            setDelegate(object : ConnectHelper.Delegate {
                override fun received(bytes: ByteArray?, offset: Int, size: Int) {
                    mFPVVideoClient?.received(bytes, offset, size)
                }

                override fun connect() {
                    // mConnectHelper is assigned before initConnection runs, so this read finds
                    // it.
                    mFpvControl = mConnectHelper?.getFpvControl()
                    mFPVVideoClient?.startPlayback()
                }

                override fun close() {
                    mFpvControl = null
                    mFPVVideoClient?.stopPlayback()
                }
            })
        }
        mConnectHelper?.initConnection(context, SelectConnectCfg.getInstance().deviceEnum)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The order is close the link, detach this fragment's delegate, drop the helper, then stop
        // the decoder; mFpvControl is cleared only by the delegate's close callback.
        mConnectHelper?.closeConnected()
        mConnectHelper?.setDelegate(null)
        mConnectHelper = null
        mFPVVideoClient?.stopPlayback()
    }
}
