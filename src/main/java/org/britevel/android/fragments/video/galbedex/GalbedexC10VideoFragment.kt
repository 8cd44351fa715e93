/*
 * Shows a live RTSP video stream from a camera device and drives that device over a separate
 * GalbedexControl connection. initView wires the buttons and the left joystick to control
 * commands. initConnect later starts the stream and creates the controller those handlers reach
 * through the nullable mGalbedexControl, so taps made before then send nothing. The popup menu
 * toggles the tripod controls or opens the auxiliary-line dialog, whose result comes back through
 * onDialogYes to show or hide one of two overlay views. openControlMenu and closeControlMenu show
 * and hide the control layer, and isShowControl carries the user's tripod choice across those
 * calls.
 */
package org.britevel.android.fragments.video.galbedex

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu

import androidx.core.content.ContextCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.galbedex.tower.basekit.utils.common.ToastShow

import java.io.IOException

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

import org.britevel.android.R
import org.britevel.android.dialogs.BaseDialogFragment
import org.britevel.android.dialogs.FPVAuxiliarySetDialog
import org.britevel.android.fragments.video.EasyVideoFragment
import org.britevel.android.view.RCJoystickView
import org.britevel.android.view.video.TextureVideoView
import org.britevel.android.view.video.VideoListener

import tv.danmaku.ijk.media.player.IMediaPlayer

class GalbedexC10VideoFragment : EasyVideoFragment(), BaseDialogFragment.DialogFragmentListener {
    private var mTripodCtrls: View? = null
    private var viewControl: View? = null
    private var floatingActionRecord: FloatingActionButton? = null
    /**
     * Set only from the popup menu; openControlMenu reads it to decide whether the tripod controls
     * come back, and closeControlMenu hides them without clearing it.
     */
    private var isShowControl = false
    /**
     * Recording state kept only on this side; each tap of the record button flips it, and it picks
     * the tint and the START or STOP command.
     */
    private var isReCord = false
    private var mGalbedexControl: GalbedexControl? = null
    /**
     * The index matches the pos value returned by the auxiliary dialog: 0 is the sight view and 1
     * is the support line view.
     */
    private val fpvLineViews = arrayOfNulls<View>(2)

    override fun getContentViewId(): Int {
        return R.layout.fragment_galbedex_c10
    }

    override fun initView(view: View) {
        mTextureVideoView = view.findViewById<TextureVideoView>(R.id.video)
        mTripodCtrls = view.findViewById(R.id.tripod_ctrls)
        viewControl = view.findViewById(R.id.viewControl)
        view.findViewById<View>(R.id.fab_action_adjust)
            ?.setOnClickListener { v: View -> showParamPop(v) }

        view.findViewById<View>(R.id.fab_camera_alt_black)?.setOnClickListener {
            mGalbedexControl?.takePicture()
        }
        floatingActionRecord = view.findViewById(R.id.floating_action_record)
        floatingActionRecord?.setOnClickListener {
            // The flag is flipped first, so a tap while idle gives a red tint, a start toast and
            // START, and the next tap gives white, a stop toast and STOP.
            isReCord = !isReCord
            if (isReCord) {
                ToastShow.showMsg(getString(org.britevel.android.R.string.start_recording))
                val colorStateList = ContextCompat.getColorStateList(
                    requireContext(),
                    org.britevel.android.R.color.red
                )
                floatingActionRecord?.backgroundTintList = colorStateList
                mGalbedexControl?.recordVideo(GalbedexControl.RecordVideo.START)
            } else {
                val colorStateList = ContextCompat.getColorStateList(
                    requireContext(),
                    org.britevel.android.R.color.white
                )
                floatingActionRecord?.backgroundTintList = colorStateList
                ToastShow.showMsg(getString(org.britevel.android.R.string.stop_recording))
                mGalbedexControl?.recordVideo(GalbedexControl.RecordVideo.STOP)
            }
        }
        view.findViewById<View>(R.id.floating_action_up)?.setOnClickListener {
            mGalbedexControl?.akey(GalbedexControl.AKey.TOP)
        }
        view.findViewById<View>(R.id.floating_action_front)?.setOnClickListener {
            mGalbedexControl?.akey(GalbedexControl.AKey.MID)
        }
        view.findViewById<View>(R.id.floating_action_down)?.setOnClickListener {
            mGalbedexControl?.akey(GalbedexControl.AKey.DOWN)
        }
        mViewRTMP = view.findViewById(R.id.viewRTMP)
        mViewRTMP?.setOnClickListener { showRTMPDialog() }

        fpvLineViews[0] = view.findViewById(R.id.fpv_sight_view)
        fpvLineViews[1] = view.findViewById(R.id.support_line_view)

        val joystick = view.findViewById<RCJoystickView>(R.id.joystick_left)
        // Converts the polar joystick reading to x/y and sends at most one move per callback, only
        // when the stick is close to one axis and pushed past 80 along it.
        joystick?.setOnMoveListener { angle: Float, strength: Float ->
            val x =
                strength * sin(Math.toRadians(angle.toDouble())) * sqrt(2.0)
            val y =
                strength * cos(Math.toRadians(angle.toDouble())) * sqrt(2.0)
            // Example: angle 90 and strength 100 give x ≈ 141 and y ≈ 0, so X_ADD is sent; angle
            // 45 gives x = y ≈ 100, which fails both 40 checks, so diagonals send nothing; angle
            // 90 at strength 50 gives x ≈ 71, under 80, so nothing is sent.
            if (abs(y) < 40) {//x轴
                if (x > 80) {
                    mGalbedexControl?.move(GalbedexControl.Move.X_ADD)
                } else if (x < -80) {
                    mGalbedexControl?.move(GalbedexControl.Move.X_REDUCE)
                }
            } else if (abs(x) < 40) {//y轴
                if (y > 80) {
                    mGalbedexControl?.move(GalbedexControl.Move.Y_ADD)
                } else if (y < -80) {
                    mGalbedexControl?.move(GalbedexControl.Move.Y_REDUCE)
                }
            }
        }
    }

    override fun initConnect(savedInstanceState: Bundle?) {
        try {
            mTextureVideoView?.setPath("rtsp://192.168.144.108:554/stream=0")
            // Hardware decoding is passed as 1 when the preference is on, otherwise 0.
            mTextureVideoView?.setMediacodec(if (appPrefs!!.enableHardware()) 1 else 0)
            mTextureVideoView?.setVideoListener(object : VideoListener {
                override fun onBufferingUpdate(
                    iMediaPlayer: IMediaPlayer?,
                    percent: Int
                ) {
                }

                override fun onCompletion(iMediaPlayer: IMediaPlayer?) {}
                override fun onInfo(iMediaPlayer: IMediaPlayer?, what: Int, extra: Int): Boolean {
                    return false
                }

                override fun onSeekComplete(iMediaPlayer: IMediaPlayer?) {}
                override fun onError(iMediaPlayer: IMediaPlayer?, what: Int, extra: Int): Boolean {
                    // Reload the stream on an unknown player error
                    if (what == -10000 && extra == 0) {
                        mTextureVideoView?.load()
                    }
                    return false
                }

                override fun onVideoSizeChanged(
                    iMediaPlayer: IMediaPlayer?,
                    width: Int,
                    height: Int,
                    sarNum: Int,
                    sarDen: Int
                ) {
                }

                // Playback begins only after the player reports it is prepared, not as soon as
                // load is called.
                override fun onPrepared(iMediaPlayer: IMediaPlayer?) {
                    mTextureVideoView?.start()
                }
            })
            // The path, codec and listener are set before init and load, so the first load already
            // uses them and reports back to this listener.
            mTextureVideoView?.init(context)
            mTextureVideoView?.load()
        } catch (e: IOException) {
            // A stream setup failure is only logged; the control connection below is still
            // created.
            e.printStackTrace()
        }

        mGalbedexControl = GalbedexControl()
        mGalbedexControl!!.setDelegate(object : GalbedexControl.Delegate {
            override fun onReceive(datas: ByteArray, size: Int) {
            }

            // Once connected, the controller is sent the current wall-clock time in milliseconds.
            override fun onConnect() {
                mGalbedexControl?.setTime(System.currentTimeMillis())
            }
        })
        mGalbedexControl!!.createConnect("192.168.144.108", 5000)
    }

    override fun openControlMenu() {
        viewControl?.visibility = View.VISIBLE
        mViewRTMP?.visibility = View.VISIBLE
        // The tripod controls reappear only if the user turned them on from the menu.
        if (isShowControl) {
            mTripodCtrls?.visibility = View.VISIBLE
        }
    }

    override fun closeControlMenu() {
        viewControl?.visibility = View.GONE
        mViewRTMP?.visibility = View.GONE
        // Showing the control layer again does not restore this touch listener.
        mTextureVideoView?.setOnTouchListener(null)
        mTripodCtrls?.visibility = View.GONE
    }

    override fun stopVideo() {
        super.stopVideo()
        // The control connection is closed together with the video, so later button taps go to a
        // closed controller.
        mGalbedexControl?.closeConnect()
    }

    private fun showParamPop(view: View) {
        val popupMenu = PopupMenu(activity, view)
        popupMenu.menuInflater.inflate(R.menu.menu_c10_video, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener { menuItem: MenuItem ->
            when (menuItem.itemId) {
                R.id.item_tripod_ctrls -> {
                    // A missing view or one that is already visible takes the else branch, which
                    // hides it and clears isShowControl.
                    if (mTripodCtrls != null && mTripodCtrls!!.visibility == View.GONE) {
                        mTripodCtrls?.visibility = View.VISIBLE
                        isShowControl = true
                    } else {
                        mTripodCtrls?.visibility = View.GONE
                        isShowControl = false
                    }
                }

                R.id.item_camera_auxiliary_setting -> {
                    FPVAuxiliarySetDialog.newInstanceAndShow(activity, this)
                }
            }
            // Returning false leaves the click unconsumed, after the toggle or dialog step has
            // already run.
            false
        }
        popupMenu.show()
    }

    /**
     * The shorter overload forwards to the full one with no dialog, so both paths share the same
     * tag handling.
     */
    override fun onDialogYes(dialogTag: String?, outPara: Any?, pos: Int) = onDialogYes(null, dialogTag, outPara, pos)

    override fun onDialogYes(
        dialog: BaseDialogFragment?,
        dialogTag: String?,
        outPara: Any?,
        pos: Int
    ) {
        // Only the auxiliary-line dialog is handled, and only when it returns a Boolean; other
        // tags and payloads are ignored.
        when (dialogTag) {
            "Dialog_Fpv_Auxiliary_Set_Tag" -> if (outPara is Boolean) {
                updateAuxiliaryLine(outPara, pos)
            }
        }
    }

    /**
     * 更新辅助线状态
     */
    private fun updateAuxiliaryLine(isVisible: Boolean, type: Int) {
        // Any pos outside 0..1 is ignored, which keeps the array access in bounds.
        if (type < 0 || type > 1) return
        val targetView = fpvLineViews[type]
        if (isVisible) {
            targetView?.let { it.visibility = View.VISIBLE }
        } else {
            targetView?.let { it.visibility = View.GONE }
        }
    }
}
