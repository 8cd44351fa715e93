/*
 * Download callbacks. DownloadUtil gives percent progress and the saved file's absolute path.
 */
package com.galbedex.tower.basekit.utils

interface DownloadListener {
    fun onStart()

    fun onProgress(currentLength: Int)

    fun onFinish(path: String)

    fun onFail(errorInfo: String)
}
