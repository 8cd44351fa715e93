package com.galbedex.tower.basekit.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date and time text in the given pattern.
 */
object ISO8601 {
    @JvmStatic
    fun fromMilliSecondToPattern(millis: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.US).format(Date(millis))
}
