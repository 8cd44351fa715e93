package org.britevel.android.helpers

import com.fishsemi.sdk.d2dcontrol.D2dController

/**
 * Passes the H16 air-link state and signal strength from the D2D controller to D2dControllerHelper.
 */
class InitD2dControllerListener : D2dController.D2dControllerListener {

    override fun onConnectionChanged(connected: Boolean) {
        D2dControllerHelper.d2dConnection = connected
    }

    override fun onSignalStrengthChanged(signal: Int) {
        D2dControllerHelper.mD2dListener?.onControllerH6SignalChanged(signal)
    }
}
