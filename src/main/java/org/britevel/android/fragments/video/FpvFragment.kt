/*
 * Shows a live FPV video feed on a GL surface and turns button, joystick and menu input into
 * commands on an FpvControl object. Setup runs in a fixed order. onCreate reads the arguments and
 * registers with EventBus, onViewCreated binds the views, and onActivityCreated builds the
 * RecordHelper, the FPVVideoClient and then the ConnectHelper. Bytes from ConnectHelper go to
 * FPVVideoClient, whose callbacks draw frames on mFPVVideoView and report snapshot and recording
 * files. mFpvControl stays null until ConnectHelper reports connect, so every control call is
 * skipped before then; EventBus events rebuild the connection, react to arming and resend the
 * time, and onDestroy tears it all down.
 */
package org.britevel.android.fragments.video

import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu

import androidx.core.content.ContextCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.raltatix.services.android.lib.drone.attribute.AttributeType
import com.raltatix.services.android.lib.drone.property.State
import com.galbedex.fpvlibrary.enums.PTZAction
import com.galbedex.fpvlibrary.enums.Sizes
import com.galbedex.fpvlibrary.video.FPVVideoClient
import com.galbedex.fpvlibrary.widget.GLHttpVideoSurface
import com.galbedex.tower.basekit.model.NotificationConnectEvent
import com.galbedex.tower.basekit.utils.ISO8601
import com.galbedex.tower.basekit.utils.LogUtils
import com.galbedex.tower.basekit.utils.common.LibKit
import com.galbedex.tower.basekit.utils.common.ToastShow

import java.io.File

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import org.britevel.android.BriteVelApp
import org.britevel.android.R
import org.britevel.android.dialogs.AudioRecordSettingDialog
import org.britevel.android.dialogs.BaseDialogFragment
import org.britevel.android.dialogs.FPVParamControlDialog
import org.britevel.android.dialogs.SpinnerListDialog
import org.britevel.android.dialogs.SupportYesNoDialog
import org.britevel.android.enums.SelectDeviceEnum
import org.britevel.android.helpers.ConnectHelper
import org.britevel.android.helpers.RecordHelper
import org.britevel.android.model.ArmingEvent
import org.britevel.android.model.ChangeConnectEvent
import org.britevel.android.utils.FileUtilsPlus
import org.britevel.android.utils.prefs.BriteVelPrefs
import org.britevel.android.view.DirectionView
import org.britevel.android.view.RCJoystickView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FpvFragment : BaseVideoFragment(), CoroutineScope {

    private var mConnectHelper: ConnectHelper? = null //传输连接
    /**
     * Decoder for the byte stream from mConnectHelper; it calls back into the delegate set in
     * initVideoClient.
     */
    private var mFPVVideoClient: FPVVideoClient? = null
    private lateinit var job: Job
    /**
     * Coroutines started in this scope run on the main thread and are all cancelled when onDestroy
     * cancels job, which onCreate creates before the scope can be used.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private var mTripodCtrls: View? = null
    private var mViewControl: View? = null
    private var fabActionAdjust: FloatingActionButton? = null
    private var fabCameraAltBlack: FloatingActionButton? = null
    private var fabActionLight: FloatingActionButton? = null
    private var fpvDirectionView: DirectionView? = null

    private var deviceType: SelectDeviceEnum? = null

    private var mAudioRecordSettingDialog: AudioRecordSettingDialog? = null
    /**
     * Starts at 1 and is overwritten by the audio record dialog's onSwitchRecordMode.
     */
    private var recordMode = 1

    private var floatingActionRecord: FloatingActionButton? = null

    /**
     * Assigned only in the connect callback, so it is null before the first connection and every
     * ?. call on it does nothing until then.
     */
    internal var mFpvControl: FpvControl? = null

    private var fabActionSwitchCamera: FloatingActionButton? = null
    /**
     * Starts false, so the first item_flip click sends true and each later click sends the
     * opposite of the previous value.
     */
    private var flip = false
    private var fab_action_jettisonin: FloatingActionButton? = null

    private var mRecordHelper: RecordHelper? = null

    /**
     * isShowControl and isAdjustment remember whether the tripod controls or the direction pad was
     * showing, so openControl can restore it; the popup menu keeps at most one of them true.
     */
    private var isShowControl = false
    private var isAdjustment = false
    /**
     * Set by initView; the EventBus handlers check it so events that arrive before the views exist
     * are ignored.
     */
    private var isInitView = false

    /**
     * Makes the date go to the device only on the first decoded frame; later frames skip it.
     */
    private var isFirst = false
    private var isShowSightView = false

    private var mFPVVideoView: GLHttpVideoSurface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()
        EventBus.getDefault().register(this@FpvFragment)
        // deviceType is kept only when the argument is a SelectDeviceEnum; a missing or different
        // value leaves it null, and that null is passed on to initConnection.
        arguments?.let {
            deviceType =
                if (it.getSerializable("deviceType") is SelectDeviceEnum) it.getSerializable(
                    "deviceType"
                ) as SelectDeviceEnum else null
            isShowSightView = it.getBoolean("isShowSightView", false)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_uart_video, container, false)
    }

    /**
     * Saves the same two keys that onCreate reads from the arguments, so onActivityCreated can
     * restore them after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.run {
            putSerializable("deviceType", deviceType)
            putBoolean("isShowSightView", isShowSightView)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // After recreation, the saved state overrides the values onCreate read from the arguments.
        if (savedInstanceState != null) {
            savedInstanceState.let {
                deviceType = if (it.getSerializable("deviceType") is SelectDeviceEnum)
                    it.getSerializable("deviceType") as SelectDeviceEnum else null
                isShowSightView = it.getBoolean("isShowSightView", false)
            }
        }
        // Order matters: the recorder exists before connect() hands it the control, and the video
        // client exists before ConnectHelper's delegate forwards bytes to it.
        initRecord()
        // 初始化解码器
        initVideoClient()
        // 初始化连接
        initConnection()


    }

    private fun initRecord() {
        mRecordHelper = RecordHelper()
        mRecordHelper!!.initRecord()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    /**
     * Restores the overlays from the flags rather than from the views, because closeControl hides
     * both views without clearing the flags.
     */
    override fun openControl() {
        mViewControl?.visibility = View.VISIBLE
        if (isShowControl) {
            mTripodCtrls?.visibility = View.VISIBLE
        } else {
            mTripodCtrls?.visibility = View.GONE
        }
        if (isAdjustment) {
            fpvDirectionView?.visibility = View.VISIBLE
        } else {
            fpvDirectionView?.visibility = View.GONE
        }
    }

    /**
     * Hides every control overlay but leaves isShowControl and isAdjustment as they are, so
     * openControl can bring back the same layout.
     */
    override fun closeControl() {
        mViewControl?.visibility = View.GONE
        mTripodCtrls?.visibility = View.GONE
        fpvDirectionView?.visibility = View.GONE
    }

    private fun initView(view: View) {
        isInitView = true
        mViewControl = view.findViewById(R.id.view_control)

        // Redraws only on request, which happens when the video client's renderI420 callback
        // pushes a frame.
        mFPVVideoView = view.findViewById<GLHttpVideoSurface>(R.id.fPVVideoView)?.apply {
            init()
            renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        }

        fabActionAdjust = view.findViewById(R.id.fab_action_adjust)
        fabActionAdjust?.setOnClickListener { v -> showParamPop(v) }

        fabCameraAltBlack = view.findViewById(R.id.fab_camera_alt_black)
        fabCameraAltBlack?.setOnClickListener {
            // The snapshot is taken by the local decoder, and its file path comes back through
            // onSnapshotListener; atAzP(2) is also sent to the device, but only once connected.
            mFPVVideoClient?.captureSnapshot(null,null);
            mFpvControl?.atAzP(2);
        }

        fabActionLight = view.findViewById(R.id.fab_action_light)
        fabActionLight?.setOnClickListener { mFpvControl?.toggleLED() }

        fabActionSwitchCamera = view.findViewById(R.id.fab_action_switch_camera)
        fabActionSwitchCamera?.setOnClickListener { mFpvControl?.switchCamera() }

        floatingActionRecord = view.findViewById(R.id.floating_action_record)
        floatingActionRecord?.setOnClickListener {
            // toggleReCord yields null while there is no control, and then neither the tint nor
            // the toast changes; true turns the button red and false turns it white.
            val isRecord = mFpvControl?.toggleReCord()
            isRecord?.let {
                if (isRecord){
                    ToastShow.showMsg(getString(R.string.start_recording))
                    floatingActionRecord?.backgroundTintList =
                        ContextCompat.getColorStateList(requireContext(), R.color.red)
                }else{
                    floatingActionRecord?.backgroundTintList =
                        ContextCompat.getColorStateList(requireContext(), R.color.white)
                    ToastShow.showMsg(getString(R.string.stop_recording))
                }
            }
        }

        // These three buttons each send a single PTZ action through AkeyControl; the direction pad
        // uses adjustment and the joystick uses controlDirection.
        view.findViewById<View>(R.id.floating_action_up)
            ?.setOnClickListener { mFpvControl?.AkeyControl(PTZAction.UP) }

        view.findViewById<View>(R.id.floating_action_front)
            ?.setOnClickListener { mFpvControl?.AkeyControl(PTZAction.FRONT) }

        view.findViewById<View>(R.id.floating_action_down)
            ?.setOnClickListener { mFpvControl?.AkeyControl(PTZAction.DOWN) }

        mTripodCtrls = view.findViewById(R.id.tripod_ctrls)

        fpvDirectionView = view.findViewById(R.id.fpv_direction_view)
        fpvDirectionView?.setDelegate(object : DirectionView.Delegate {
            override fun onTopClick() {
                mFpvControl?.adjustment(PTZAction.TOP)
            }

            override fun onBottomClick() {
                mFpvControl?.adjustment(PTZAction.BOTTOM)
            }

            override fun onLeftClick() {
                mFpvControl?.adjustment(PTZAction.LEFT)
            }

            override fun onRightClick() {
                mFpvControl?.adjustment(PTZAction.RIGHT)
            }
        })

        // The non-null assertion makes initView throw if the layout has no joystick_left.
        val joystickLeft: RCJoystickView = view.findViewById<RCJoystickView>(R.id.joystick_left)!!
        joystickLeft.setOnMoveListener { angle, strength ->
            val radian = Math.toRadians(angle.toDouble())
            var fx: Double

            val fy: Double
            // angle is in degrees and strength is scaled by sqrt(2) on each axis. At angle 90 and
            // strength 70, fy is about 99 and fx about 0, so TOP is sent. At angle 45 and strength
            // 60, both are about 60 and neither is under 40, so nothing is sent.
            fy = strength * Math.sin(radian) * Math.sqrt(2.0)
            fx = strength * Math.cos(radian) * Math.sqrt(2.0)

            // A command goes out only when one axis is near zero (absolute value under 40) and the
            // other is beyond 80, so weak and diagonal pushes send nothing; positive fx maps to
            // LEFT and negative fx to RIGHT.
            if (Math.abs(fx) < 40) {
                if (fy > 80) {
                    mFpvControl?.controlDirection(PTZAction.TOP)
                } else if (fy < -80) {
                    mFpvControl?.controlDirection(PTZAction.BOTTOM)
                }
            } else if (Math.abs(fy) < 40) {
                if (fx > 80) {
                    mFpvControl?.controlDirection(PTZAction.LEFT)
                } else if (fx < -80) {
                    mFpvControl?.controlDirection(PTZAction.RIGHT)
                }
            }
        }

        view.findViewById<View>(R.id.fab_player)
            ?.setOnClickListener { showAudioRecordSettingDialog() }

        fab_action_jettisonin = view.findViewById(R.id.fab_action_jettisonin)
        // 投掷
        fab_action_jettisonin?.setOnTouchListener { view1: View, motionEvent: MotionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    mFpvControl?.jettisonin(true)
                    LogUtils.test("AT+MOTOR -e1\r\n");
                }
                MotionEvent.ACTION_UP -> {
                    mFpvControl?.jettisonin(false)
                    LogUtils.test("AT+MOTOR -e0\r\n");
                }
            }
            // Returning true consumes the gesture from ACTION_DOWN on, which is what lets this
            // listener receive the matching ACTION_UP.
            true
        }

        // The sight view is only ever shown here, never hidden; otherwise it keeps the visibility
        // its layout gives it.
        if (isShowSightView) {
            view.findViewById<View>(R.id.fpv_sight_view)?.visibility = View.VISIBLE
        }

    }

    /**
     * Builds a new ConnectHelper on each call; the ChangeConnectEvent handler calls it again after
     * closing the previous link.
     */
    private fun initConnection() {
        mConnectHelper = ConnectHelper().apply {
            setDelegate(object : ConnectHelper.Delegate {
                // Raw stream bytes go straight to the decoder, with off and size marking the valid
                // slice of bytes.
                override fun received(bytes: ByteArray?, off: Int, size: Int) {
                    mFPVVideoClient?.received(bytes, off, size)
                }

                // On connect, the control is fetched and shared with RecordHelper before playback
                // starts, so recording and all the UI commands use the same instance.
                override fun connect() {
                    mFpvControl = mConnectHelper?.getFpvControl()
                    mRecordHelper?.setFpvControl(mFpvControl)
                    mFPVVideoClient?.startPlayback()
                }

                // Closing only stops playback; mFpvControl keeps its last value.
                override fun close() {
                    mFPVVideoClient?.stopPlayback()
                }
            })
        }
        mConnectHelper?.initConnection(context, deviceType)
    }

    private fun initVideoClient() {
        mFPVVideoClient = FPVVideoClient().apply {
            setDelegate(object : FPVVideoClient.Delegate {
                override fun resetView() {
                    mFPVVideoView?.resetView(LibKit.getHandler())
                }

                override fun renderI420(frame: ByteArray?, width: Int, height: Int) {
                    // On the first frame, the current local time is sent to the device in the
                    // pattern yyyy-MM-dd HH:mm:ss.
                    if (!isFirst) {
                        isFirst = true
                        val time = System.currentTimeMillis()
                        val dateS = ISO8601.fromMilliSecondToPattern(time, "yyyy-MM-dd HH:mm:ss");
                        mFpvControl?.atDateS(dateS);
                    }
                    mFPVVideoView?.renderI420(frame, width, height)
                }

                override fun setVideoSize(picWidth: Int, picHeight: Int) {
                    mFPVVideoView?.setVideoSize(picWidth, picHeight, LibKit.getHandler())
                }

                // The work is posted to the UI thread. The file is announced both by the
                // media-scan broadcast and by MediaScannerConnection, and then its path is shown
                // in a toast.
                override fun onSnapshotListener(fileName: String?) {
                    activity?.runOnUiThread {
                        activity?.sendBroadcast(
                                Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(File(fileName))
                                )
                        )
                        MediaScannerConnection.scanFile(activity, arrayOf(fileName), null, null)
                        ToastShow.showLongMsg(fileName ?: "")
                    }
                }

                // Handles the file written when recording stops, the same way as snapshots.
                override fun onStopRecordListener(fileName: String?) {
                    activity?.runOnUiThread {
                        activity?.sendBroadcast(
                                Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(File(fileName))
                                )
                        )
                        MediaScannerConnection.scanFile(activity, arrayOf(fileName), null, null)
                        ToastShow.showLongMsg(
                            fileName ?: ""
                        )
                    }
                }
            })
        }
    }


    /**
     * Popup of camera and gimbal settings anchored on the adjust button; every entry either acts
     * on mFpvControl or opens another dialog or popup.
     */
    private fun showParamPop(view: View) {
        val popup = PopupMenu(getActivity(), view)
        popup.menuInflater.inflate(R.menu.menu_video, popup.menu)
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.item_size -> SpinnerListDialog.newInstanceAndShowSize(
                        getActivity(),
                        object : BaseDialogFragment.DialogFragmentListener {
                            override fun onDialogYes(dialogTag: String, obj: Any?, pos: Int) {
                                // Only a Sizes selection is applied; any other object is ignored.
                                if (obj !is Sizes) return

                                mFpvControl?.setResolution(obj)
                            }

                            override fun onDialogNo(dialogTag: String?, isDismiss: Boolean) {}
                        }
                )
                R.id.item_adjust -> {
                    val dialog = FPVParamControlDialog(context)
                    dialog.setDelegate(object : FPVParamControlDialog.Delegate {
                        override fun onCameraColor(brightness: Int, contrast: Int, hue: Int, saturation: Int) {
                            mFpvControl?.setCSC(brightness, contrast, hue, saturation)
                        }

                        override fun onExposureTime(time: Int, isChecked: Boolean) {
                            mFpvControl?.setExposureTime(time, isChecked)
                        }

                        override fun onFps(item: Int) {

                        }
                    })
                    dialog.show()
                }

                R.id.item_adjustment -> {
                    // The direction pad and the tripod controls exclude each other: showing one
                    // hides the other and clears its flag, and choosing the same entry again hides
                    // it.
                    if (fpvDirectionView?.visibility == View.GONE) {
                        fpvDirectionView?.visibility = View.VISIBLE
                        isAdjustment = true
                        mTripodCtrls?.visibility = View.GONE
                        isShowControl = false
                    } else {
                        fpvDirectionView?.visibility = View.GONE
                        isAdjustment = false
                    }
                }

                R.id.item_tripod_ctrls -> if (mTripodCtrls?.visibility == View.GONE) {
                    mTripodCtrls?.visibility = View.VISIBLE
                    isShowControl = true
                    isAdjustment = false
                    fpvDirectionView?.visibility = View.GONE
                } else {
                    mTripodCtrls?.visibility = View.GONE
                    isShowControl = false
                }

                R.id.item_calibrate -> {
                    // Calibration needs confirmation, and only the yes button sends
                    // calibrateTripod.
                    SupportYesNoDialog.newInstanceAndShow(
                        activity,
                        "item_calibrate",
                        null,
                        getString(R.string.pan_tilt_calibration_remind),
                        object : BaseDialogFragment.DialogFragmentListener {
                            override fun onDialogYes(dialogTag: String, obj: Any?, pos: Int) {
                                mFpvControl?.calibrateTripod()
                            }

                            override fun onDialogNo(dialogTag: String, isDismiss: Boolean) {}
                        }
                    )
                }

                R.id.item_flip -> {
                    flip = !flip
                    mFpvControl?.flip(flip)
                }

                R.id.item_audiorecord_setting -> showAudioRecordSettingDialog()
                // Opens a second popup anchored on the same view.
                R.id.item_work_pattern -> showWorkPatternPop(view)
            }
            false
        }
        popup.show()
    }

    private fun showWorkPatternPop(view: View) {
        val popup = PopupMenu(getActivity(), view)
        popup.menuInflater.inflate(R.menu.menu_work_pattern, popup.menu)
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                // Hoisting mode sends workPattern(0) and inversion mode sends workPattern(1).
                R.id.item_hoisting_mode -> mFpvControl?.workPattern(0)
                R.id.item_inversion_model -> mFpvControl?.workPattern(1)
            }
            false
        }
        popup.show()
    }


    private fun showAudioRecordSettingDialog() {
        // The dialog is created once and reused; later calls only show it again with the current
        // RecordHelper.
        if (mAudioRecordSettingDialog != null) {
            mAudioRecordSettingDialog!!.show(activity, mRecordHelper)
            return
        }
        mAudioRecordSettingDialog = AudioRecordSettingDialog(activity)
        mAudioRecordSettingDialog!!.setDelegate(object : AudioRecordSettingDialog.Delegate {
            override fun onSwitchRecordMode(mode: Int) {
                recordMode = mode
            }

            override fun onClickFile() {
                // Starts the file picker from this fragment with an mp3 filter and the request
                // code REQUEST_FILE_CONTENT_IMPORT_MP3.
                FileUtilsPlus.openFileSelector(this@FpvFragment, "mp3", FileUtilsPlus.REQUEST_FILE_CONTENT_IMPORT_MP3)
            }
        })
        mAudioRecordSettingDialog!!.show(activity, mRecordHelper)
    }

    /**
     * Plays RecordHelper's file; setRecodeState calls it when the drone reports armed.
     */
    private fun playLockReminder() {
        mRecordHelper?.startPlayFile()
    }

    /**
     * Closes the connection and clears its delegate so it no longer calls into this fragment, then
     * stops playback, releases the recorder, cancels coroutines, and unregisters from EventBus to
     * match the registration in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        mConnectHelper?.closeConnected()
        mConnectHelper?.setDelegate(null)
        mFPVVideoClient?.stopPlayback()
        mRecordHelper?.destroy()
        mRecordHelper = null
        mConnectHelper = null
        job.cancel()
        EventBus.getDefault().unregister(this@FpvFragment)
    }

    /**
     * On a connection change, the old link and playback stop, the device type is reread from
     * preferences instead of the arguments, and a fresh connection is built; the event is ignored
     * until initView has run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ChangeConnectEvent?) {
        if (isInitView) {
            mConnectHelper?.closeConnected()
            mFPVVideoClient?.stopPlayback()
            deviceType = BriteVelPrefs.getInstance(context?.applicationContext).selectDevice;
            initConnection()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ArmingEvent?) {
        if (isInitView) {
            setRecodeState()
        }
    }

    /**
     * Resends the current time to the device in the same format as on the first frame; nothing is
     * sent while unconnected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NotificationConnectEvent?) {
        if (isInitView) {
            val time = System.currentTimeMillis()
            val dateS = ISO8601.fromMilliSecondToPattern(time, "yyyy-MM-dd HH:mm:ss");
            mFpvControl?.atDateS(dateS);
        }
    }

    /**
     * Reads the drone STATE attribute; the casts throw unless the application is a BriteVelApp and
     * the attribute is a State.
     */
    private fun setRecodeState() {
        LogUtils.test("setRecodeState")
        activity?.let {
            val state =
                    (it.application as BriteVelApp).drone.getAttribute(AttributeType.STATE) as State
            if (state.isArmed) {
                playLockReminder()
            }

            // When disarmed and recording, this stops the recording and resets the record button
            // to white with the stop toast, matching the stop branch of the button handler.
            if (!state.isArmed) {
                mFpvControl?.let {
                    if (it.reCord) {
                        it.toggleReCord(false)
                        floatingActionRecord?.backgroundTintList =
                            ContextCompat.getColorStateList(requireContext(), R.color.white)
                        ToastShow.showMsg(getString(R.string.stop_recording))
                    }
                }
            }
        }
    }

}
