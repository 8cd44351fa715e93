// Stand-in (stubs/): FishSemi RC SDK D2dController — the H16 controller's air-link (D2D) modem.
package com.fishsemi.sdk.d2dcontrol;

import android.content.Context;

/**
 * The real controller polls the remote controller's radio modem. There is no such modem on this
 * host: start() reports the link as down and no signal strength ever arrives.
 */
public class D2dController {

    public interface D2dControllerListener {
        void onConnectionChanged(boolean connected);

        void onSignalStrengthChanged(int signal);
    }

    private final Context context;
    private final D2dControllerListener listener;
    private boolean started;

    public D2dController(Context context, D2dControllerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start() {
        started = true;
        if (listener != null) listener.onConnectionChanged(false);
    }

    public void stop() {
        started = false;
    }
}
