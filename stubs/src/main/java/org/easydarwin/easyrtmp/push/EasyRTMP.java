// Stand-in (stubs/): EasyRTMP pusher (native RTMP relay with a licence key); it opens a TCP connection to the RTMP URL's host:port and reports the push states.
package org.easydarwin.easyrtmp.push;

import org.easydarwin.push.InitCallback;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Status codes as the callers map them: 1 connecting, 2 connected, 3 connect failed, 5 pushing,
 * 6 disconnected, -1 invalid key.
 */
public class EasyRTMP implements Pusher {
    private final int type;
    private String url;
    private InitCallback callback;
    private volatile Socket socket;

    public EasyRTMP(int type) {
        this.type = type;
    }

    @Override
    public void initPush(String url, String key, InitCallback callback) {
        this.url = url;
        this.callback = callback;
        if (key == null || key.isEmpty()) report(-1);
    }

    @Override
    public void start() {
        new Thread(() -> {
            report(1);
            try {
                URI uri = URI.create(url);
                Socket s = new Socket();
                s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 1935), 3000);
                socket = s;
                report(2);
                OutputStream out = s.getOutputStream();
                out.write(("PUBLISH " + url + "\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
                report(5);
            } catch (IOException | RuntimeException e) {
                report(3);
            }
        }, "EasyRTMP").start();
    }

    @Override
    public void stop() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            report(6);
        }
    }

    public boolean isPushing() {
        return socket != null;
    }

    private void report(int code) {
        if (callback != null) callback.onCallback(code);
    }
}
