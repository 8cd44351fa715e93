package org.britevel.android.fragments.widget

import androidx.fragment.app.Fragment

/**
 * A flight widget's fragment; WidgetActivity reads its type to keep the maximised one in place.
 */
abstract class TowerWidget : Fragment() {
    abstract val widgetType: TowerWidgets
}
