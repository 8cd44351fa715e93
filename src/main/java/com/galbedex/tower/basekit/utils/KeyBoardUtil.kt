/*
 * Closes the soft keyboard through InputMethodManager, using the window token of the focused view.
 */
package com.galbedex.tower.basekit.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object KeyBoardUtil {
    /**
     * Hides the soft keyboard of the activity's focused view.
     */
    fun hideInput(context: Context) {
        // Does nothing unless the context is an Activity with a focused view.
        val view = (context as? Activity)?.currentFocus ?: return
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
