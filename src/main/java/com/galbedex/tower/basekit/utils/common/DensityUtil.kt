/*
 * Converts between dp, sp and pixels with the display metrics, rounding to the nearest whole
 * number, and reads the screen size in pixels.
 */
package com.galbedex.tower.basekit.utils.common

import android.content.Context

object DensityUtil {
    /**
     * Adding 0.5 before truncating rounds: 10 dp at density 2.75 is 27.5 + 0.5, which gives 28 px.
     */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun sp2px(context: Context, sp: Float): Int = (sp * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()

    @JvmStatic
    fun px2dp(context: Context, px: Float): Int = (px / context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * A null context gives 0 instead of throwing.
     */
    @JvmStatic
    fun getScreenWidth(context: Context?): Int = context?.resources?.displayMetrics?.widthPixels ?: 0

    @JvmStatic
    fun getScreenHeight(context: Context?): Int = context?.resources?.displayMetrics?.heightPixels ?: 0
}
