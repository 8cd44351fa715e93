/*
 * Dialog for entering RTSP and RTMP addresses, with a checkbox whose initial state comes from
 * CacheHelper.getLivePath() and one toggle button. The isLive flag decides what a press does: each
 * press flips the flag. If the flag is now true, the dialog reads the trimmed fields and calls
 * delegate.open; otherwise it calls delegate.close, and it dismisses itself in both cases. Callers
 * use setPath to prefill the addresses and setLive to set the starting state. The getters return
 * the stored addresses and the checkbox state.
 */
package org.britevel.android.dialogs.live

import android.content.Context
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.galbedex.tower.basekit.ui.dialog.UIDialog
import com.galbedex.tower.basekit.utils.common.CacheHelper
import com.galbedex.tower.basekit.utils.common.LibKit
import com.galbedex.tower.basekit.utils.common.ScreenUtils
import org.britevel.android.R

//rtmp地址
class RTMPDialog(context: Context) : UIDialog(context) {

    /**
     * The stored addresses change only through setPath or through a press that opens, so later
     * edits in the fields are not reflected until then.
     */
    private var rtsp:String? =null
    private var rtmp:String? =null
    private var isLive:Boolean =false

    private var delegate: Delegate? = null

    private var etRtspPath: EditText? = null
    private var etRtmpPath: EditText? = null
    private var checkboxPath: CheckBox? =null


    interface Delegate {
        fun open(rtmp:String? ,rtsp:String?,isLive:Boolean)
        fun close()
    }

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    /**
     * initView must run before initData, because initData writes into the views that initView
     * looks up.
     */
    init {
        setContentView(R.layout.dialog_rtmp_live)
        setCancelable(true)
        initView(context)
        initData()

    }

    override fun getWindowWidth(): Int {
        // 400 dp converted to pixels for the current screen density.
        return ScreenUtils.dip2px(context, 400f)
    }

    private var btnAction: Button? = null


    private fun initView(context: Context) {
        etRtspPath = findViewById(R.id.etRtspPath)
        etRtmpPath = findViewById(R.id.etRtmpPath)
        btnAction = findViewById(R.id.btnAction)

        checkboxPath = findViewById(R.id.checkbox_path)
        checkboxPath?.isChecked =CacheHelper.getLivePath()

        // Example: with isLive false, a press sets it to true and calls open with the trimmed
        // text; the next press sets it back to false and calls close.
        btnAction?.setOnClickListener {
            isLive = !isLive
            if (isLive) {
                rtmp = etRtmpPath?.text?.toString()?.trim()
                rtsp = etRtspPath?.text?.toString()?.trim()
                //打开链接
                delegate?.open(rtmp,rtsp, isLive)
            } else {
                //关闭链接
                delegate?.close()
            }
            dismiss()
        }
    }

    private fun initData() {
        etRtspPath?.setText(rtsp)
        etRtmpPath?.setText(rtmp)
        if (isLive) {
            btnAction?.text = LibKit.getContext().getString(R.string.live_close)
        } else {
            btnAction?.text = LibKit.getContext().getString(R.string.live_open)
        }
    }

    /**
     * The next press starts from this value, so setLive(true) makes that press call close.
     */
    fun setLive(isLive: Boolean) {
        this.isLive = isLive
        if (isLive) {
            btnAction?.text = LibKit.getContext().getString(R.string.live_close)
        } else {
            btnAction?.text = LibKit.getContext().getString(R.string.live_open)
        }
    }


    /**
     * Updates both the stored values returned by the getters and the visible fields.
     */
    fun setPath(rtmp: String?, rtsp: String?) {
        this.rtsp = rtsp
        this.rtmp = rtmp
        etRtspPath?.setText(rtsp)
        etRtmpPath?.setText(rtmp)

    }


    fun getRTSPPath():String{
        // Returns an empty string instead of null when no address has been set.
        return rtsp?:""
    }

    //rtmp 地址
    fun getRTMPPath():String{
        return rtmp?:""
    }

    //是否保存线路信息
    fun getIsSavePath():Boolean{
        // Reports the checkbox as the user left it; this dialog never writes that choice back to
        // CacheHelper.
        return checkboxPath!!.isChecked
    }

}
