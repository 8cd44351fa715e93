/*
 * Base for video fragments whose on-screen control can be shown or hidden.
 */
package org.britevel.android.fragments.video

import androidx.fragment.app.Fragment

abstract class BaseVideoFragment : Fragment() {

    abstract fun openControl()

    abstract fun closeControl()
}
