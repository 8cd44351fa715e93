// Stand-in (stubs/): RTK correction service SDK (com.qxwz.sdk.core.RtcmSDKManager), as an NTRIP client.
package com.qxwz.sdk.core;

import android.util.Base64;

import com.qxwz.sdk.configs.AccountInfo;
import com.qxwz.sdk.configs.SDKConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks NTRIP to the correction caster at system properties qxwz.caster.host (default
 * rtk.vendor.example) and qxwz.caster.port (default 8002), signing in with the account's key and
 * secret. auth() reads the caster's source table: each stream becomes a CapInfo (ids from 1).
 * start(capId) opens that stream; every GGA sentence given to sendGga goes to the caster and
 * every chunk the caster sends comes back through onData.
 * Codes: onAuth 201 ok / 202 refused or unreachable; onStart 101 ok / 102 failed / 103 unknown
 * capability; onStatus 301 stream closed by the caster.
 */
public class RtcmSDKManager {

    public static final int AUTH_OK = 201;
    public static final int AUTH_FAILED = 202;
    public static final int START_OK = 101;
    public static final int START_FAILED = 102;
    public static final int START_NO_CAP = 103;
    public static final int STATUS_STREAM_CLOSED = 301;
    public static final int DATA_TYPE_RTCM = 1;

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final RtcmSDKManager INSTANCE = new RtcmSDKManager();

    private SDKConfig config;
    private final List<CapInfo> caps = new ArrayList<>();
    private Socket stream;

    public static RtcmSDKManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(SDKConfig config) {
        this.config = config;
        caps.clear();
    }

    /**
     * Reads the caster's source table on a worker thread and reports through onAuth.
     */
    public void auth() {
        final SDKConfig cfg;
        synchronized (this) {
            cfg = config;
        }
        if (cfg == null) return;
        new Thread("rtcm-auth") {
            @Override
            public void run() {
                List<CapInfo> found = new ArrayList<>();
                int code = AUTH_FAILED;
                try (Socket socket = connect()) {
                    String reply = request(socket, "/", cfg.getAccountInfo());
                    if (reply.startsWith("SOURCETABLE 200")) {
                        for (String line : reply.split("\r\n")) {
                            if (line.startsWith("STR;")) {
                                found.add(new CapInfo(found.size() + 1, line.split(";")[1]));
                            }
                        }
                        code = AUTH_OK;
                    }
                } catch (IOException ignored) {
                    // unreachable caster: refused
                }
                synchronized (RtcmSDKManager.this) {
                    if (config != cfg) return;
                    caps.clear();
                    caps.addAll(found);
                }
                if (cfg.getRtcmSDKCallback() != null) cfg.getRtcmSDKCallback().onAuth(code, found);
            }
        }.start();
    }

    /**
     * Opens the stream of an authenticated capability (blocking) and reads it on a worker thread.
     */
    public void start(int capId) {
        final SDKConfig cfg;
        CapInfo cap = null;
        synchronized (this) {
            cfg = config;
            for (CapInfo c : caps) {
                if (c.getCapId() == capId) cap = c;
            }
        }
        if (cfg == null) return;
        final IRtcmSDKCallback callback = cfg.getRtcmSDKCallback();
        if (cap == null) {
            if (callback != null) callback.onStart(START_NO_CAP, 0);
            return;
        }
        stop(capId);
        final Socket socket;
        try {
            socket = connect();
            String reply = request(socket, "/" + cap.getMountpoint(), cfg.getAccountInfo());
            if (!reply.startsWith("ICY 200")) {
                socket.close();
                if (callback != null) callback.onStart(START_FAILED, 0);
                return;
            }
        } catch (IOException e) {
            if (callback != null) callback.onStart(START_FAILED, 0);
            return;
        }
        synchronized (this) {
            stream = socket;
        }
        if (callback != null) callback.onStart(START_OK, 0);
        new Thread("rtcm-stream") {
            @Override
            public void run() {
                byte[] buf = new byte[1024];
                try {
                    InputStream in = socket.getInputStream();
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        byte[] chunk = new byte[n];
                        System.arraycopy(buf, 0, chunk, 0, n);
                        if (callback != null) callback.onData(DATA_TYPE_RTCM, chunk);
                    }
                } catch (IOException ignored) {
                    // closed by stop()
                }
                boolean closedByCaster;
                synchronized (RtcmSDKManager.this) {
                    closedByCaster = stream == socket;
                    if (closedByCaster) stream = null;
                }
                if (closedByCaster && callback != null) callback.onStatus(STATUS_STREAM_CLOSED);
            }
        }.start();
    }

    /**
     * Sends one NMEA GGA sentence to the caster; dropped while no stream runs.
     */
    public void sendGga(String gga) {
        Socket socket;
        synchronized (this) {
            socket = stream;
        }
        if (socket == null || gga == null) return;
        String line = gga.endsWith("\n") ? gga : gga + "\r\n";
        try {
            OutputStream out = socket.getOutputStream();
            out.write(line.getBytes(StandardCharsets.US_ASCII));
            out.flush();
        } catch (IOException ignored) {
            // the reader thread reports the closed stream
        }
    }

    public void stop(int capId) {
        Socket socket;
        synchronized (this) {
            socket = stream;
            stream = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void cleanup() {
        stop(0);
        synchronized (this) {
            config = null;
            caps.clear();
        }
    }

    private static Socket connect() throws IOException {
        String host = System.getProperty("qxwz.caster.host", "rtk.vendor.example");
        int port = Integer.parseInt(System.getProperty("qxwz.caster.port", "8002"));
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        return socket;
    }

    /**
     * Sends an NTRIP request and returns the caster's reply header (for a source table, the
     * whole table).
     */
    private static String request(Socket socket, String path, AccountInfo account) throws IOException {
        String user = account == null ? "" : account.getKey() + ":" + account.getSecret();
        String auth = Base64.encodeToString(user.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String req = "GET " + path + " HTTP/1.0\r\n"
                + "User-Agent: NTRIP RtcmSDK\r\n"
                + "Authorization: Basic " + auth + "\r\n\r\n";
        OutputStream out = socket.getOutputStream();
        out.write(req.getBytes(StandardCharsets.US_ASCII));
        out.flush();
        InputStream in = socket.getInputStream();
        StringBuilder reply = new StringBuilder();
        boolean table = false;
        int c;
        while ((c = in.read()) >= 0) {
            reply.append((char) c);
            int len = reply.length();
            if (!table && reply.indexOf("SOURCETABLE") == 0) table = true;
            if (table ? reply.toString().endsWith("ENDSOURCETABLE\r\n")
                    : len >= 4 && reply.substring(len - 4).equals("\r\n\r\n")) {
                break;
            }
        }
        return reply.toString();
    }
}
