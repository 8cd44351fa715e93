/*
 * Each constant ties a view id to a label and may supply the fragment shown when maximised.
 * getWidgetById finds a constant by a linear search over values() and returns null when no id
 * matches.
 */
package org.britevel.android.fragments.widget

import androidx.annotation.IdRes
import androidx.annotation.StringRes
import org.britevel.android.R
import org.britevel.android.fragments.widget.video.FullWidgetUartLinkVideo

/**
 * The flight widgets that WidgetActivity can show maximised, found by their id.
 */
enum class TowerWidgets(@IdRes val idRes: Int, @StringRes val labelResId: Int) {
    UART_VIDEO(R.id.tower_widget_uart_video, R.string.label_widget_uart_video) {
        // Each read builds a new fragment.
        override val maximizedFragment: TowerWidget
            get() = FullWidgetUartLinkVideo()
    };

    open val maximizedFragment: TowerWidget?
        get() = null

    companion object {
        @JvmStatic
        fun getWidgetById(id: Int): TowerWidgets? = values().firstOrNull { it.idRes == id }
    }
}
