/*
 * Adapts the picture picker's image engine to the app's ImageLoader. Every load method passes its
 * context, url and view straight through, so full, folder and grid images load the same way. One
 * instance, built on first request, is shared by all callers.
 */
package com.galbedex.userlib.utils

import android.content.Context
import android.widget.ImageView
import com.galbedex.tower.basekit.utils.ImageLoader
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * The picture picker's image engine; loads through the app's ImageLoader.
 */
class GlideEngine private constructor() : ImageEngine {
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        ImageLoader.load(context, url, imageView)
    }

    /**
     * longImageView is ignored, and onHideLoading runs as soon as load returns, whatever
     * ImageLoader still does after that.
     */
    override fun loadImage(
        context: Context, url: String, imageView: ImageView,
        longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?
    ) {
        callback?.onShowLoading()
        ImageLoader.load(context, url, imageView)
        callback?.onHideLoading()
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        ImageLoader.load(context, url, imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        ImageLoader.load(context, url, imageView)
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls get the same engine.
         */
        private val instance by lazy { GlideEngine() }

        @JvmStatic
        fun createGlideEngine(): GlideEngine = instance
    }
}
