package org.britevel.android.model

import org.britevel.android.tlog.TLogPlayData

interface TLogViewerUi {
    /**
     * The play data may be null, and implementations must accept that.
     */
    fun notifyTLogEventUpdated(pro: TLogPlayData?)
}
