// Stand-in (stubs/): EasyPlayer's RTSP client (native player with a licence key); it pulls nothing and relays through the pusher given by setRTMPInfo.
package org.easydarwin.video;

import android.content.Context;
import android.os.ResultReceiver;
import android.view.TextureView;

import org.easydarwin.easyrtmp.push.Pusher;
import org.easydarwin.push.InitCallback;

public class EasyPlayerClient {
    private final Context context;
    private final String key;
    private final ResultReceiver receiver;
    private Pusher pusher;
    private String rtspUrl;

    public EasyPlayerClient(Context context, String key, TextureView view, ResultReceiver receiver) {
        this.context = context;
        this.key = key;
        this.receiver = receiver;
    }

    public void setRTMPInfo(Pusher pusher, String url, String key, InitCallback callback) {
        this.pusher = pusher;
        if (pusher != null) pusher.initPush(url, key, callback);
    }

    /** Starts pulling the RTSP url and, when a pusher is set, the relay. */
    public int start(String url, int type, int sendOption, int mediaType, String user, String pwd, String recordPath) {
        rtspUrl = url;
        if (pusher != null) pusher.start();
        return 1;
    }

    public void stop() {
        if (pusher != null) pusher.stop();
        rtspUrl = null;
    }

    public String getUrl() {
        return rtspUrl;
    }
}
