/*
 * Holds one process-wide D2dController, built from the application context. initD2dController must
 * run first: until then dpPrefs is null, so startH16Signal does nothing and stopH16Signal only
 * clears state. Polling starts and stops on the controller only when the stored device is H16.
 * Both calls reset the d2dConnection flag that isConnected reports.
 */
package org.britevel.android.helpers

import android.content.Context
import com.fishsemi.sdk.d2dcontrol.D2dController
import org.britevel.android.enums.SelectDeviceEnum
import org.britevel.android.utils.prefs.BriteVelPrefs

/**
 * D2d 控制器工具类
 */
object D2dControllerHelper {
    private var mContext: Context? = null
    private var dpPrefs: BriteVelPrefs? = null
    private var mD2dController: D2dController? = null


    fun initD2dController(context: Context) {
        mContext = context.applicationContext
        dpPrefs = BriteVelPrefs.getInstance(mContext)
        mD2dController = D2dController(mContext, InitD2dControllerListener())
        mD2dController?.start()
    }

    internal var d2dConnection = false;

    fun isConnected(): Boolean = d2dConnection

    internal var mD2dListener: D2dListener? = null

    /**
     * 开启信号轮询
     */
    fun startH16Signal(listener: D2dListener) {
        val dv = dpPrefs?.selectDevice
        if (mD2dController != null && dv == SelectDeviceEnum.H16) {
            d2dConnection = false
            mD2dListener = listener
            mD2dController?.start()
        }
    }

    /**
     * 停止信号轮询
     */
    fun stopH16Signal() {
        val dv = dpPrefs?.selectDevice
        d2dConnection = false
        mD2dListener = null
        // The flag and listener are cleared for any device, but the controller stops only for H16,
        // and its errors are only logged.
        if (mD2dController != null && dv == SelectDeviceEnum.H16) {
            try {
                mD2dController?.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    interface D2dListener {
        /**
         * H16信号更新
         */
        fun onControllerH6SignalChanged(signal: Int)
    }
}
