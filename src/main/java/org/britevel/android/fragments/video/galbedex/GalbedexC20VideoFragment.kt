/*
 * Plays a live RTSP stream from a fixed host in a texture video view and drives a camera and
 * gimbal through a GalbedexControl connection to that same host on port 5000. initView binds the
 * layout and routes the button, popup-menu and joystick input into control commands. initConnect
 * starts the player and then opens the control link, and stopVideo closes it. Visibility state set
 * by the popup menu and the auxiliary-line dialog is kept in fields so the control menu can
 * restore it when it is reopened.
 */
package org.britevel.android.fragments.video.galbedex

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu

import androidx.core.content.ContextCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.galbedex.tower.basekit.utils.common.ToastShow

import java.io.IOException

import kotlin.math.abs

import org.britevel.android.R
import org.britevel.android.dialogs.BaseDialogFragment
import org.britevel.android.dialogs.FPVAuxiliarySetDialog
import org.britevel.android.fragments.video.EasyVideoFragment
import org.britevel.android.view.RCJoystickView
import org.britevel.android.view.video.TextureVideoView
import org.britevel.android.view.video.VideoListener

import tv.danmaku.ijk.media.player.IMediaPlayer

class GalbedexC20VideoFragment : EasyVideoFragment(), BaseDialogFragment.DialogFragmentListener {
    private var mTripodCtrls: View? = null
    private var viewControl: View? = null
    /**
     * Two slots filled in initView: index 0 is the sight view and index 1 is the support line.
     * Both are indexed by the dialog's pos value.
     */
    private val fpvLineViews: Array<View?> = arrayOfNulls<View>(2)
    private var mGalbedexControl: GalbedexControl? = null
    /**
     * Recording state as tracked locally by the button toggles; nothing read back from the device
     * updates it.
     */
    private var isReCord = false
    private var floatingActionRecord: FloatingActionButton? = null
    /**
     * Remembers whether the user turned the tripod controls on, so openControlMenu can show them
     * again after closeControlMenu hid them.
     */
    private var isShowControl = false

    override fun initView(view: View) {
        mTextureVideoView = view.findViewById<TextureVideoView>(R.id.video)
        mTripodCtrls = view.findViewById(R.id.tripod_ctrls)
        viewControl = view.findViewById(R.id.viewControl)
        view.findViewById<View>(R.id.fab_action_adjust)?.setOnClickListener { view1: View ->
            showParamPop(
                view1
            )
        }
        view.findViewById<View>(R.id.fab_camera_alt_black)?.setOnClickListener { view1: View? ->
           mGalbedexControl?.takePicture()
        }
        floatingActionRecord = view.findViewById<FloatingActionButton>(R.id.floating_action_record)
        floatingActionRecord?.setOnClickListener(View.OnClickListener { view1: View? ->
            isReCord = !isReCord
            // The flag is flipped before this test, so the first tap starts recording with a red
            // tint and the next tap stops it with a white tint.
            if (isReCord) {
                ToastShow.showMsg(getString(R.string.start_recording))

                val l = requireContext()
                val colorStateList = ContextCompat.getColorStateList(
                    l,
                    R.color.red
                )
                floatingActionRecord?.setBackgroundTintList(colorStateList)
               mGalbedexControl?.recordVideo(GalbedexControl.RecordVideo.START)
            } else {
                val l = requireContext()
                val colorStateList =
                    ContextCompat.getColorStateList(l, R.color.white)
                floatingActionRecord?.setBackgroundTintList(colorStateList)
                ToastShow.showMsg(getString(R.string.stop_recording))
               mGalbedexControl?.recordVideo(GalbedexControl.RecordVideo.STOP)
            }
        })
        view.findViewById<View>(R.id.floating_action_up)
            ?.setOnClickListener { view1: View? ->
               mGalbedexControl?.akey(GalbedexControl.AKey.TOP)
            }
        view.findViewById<View>(R.id.floating_action_front)
            ?.setOnClickListener { view1: View? ->
               mGalbedexControl?.akey(GalbedexControl.AKey.MID)
            }
        view.findViewById<View>(R.id.floating_action_down)
            ?.setOnClickListener { view1: View? ->
               mGalbedexControl?.akey(GalbedexControl.AKey.DOWN)
            }

        mViewRTMP = view.findViewById(R.id.viewRTMP)
        mViewRTMP?.setOnClickListener(View.OnClickListener { v: View? -> this.showRTMPDialog() })

        fpvLineViews[0] = view.findViewById<View>(R.id.fpv_sight_view)
        fpvLineViews[1] = view.findViewById<View>(R.id.support_line_view)

        val joystickLeft = view.findViewById<RCJoystickView>(R.id.joystick_left)
        // Move the gimbal only when the stick is pushed far along one axis and barely along the other
        joystickLeft?.setOnMoveListener { angle: Float, strength: Float ->
            val an = Math.toRadians(angle.toDouble())
            // Scaling by sqrt(2) lets a full diagonal push reach 100 on each axis. For example,
            // angle 90 with strength 60 gives x≈84.9 and y≈0, which sends X_ADD. Strength 50 gives
            // x≈70.7, which is under 80, so nothing is sent. Angle 45 with strength 100 gives
            // x=y≈100, which fails both 40 checks, so diagonals never move the gimbal.
            val tmpY = strength * Math.sqrt(2.0)
            val x = tmpY * Math.sin(an)
            val y = tmpY * Math.cos(an)
            if (abs(y) < 40.0) {
                if (x > 80.0) {
                    mGalbedexControl?.move(GalbedexControl.Move.X_ADD)
                } else if (x < -80.0) {
                    mGalbedexControl?.move(GalbedexControl.Move.X_REDUCE)
                }
            } else if (abs(x) < 40.0) {
                if (y > 80.0) {
                    mGalbedexControl?.move(GalbedexControl.Move.Y_ADD)
                } else if (y < -80.0) {
                    mGalbedexControl?.move(GalbedexControl.Move.Y_REDUCE)
                }
            }
        }
    }

    override fun initConnect(savedInstanceState: Bundle?) {
        try {
            mTextureVideoView?.setPath("rtsp://192.168.144.108:554/stream=0")
            // Hardware decoding is passed as 1 or 0 from the preferences. The !! throws if
            // appPrefs is null.
            mTextureVideoView?.setMediacodec(
                if (appPrefs!!.enableHardware()) 1 else 0
            )
            mTextureVideoView?.setVideoListener(object : VideoListener {
                override fun onVideoSizeChanged(
                    mp: IMediaPlayer?,
                    width: Int,
                    height: Int,
                    sarNum: Int,
                    sarDen: Int
                ) {
                }

                override fun onPrepared(mp: IMediaPlayer?) {
                    // Playback starts only once the player reports it is prepared after load().
                    mTextureVideoView?.start()
                }

                override fun onInfo(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
                    return false
                }

                override fun onError(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
                    // Reload the stream after this playback error
                    if (what == -10000 && extra == 0) {
                        mTextureVideoView?.load()
                    }
                    // Any other error code gets no handling here.
                    return false
                }

                override fun onCompletion(mp: IMediaPlayer?) {
                }

                override fun onSeekComplete(mp: IMediaPlayer?) {
                }

                override fun onBufferingUpdate(mp: IMediaPlayer?, percent: Int) {
                }
            })
            // If any player setup call throws IOException, the rest of the player setup is
            // skipped, but the control connection below is still created.
            mTextureVideoView?.init(context)
            mTextureVideoView?.load()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // A new control object is made on each call. Its delegate is registered before
        // createConnect is called.
        mGalbedexControl = GalbedexControl()
      mGalbedexControl?.setDelegate(object : GalbedexControl.Delegate {
            override fun onReceive(datas: ByteArray, size: Int) {
            }

            override fun onConnect() {
               // Each time the link connects, the phone's current epoch milliseconds are passed to
               // the control.
               mGalbedexControl?.setTime(System.currentTimeMillis())
            }
        })
      mGalbedexControl?.createConnect("192.168.144.108", 5000)

    }

    override fun openControlMenu() {
        viewControl?.visibility = View.VISIBLE
        mViewRTMP?.visibility = View.VISIBLE
        // The tripod controls reappear only if the popup menu last switched them on.
        if (isShowControl) {
            mTripodCtrls?.visibility = View.VISIBLE
        }
    }

    override fun closeControlMenu() {
        viewControl?.visibility = View.GONE
        mViewRTMP?.visibility = View.GONE
        mTextureVideoView?.setOnTouchListener(null)
        // isShowControl is left unchanged here, so the next openControlMenu restores the user's
        // choice.
        mTripodCtrls?.visibility = View.GONE
    }

    override fun stopVideo() {
        super.stopVideo()
      // The control link is closed after the base class has stopped the video.
      mGalbedexControl?.closeConnect()
    }

    private fun showParamPop(view: View) {
        // The !! throws if the fragment is no longer attached to an activity.
        val popupMenu = PopupMenu((activity as Context?)!!, view)
        popupMenu.menuInflater.inflate(R.menu.menu_c10_video, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener { menuItem: MenuItem ->
            when (menuItem.itemId) {
                R.id.item_camera_auxiliary_setting -> FPVAuxiliarySetDialog.newInstanceAndShow(
                    activity, this
                )

                R.id.item_tripod_ctrls -> {
                    // If mTripodCtrls is null, this falls to the else branch, which only clears
                    // isShowControl.
                    if (mTripodCtrls != null && mTripodCtrls!!.visibility == View.GONE) {
                        mTripodCtrls?.visibility = View.VISIBLE
                        isShowControl = true
                    } else {
                        mTripodCtrls?.visibility = View.GONE
                        isShowControl = false
                    }
                }
            }
            // Returning false reports the click as not consumed, even for the items handled above.
            false
        }
        popupMenu.show()
    }

    /**
     * This overload forwards to the four-argument version with a null dialog.
     */
    override fun onDialogYes(dialogTag: String?, outPara: Any?, pos: Int) = onDialogYes(null, dialogTag, outPara, pos)

    override fun onDialogYes(dialog: BaseDialogFragment?, dialogTag: String?, outPara: Any?, pos: Int) {
        if ("Dialog_Fpv_Auxiliary_Set_Tag" == dialogTag) {
            // Only Boolean results from the auxiliary-settings dialog are acted on; any other
            // payload is ignored.
            if (outPara is Boolean) {
                val showLine = outPara
                updateAuxiliaryLine(showLine, pos)
            }
        }
    }

    private fun updateAuxiliaryLine(show: Boolean, pos: Int) {
        // Only indices 0 and 1, the size of fpvLineViews, are accepted; any other pos is silently
        // ignored.
        if (pos >= 0 && pos <= 1) {
            val v: View? = fpvLineViews[pos]
            if (show) {
                v?.setVisibility(View.VISIBLE)
            } else {
                v?.setVisibility(View.GONE)
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_galbedex_c20
    }}
