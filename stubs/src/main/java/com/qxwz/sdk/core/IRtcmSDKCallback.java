// Stand-in (stubs/): RTK correction service SDK callback (com.qxwz.sdk.core.IRtcmSDKCallback).
package com.qxwz.sdk.core;

import java.util.List;

public interface IRtcmSDKCallback {
    /** A chunk of correction (RTCM) data. */
    void onData(int type, byte[] data);

    void onStatus(int code);

    /** 201: authenticated, with the capabilities (streams) the account may start. */
    void onAuth(int code, List<CapInfo> caps);

    /** 101: the correction stream runs. */
    void onStart(int code, int timeout);
}
