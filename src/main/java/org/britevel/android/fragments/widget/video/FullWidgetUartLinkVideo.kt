/*
 * Builds a full-screen video widget on top of BaseUartVideoWidget. It inflates its layout, then
 * onViewCreated wires pan-tilt buttons, a joystick, floating action buttons and a table of camera
 * seek bars. Most of these forward user input to mFpvControl or mFPVVideoClient. Seek bar and
 * auto-exposure values are read from the default shared preferences when the view is created,
 * pushed to mFpvControl through onProgressChanged and onClick, and written back by saveSettings
 * when a drag ends or the checkbox is clicked. The adjust fab opens a popup menu that toggles
 * panels, opens size and calibration dialogs, or sends raw video commands.
 */
package org.britevel.android.fragments.widget.video

import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.PopupMenu
import android.widget.SeekBar
import android.widget.TableLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.galbedex.fpvlibrary.enums.PTZAction
import com.galbedex.fpvlibrary.enums.Sizes
import com.galbedex.tower.basekit.utils.common.ToastShow

import java.util.Locale

import kotlin.LazyThreadSafetyMode
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

import org.britevel.android.R
import org.britevel.android.dialogs.BaseDialogFragment
import org.britevel.android.dialogs.SpinnerListDialog
import org.britevel.android.dialogs.SupportYesNoDialog
import org.britevel.android.view.RCJoystickView

class FullWidgetUartLinkVideo : BaseUartVideoWidget(), SeekBar.OnSeekBarChangeListener,
    View.OnClickListener {
    /**
     * Returned by getTAG; it is the same constant for every instance.
     */
    private val TAG: String = "FullWidgetUartLinkVideo"

    override fun getTAG(): String {
        return TAG
    }

    /**
     * Looked up in onViewCreated. If the layout lacks an id, the field stays null and the safe
     * calls make its click wiring do nothing.
     */
    private var fabActionAdjust: FloatingActionButton? = null
    private var fabCameraAltBlack: FloatingActionButton? = null
    private var fabActionLight: FloatingActionButton? = null
    private var fabActionSwitchCamera: FloatingActionButton? = null
    /**
     * Mirror state for the flip menu item, held only in memory. It starts false for each new
     * fragment instance and is toggled before the command is built, so the first flip sends the
     * -x1 -y1 variant.
     */
    private var flip = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching to container; the fragment machinery attaches the returned
        // view.
        return inflater.inflate(R.layout.fragment_widget_uart_video, container, false)
    }

    /**
     * 控件按钮栏
     */
    private val widgetButtonBar by lazy(LazyThreadSafetyMode.NONE) {
        // This lazy has no synchronization, so it must first be read on the main thread after the
        // view exists. If it is read while getView() is null, lazy caches that null for good.
        getView()?.findViewById<View>(R.id.widget_button_bar)
    }

    /**
     * 总线拍照按钮
     */
    private val takePhotoButton by lazy(LazyThreadSafetyMode.NONE) {
        // Same lazy rule as widgetButtonBar; the first read happens in onViewCreated, where
        // getView() is already set.
        getView()?.findViewById<View>(R.id.uvc_take_picture_button)
    }

    /**
     * 录制视频按钮
     */
    private val recordVideo by lazy(LazyThreadSafetyMode.NONE) {
        getView()?.findViewById<View>(R.id.uvc_record_video_button)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both handlers only show a not-implemented toast, and both buttons are hidden further
        // down.
        takePhotoButton?.setOnClickListener { ToastShow.showMsg(R.string.message_tip_not_implemented_yet) }
        recordVideo?.setOnClickListener { ToastShow.showMsg(R.string.message_tip_not_implemented_yet) }
        fabActionAdjust = view.findViewById<FloatingActionButton>(R.id.fab_action_adjust)
        fabCameraAltBlack = view.findViewById<FloatingActionButton>(R.id.fab_camera_alt_black)
        fabActionLight = view.findViewById<FloatingActionButton>(R.id.fab_action_light)
        fabActionSwitchCamera = view.findViewById<FloatingActionButton>(R.id.fab_action_switch_camera)
        // The !! means the layout must contain these three ids, or view creation throws. Each tap
        // sends a single one-key pan-tilt action.
        view.findViewById<View>(R.id.floating_action_up)!!.setOnClickListener {
            mFpvControl?.AkeyControl(
                PTZAction.UP
            )
        }
        view.findViewById<View>(R.id.floating_action_front)!!.setOnClickListener {
            mFpvControl?.AkeyControl(
                PTZAction.FRONT
            )
        }
        view.findViewById<View>(R.id.floating_action_down)!!.setOnClickListener {
            mFpvControl?.AkeyControl(
                PTZAction.DOWN
            )
        }

        // Passes the root view so adjust can find the camera panel and the tripod panel inside it.
        fabActionAdjust?.setOnClickListener { v -> adjust(view, v) }

        fabCameraAltBlack?.setOnClickListener { v -> mFPVVideoClient?.captureSnapshot(null, null) }

        fabActionLight?.setOnClickListener { v -> mFpvControl?.toggleLED() }

        fabActionSwitchCamera?.setOnClickListener { v -> mFpvControl?.switchCamera() }

        // Must be assigned before any seek bar drag, because showCameraControlTableOtherRow
        // dereferences it with !!.
        tableLayout = view.findViewById<TableLayout>(R.id.cameraControlTable)

        // hide these three items
        takePhotoButton?.visibility = View.GONE
        recordVideo?.visibility = View.GONE
        // INVISIBLE keeps the bar's space in the layout, unlike the GONE used for the two buttons
        // above.
        widgetButtonBar?.visibility = View.INVISIBLE


        // The cast requires this view to be a Button. It only hides the camera control panel, the
        // same panel adjust toggles.
        val buttonClose = view.findViewById<View>(R.id.buttonClose);
        (buttonClose as Button).setOnClickListener {
            view.findViewById<View>(R.id.cameraControl)!!.visibility = View.GONE
        }

        // Angle and strength become X and Y, each scaled by sqrt(2). A direction is sent only when
        // one axis stays within ±40 and the other passes ±80, so diagonal moves send nothing.
        // Angle 90, strength 60 gives Y = 84.9 and X ≈ 0, so TOP. Angle 0, strength 60 gives X =
        // 84.9, so LEFT. Angle 45, strength 60 gives X = Y = 60, which fails both checks.
        val rcJoystickLeft = view.findViewById<View>(R.id.joystick_left);
        (rcJoystickLeft as RCJoystickView).setOnMoveListener { angle, strength ->
            val radian = Math.toRadians(angle.toDouble())
            val joystickY: Double = strength * sin(radian) * sqrt(2.0)
            val joystickX: Double = strength * cos(radian) * sqrt(2.0)
            if (abs(joystickX) < 40) {
                if (joystickY > 80) {
                    mFpvControl?.controlDirection(PTZAction.TOP)
                } else if (joystickY < -80) {
                    mFpvControl?.controlDirection(PTZAction.BOTTOM)
                }
            } else if (abs(joystickY) < 40) {
                if (joystickX > 80) {
                    mFpvControl?.controlDirection(PTZAction.LEFT)
                } else if (joystickX < -80) {
                    mFpvControl?.controlDirection(PTZAction.RIGHT)
                }
            }
        }

        // Listeners are attached before setProgress below. So each restored value that differs
        // from the bar's current progress passes through onProgressChanged and is sent to
        // mFpvControl during view creation.
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
        seekBarExposureTime = view.findViewById<SeekBar>(R.id.seekBarExposureTime)
        checkBoxExposureTime = view.findViewById<CheckBox>(R.id.checkBoxExposureTime)
        seekBarExposureTime?.setOnSeekBarChangeListener(this)
        // Starts disabled; the onClick call at the end of this method sets the real enabled state
        // from the restored checkbox.
        seekBarExposureTime?.setEnabled(false)
        // Exposure progress runs 0..140 and onProgressChanged maps it to 2^(progress/10), so
        // values range from 1 to 16384.
        seekBarExposureTime?.setMax(140)
        checkBoxExposureTime?.setOnClickListener(this)
        seekBarBrightness = view.findViewById<SeekBar>(R.id.seekBarBrightness)
        seekBarContrast = view.findViewById<SeekBar>(R.id.seekBarContrast)
        seekBarHue = view.findViewById<SeekBar>(R.id.seekBarHue)
        seekBarSaturation = view.findViewById<SeekBar>(R.id.seekBarSaturation)
        seekBarFps = view.findViewById<SeekBar>(R.id.seekBarFps)
        seekBarBrightness?.setOnSeekBarChangeListener(this)
        seekBarContrast?.setOnSeekBarChangeListener(this)
        seekBarHue?.setOnSeekBarChangeListener(this)
        seekBarSaturation?.setOnSeekBarChangeListener(this)
        seekBarFps?.setOnSeekBarChangeListener(this)
        seekBarBrightness?.setMax(100)
        seekBarContrast?.setMax(100)
        seekBarHue?.setMax(100)
        seekBarSaturation?.setMax(100)
        // 15 is set while max is still the SeekBar default of 100, so it is not clamped. FPS is
        // never saved, so it restarts at 15 each time and sends -f15 here.
        seekBarFps?.setProgress(15)
        seekBarFps?.setMax(30)
        // These are the defaults when nothing is saved: exposure 70 (2^7 = 128), the four color
        // values 50, and auto exposure on.
        seekBarExposureTime?.setProgress(sharedPreferences.getInt(KEY_EXPOSURE, 70))
        seekBarBrightness?.setProgress(sharedPreferences.getInt(KEY_BRIGHTNESS, 50))
        seekBarContrast?.setProgress(sharedPreferences.getInt(KEY_CONTRAST, 50))
        seekBarHue?.setProgress(sharedPreferences.getInt(KEY_HUE, 50))
        seekBarSaturation?.setProgress(sharedPreferences.getInt(KEY_SATURATION, 50))
        checkBoxExposureTime?.setChecked(sharedPreferences.getBoolean(KEY_AUTO_EXPOSURE, true))
        // Applies the restored auto-exposure state: the exposure bar is enabled only when auto is
        // off, the exposure is sent once more, and settings are saved. If the checkbox was not
        // found, v is null and nothing happens.
        onClick(checkBoxExposureTime)
    }

    /**
     * Works as a toggle. If the camera control panel is showing, a tap only hides it; otherwise a
     * popup menu opens anchored to the tapped view. The listener captures ctrls, so item_adjust
     * toggles that same panel. The listener returns false for every item.
     */
    protected fun adjust(rootView: View, view: View) {
        var ctrls = rootView.findViewById<View>(R.id.cameraControl)!!
        if (ctrls.visibility == View.VISIBLE) {
            ctrls.visibility = View.GONE
        } else {
            val popup = PopupMenu(activity, view)
            popup.menuInflater.inflate(R.menu.menu_video, popup.menu)
            popup.setOnMenuItemClickListener(object :
                PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem?): Boolean {
                    when (item!!.itemId) {
                        R.id.item_tripod_ctrls -> {
                            val tripodCtrlsView = rootView.findViewById<View>(R.id.tripod_ctrls)!!
                            if (tripodCtrlsView.visibility == View.GONE) {
                                tripodCtrlsView.visibility = View.VISIBLE
                            } else {
                                tripodCtrlsView.visibility = View.GONE
                            }

                        }

                        R.id.item_adjust -> {
                            if (ctrls.visibility == View.VISIBLE) {
                                ctrls.visibility = View.GONE
                            } else {
                                ctrls.visibility = View.VISIBLE
                            }
                        }

                        R.id.item_size -> {
                            SpinnerListDialog.newInstanceAndShowSize(
                                activity,
                                object : BaseDialogFragment.DialogFragmentListener {
                                    override fun onDialogYes(
                                        dialogTag: String,
                                        i: Any?,
                                        itemPos: Int
                                    ) {
                                        // Ignores any dialog result that is not a Sizes value, so
                                        // only a picked size reaches setResolution.
                                        if (i !is Sizes) {
                                            return
                                        }
                                        mFpvControl?.setResolution(i)
                                    }

                                    override fun onDialogNo(
                                        dialogTag: String?,
                                        continueInstallation: Boolean
                                    ) {
                                    }
                                })
                        }

                        R.id.item_calibrate -> {
                            // Calibration is sent only after the user confirms; choosing No does
                            // nothing.
                            SupportYesNoDialog.newInstanceAndShow(activity,
                                "item_calibrate",
                                null,
                                getString(R.string.pan_tilt_calibration_remind),
                                object : BaseDialogFragment.DialogFragmentListener {
                                    override fun onDialogYes(
                                        dialogTag: String,
                                        obj: Any?,
                                        pos: Int
                                    ) {
                                        mFpvControl?.calibrateTripod()
                                    }

                                    override fun onDialogNo(
                                        dialogTag: String,
                                        isDismiss: Boolean
                                    ) {
                                    }
                                })
                        }

                        R.id.item_flip -> {
                            flip = !flip
                            // The command is built from the already toggled flag, ends in CRLF,
                            // and toByteArray sends it as UTF-8 bytes.
                            val command = if (flip) "AT+VIDEO -x1 -y1\r\n" else "AT+VIDEO -x0 -y0\r\n"
                            mFpvControl?.sendVideo(command.toByteArray())
                        }
                    }
                    return false
                }
            })
            popup.show()
        }
    }

    /**
     * Set in onViewCreated. onProgressChanged, onClick and saveSettings read these with !!, so
     * those methods must not run before then.
     */
    private var seekBarBrightness: SeekBar? = null
    private var seekBarContrast: SeekBar? = null
    private var seekBarHue: SeekBar? = null
    private var seekBarSaturation: SeekBar? = null
    private var seekBarExposureTime: SeekBar? = null
    private var seekBarFps: SeekBar? = null
    private var checkBoxExposureTime: CheckBox? = null

    /**
     * Keys in the default shared preferences. onViewCreated uses them to restore values and
     * saveSettings uses them to write; FPS has no key.
     */
    val KEY_BRIGHTNESS = "_key_brightness"
    val KEY_CONTRAST = "_key_contrast"
    val KEY_HUE = "_key_hue"
    val KEY_SATURATION = "_key_saturation"
    val KEY_EXPOSURE = "_key_exposure"
    val KEY_AUTO_EXPOSURE = "_key_auto_exposure"

    /**
     * Runs for both user and programmatic changes, since fromUser is never checked. Exposure reads
     * its own bar and sends 2^(progress/10) truncated to Int, plus the auto flag: progress 75
     * gives 181.02, sent as 181. Any of the four color bars resends all four current values
     * together. FPS formats with Locale.US so digits stay ASCII; progress 20 sends AT+VIDEO -f20
     * plus CRLF.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when (seekBar?.getId()) {
            R.id.seekBarExposureTime -> {
                mFpvControl?.setExposureTime(
                    2.0.pow(
                        seekBarExposureTime!!.getProgress().toDouble() / 10.0
                    ).toInt(), checkBoxExposureTime!!.isChecked()
                )
            }

            R.id.seekBarBrightness, R.id.seekBarContrast, R.id.seekBarHue, R.id.seekBarSaturation -> mFpvControl?.setCSC(
                seekBarBrightness!!.getProgress(), seekBarContrast!!.getProgress(),
                seekBarHue!!.getProgress(), seekBarSaturation!!.getProgress()
            )


            R.id.seekBarFps -> {
                mFpvControl?.sendVideo(
                    String.format(
                        Locale.US,
                        "AT+VIDEO -f%d\r\n",
                        progress
                    ).toByteArray()
                )
            }
        }
    }

    /**
     * While dragging, the other rows are hidden; the seek bar's parent is passed as the row to
     * keep.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        showCameraControlTableOtherRow(seekBar?.getParent() as? View, false)
    }

    /**
     * Restores the table, then saves every setting once per drag rather than on each progress
     * step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        showCameraControlTableOtherRow(seekBar?.getParent() as? View, true)
        saveSettings()
    }

    /**
     * Writes all six values from the current widgets. commit writes synchronously on the calling
     * thread.
     */
    private fun saveSettings() {
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putInt(KEY_BRIGHTNESS, seekBarBrightness!!.getProgress())
        editor.putInt(KEY_CONTRAST, seekBarContrast!!.getProgress())
        editor.putInt(KEY_HUE, seekBarHue!!.getProgress())
        editor.putInt(KEY_SATURATION, seekBarSaturation!!.getProgress())
        editor.putInt(KEY_EXPOSURE, seekBarExposureTime!!.getProgress())
        editor.putBoolean(KEY_AUTO_EXPOSURE, checkBoxExposureTime!!.isChecked())
        editor.commit()
    }

    private var tableLayout: TableLayout? = null

    /**
     * Rows are compared by identity with the table's direct children, so excludeRow stays visible
     * only if the seek bar's parent is one of them. INVISIBLE keeps row positions fixed during the
     * drag. The overlay color moves between table and row: during a drag only the active row is
     * dimmed, and after release the whole table is.
     */
    private fun showCameraControlTableOtherRow(excludeRow: View?, show: Boolean) {
        if (tableLayout!!.getChildCount() > 0) {
            for (i in 0 until tableLayout!!.getChildCount()) {
                val row = tableLayout!!.getChildAt(i)
                if (row != excludeRow) {
                    row.visibility = if (show) View.VISIBLE else View.INVISIBLE
                }
            }
        }

        if (excludeRow != null) {
            excludeRow.setBackgroundColor(if (show) Color.TRANSPARENT else getResources().getColor(R.color.black_deep_overlay))
        }

        if (tableLayout != null) {
            tableLayout!!.setBackgroundColor(if (show) getResources().getColor(R.color.black_deep_overlay) else Color.TRANSPARENT)
        }
    }

    /**
     * Handles only the exposure checkbox. Checking auto disables the manual bar. In either state
     * the current bar value and the auto flag are sent (progress 70 sends 128), and then settings
     * are saved.
     */
    override fun onClick(v: View?) {
        when (v?.getId()) {
            R.id.checkBoxExposureTime -> {
                if (seekBarExposureTime != null) {
                    seekBarExposureTime!!.setEnabled(!(v as CheckBox).isChecked())
                }
                mFpvControl?.setExposureTime(
                    Math.pow(
                        2.0,
                        seekBarExposureTime!!.getProgress().toDouble() / 10.0
                    ).toInt(), checkBoxExposureTime!!.isChecked()
                )
                saveSettings()
            }
        }
    }
}
