// Stand-in (stubs/): the RTK correction caster the correction SDK (com.qxwz.sdk) connects to, on loopback.
package stubs.rtk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small NTRIP caster on 127.0.0.1 with one stream (mountpoint). It checks the Basic
 * credentials against the account it was made with (401 otherwise), answers "GET /" with its
 * source table, and "GET /mountpoint" with "ICY 200 OK" and then the stream: it records every
 * GGA sentence the client sends and passes on the correction bytes given to sendCorrection.
 * Point the SDK at it with the system properties qxwz.caster.host=127.0.0.1 and
 * qxwz.caster.port=getPort().
 */
public class CasterStandIn implements AutoCloseable {

    public static final String MOUNTPOINT = "RTCM32";

    private final String credentials;
    private final ServerSocket server;
    private final List<String> ggaLines = new CopyOnWriteArrayList<>();
    private final List<Socket> streamClients = new CopyOnWriteArrayList<>();

    public CasterStandIn(String key, String secret) throws IOException {
        credentials = Base64.getEncoder().encodeToString((key + ":" + secret).getBytes(StandardCharsets.UTF_8));
        server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "caster-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The GGA sentences received so far, in order. */
    public List<String> getGgaLines() {
        return new ArrayList<>(ggaLines);
    }

    /** Waits until a client has opened the stream; false on timeout. */
    public boolean awaitStreamClient(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (streamClients.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10);
        return !streamClients.isEmpty();
    }

    /** Waits until at least count GGA sentences have arrived; false on timeout. */
    public boolean awaitGga(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (ggaLines.size() < count && System.currentTimeMillis() < end) Thread.sleep(10);
        return ggaLines.size() >= count;
    }

    /** Sends correction bytes to every client on the stream. */
    public void sendCorrection(byte[] data) throws IOException {
        for (Socket client : streamClients) {
            OutputStream out = client.getOutputStream();
            out.write(data);
            out.flush();
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Socket client : streamClients) client.close();
        streamClients.clear();
    }

    private void acceptLoop() {
        try {
            while (!server.isClosed()) {
                Socket client = server.accept();
                Thread t = new Thread(() -> serve(client), "caster-client");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException ignored) {
            // closed
        }
    }

    private void serve(Socket client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
            OutputStream out = client.getOutputStream();
            String requestLine = in.readLine();
            boolean authorized = false;
            String line;
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                if (line.equals("Authorization: Basic " + credentials)) authorized = true;
            }
            String path = requestLine == null ? "" : requestLine.split(" ")[1];
            if (!authorized) {
                out.write("HTTP/1.0 401 Unauthorized\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                client.close();
            } else if (path.equals("/")) {
                out.write(("SOURCETABLE 200 OK\r\n"
                        + "STR;" + MOUNTPOINT + ";" + MOUNTPOINT + ";RTCM 3.2;;2;GPS+GLO+BDS;;;0.00;0.00;1;0;;none;B;N;0;\r\n"
                        + "ENDSOURCETABLE\r\n").getBytes(StandardCharsets.US_ASCII));
                client.close();
            } else if (path.equals("/" + MOUNTPOINT)) {
                out.write("ICY 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                streamClients.add(client);
                while ((line = in.readLine()) != null) {
                    if (line.startsWith("$")) ggaLines.add(line);
                }
                streamClients.remove(client);
                client.close();
            } else {
                out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                client.close();
            }
        } catch (IOException ignored) {
            // client gone
        }
    }
}
