package com.galbedex.tower.basekit.utils.common

/**
 * 判断浮点数是否相等
 */

object NumberUtil {

    /* 容差为 0.0 */
    fun isFloatEqual(a: Float, b: Float) = isDoubleEqual(a.toDouble(), b.toDouble())

    /* 容差为 0.0 */
    fun isDoubleEqual(a: Double, b: Double) = Math.abs(a - b) <= 0.0

    /* 容差为 0.0 */
    fun isFloatNotEqual(a: Float, b: Float) = isDoubleNotEqual(a.toDouble(), b.toDouble())

    /* 容差为 0.0 */
    fun isDoubleNotEqual(a: Double, b: Double) = Math.abs(a - b) > 0.0
}
