/*
 * Reads the app's display name from its application label, as text.
 */
package com.galbedex.tower.basekit.utils

import android.content.Context

object AppUtils {
    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()
}
