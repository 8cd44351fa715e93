/*
 * Turns text or a string resource into a short or long toast, posted through LibKit's handler and
 * shown with LibKit's context.
 */
package com.galbedex.tower.basekit.utils.common

import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Toasts on the main thread, from any thread.
 */
object ToastShow {
    fun showMsg(msg: String?) = show(msg, Toast.LENGTH_SHORT)

    fun showMsg(@StringRes id: Int) = show(LibKit.getStringByRecouse(id), Toast.LENGTH_SHORT)

    fun showLongMsg(msg: String?) = show(msg, Toast.LENGTH_LONG)

    fun showLongMsg(@StringRes id: Int) = show(LibKit.getStringByRecouse(id), Toast.LENGTH_LONG)

    private fun show(msg: String?, duration: Int) {
        // Null or empty text shows nothing. If LibKit gives no handler, the toast is dropped.
        if (msg.isNullOrEmpty()) return
        LibKit.getHandler()?.post { Toast.makeText(LibKit.getContext(), msg, duration).show() }
    }
}
