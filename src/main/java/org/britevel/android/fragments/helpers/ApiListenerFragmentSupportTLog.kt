/*
 * Links API-listening fragments to a host activity that supplies tlog data, subscribing to its
 * updates only while the API is connected.
 */
package org.britevel.android.fragments.helpers

import android.app.Activity
import org.britevel.android.model.TLogDataProvider
import org.britevel.android.model.TLogViewerUi
import org.britevel.android.tlog.TLogPlayData

abstract class ApiListenerFragmentSupportTLog : ApiListenerFragment(), TLogViewerUi {

    private var tLogDataProvider: TLogDataProvider? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The provider stays null unless the subclass opts in and the activity implements
        // TLogDataProvider, so the register and unregister calls then do nothing.
        if (isSupportTLog && activity is TLogDataProvider) {
            tLogDataProvider = activity
        }
    }

    override fun onApiConnected() {
        tLogDataProvider?.registerForTLogDataUpdate(this)
    }

    override fun onApiDisconnected() {
        tLogDataProvider?.unregisterForTLogDataUpdate(this)
    }

    override fun onDetach() {
        super.onDetach()
        tLogDataProvider = null
    }

    /**
     * Empty by default, so subclasses that opt in override it to handle each update.
     */
    override fun notifyTLogEventUpdated(pro: TLogPlayData) {}

    // Subclasses override this to receive tlog data updates from the hosting activity.
    protected open val isSupportTLog: Boolean
        get() = false
}
