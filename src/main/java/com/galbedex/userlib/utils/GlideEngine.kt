package com.galbedex.userlib.utils

import android.content.Context
import android.widget.ImageView
import com.galbedex.tower.basekit.utils.ImageLoader
import com.luck.picture.lib.engine.ImageEngine

/**
 * The picture picker's image engine; loads through the app's ImageLoader.
 */
class GlideEngine private constructor() : ImageEngine {
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        ImageLoader.load(context, url, imageView)
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        ImageLoader.load(context, url, imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        ImageLoader.load(context, url, imageView)
    }

    companion object {
        private val instance by lazy { GlideEngine() }

        @JvmStatic
        fun createGlideEngine(): GlideEngine = instance
    }
}
