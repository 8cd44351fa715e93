/*
 * Checks connectivity through ConnectivityManager's deprecated active-network info.
 */
package com.galbedex.tower.basekit.http.utils

import android.content.Context
import android.net.ConnectivityManager

object NetWorkUtil {
    /**
     * True when the phone has a connected network.
     */
    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the value is null, and the == true comparison turns it into
        // false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
