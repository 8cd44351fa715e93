// Stand-in (stubs/): FPV link SDK start-up (com.galbedex.fpvlibrary.SDKInit).
package com.galbedex.fpvlibrary;

/**
 * The SDK's one-time set-up; it only keeps whether its debug log is on.
 */
public class SDKInit {

    private static final SDKInit INSTANCE = new SDKInit();

    private boolean debug;

    public static SDKInit getInstance() {
        return INSTANCE;
    }

    public void init(boolean debug) {
        this.debug = debug;
    }
}
