/*
 * Lets a UI receive each TLogPlayData update during playback.
 */
package org.britevel.android.model

import org.britevel.android.tlog.TLogPlayData

interface TLogViewerUi {
    fun notifyTLogEventUpdated(pro: TLogPlayData)
}
