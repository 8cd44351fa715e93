package org.britevel.android.model

/**
 * A host (the flight-log playback screen) that hands its playback frames to registered viewers.
 */
interface TLogDataProvider {
    fun registerForTLogDataUpdate(subscriber: TLogViewerUi)

    fun unregisterForTLogDataUpdate(subscriber: TLogViewerUi)
}
