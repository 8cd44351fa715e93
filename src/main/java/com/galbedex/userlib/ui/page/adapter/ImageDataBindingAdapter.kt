/*
 * Handles the image attribute in data-bound layouts by loading the bound URL into the ImageView
 * through ImageLoader, using the app-wide LibKit context.
 */
package com.galbedex.userlib.ui.page.adapter

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.galbedex.tower.basekit.utils.ImageLoader
import com.galbedex.tower.basekit.utils.common.LibKit

object ImageDataBindingAdapter {

    @BindingAdapter("image")
    @JvmStatic
    fun setImage(iv: ImageView, url: String?) {
        ImageLoader.load(LibKit.context, url, iv)
    }

}
