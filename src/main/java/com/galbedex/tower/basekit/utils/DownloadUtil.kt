/*
 * Saves an HTTP response body to a file on a new worker thread. It reports start, progress,
 * completion or failure to a DownloadListener.
 */
package com.galbedex.tower.basekit.utils

import com.galbedex.tower.basekit.utils.common.LibKit
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File

object DownloadUtil {
    /**
     * Writes the (streaming) body to [savePath] on its own thread; the listener is called on the
     * main thread, progress in percent of the body's length.
     */
    fun writeResponseToDisk(savePath: String, response: Response<out ResponseBody?>, listener: DownloadListener) {
        val body = response.body()
        // A failed status or a missing body fails at once on the caller's thread, and onStart is
        // never called.
        if (!response.isSuccessful || body == null) {
            listener.onFail("HTTP " + response.code())
            return
        }
        // onStart runs on the calling thread before the worker starts. Later callbacks are posted
        // through LibKit's handler.
        listener.onStart()
        Thread {
            try {
                val file = File(savePath)
                // Missing parent folders are created. If that fails, opening the output stream
                // throws and the download is reported as failed.
                file.parentFile?.mkdirs()
                // contentLength is -1 when the length is unknown, and then no progress is posted.
                val total = body.contentLength()
                var written = 0L
                body.byteStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            written += n
                            if (total > 0) {
                                // Computed in Long so written * 100 cannot overflow Int. For
                                // example, 500,000 of 2,000,000 bytes gives 25.
                                val percent = (written * 100 / total).toInt()
                                // Posted once per buffer read, so the same percent can arrive many
                                // times. With no handler from LibKit, progress, finish and failure
                                // are all dropped.
                                LibKit.getHandler()?.post { listener.onProgress(percent) }
                            }
                        }
                    }
                }
                LibKit.getHandler()?.post { listener.onFinish(file.absolutePath) }
            } catch (e: Exception) {
                // Any exception ends the download with its text. A partly written file stays on
                // disk.
                LibKit.getHandler()?.post { listener.onFail(e.toString()) }
            }
        }.start()
    }
}
