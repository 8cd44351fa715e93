package com.galbedex.tower.basekit.utils

import android.content.Context
import android.util.Base64
import java.io.File

object BaseBusinessUtils {
    /**
     * The app's external cache directory, or its internal one when there is no external storage.
     */
    fun getCacheDir(context: Context): String {
        return (context.externalCacheDir ?: context.cacheDir).absolutePath
    }

    /**
     * The file's bytes as Base64 (no line breaks); null for a missing path or file.
     */
    fun imageToBase64(path: String?): String? {
        if (path.isNullOrEmpty()) return null
        val file = File(path)
        if (!file.isFile) return null
        return Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
    }
}
