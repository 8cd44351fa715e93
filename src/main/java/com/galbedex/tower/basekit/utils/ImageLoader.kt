package com.galbedex.tower.basekit.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.galbedex.tower.basekit.utils.common.LibKit
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.Executors

/**
 * Loads an image from an http(s) URL or a file path into an ImageView, off the main thread.
 */
object ImageLoader {
    private val client by lazy { OkHttpClient() }
    private val executor = Executors.newSingleThreadExecutor()

    fun load(context: Context, url: String?, imageView: ImageView?) {
        if (url.isNullOrEmpty() || imageView == null) return
        imageView.tag = url
        executor.execute {
            val bytes = try {
                if (url.startsWith("http")) {
                    client.newCall(Request.Builder().url(url).build()).execute().use { it.body()?.bytes() }
                } else {
                    File(url).readBytes()
                }
            } catch (e: Exception) {
                LogUtils.test("ImageLoader: $url $e")
                null
            } ?: return@execute
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return@execute
            LibKit.getHandler()?.post {
                // A later load into the same view wins.
                if (imageView.tag == url) imageView.setImageBitmap(bitmap)
            }
        }
    }
}
