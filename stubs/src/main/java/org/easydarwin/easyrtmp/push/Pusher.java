// Stand-in (stubs/): EasyRTMP's Pusher interface (org.easydarwin.easyrtmp.push).
package org.easydarwin.easyrtmp.push;

import org.easydarwin.push.InitCallback;

public interface Pusher {
    void initPush(String url, String key, InitCallback callback);

    void start();

    void stop();
}
