// Stand-in (stubs/): the vendor's firmware web host (www.vendor.example): the two firmware lists
// ApiService reads and the firmware files DownloadService streams, kept in memory on 127.0.0.1.
package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirmwareServerStandIn {
    public static final String DRONE_LIST = "/download/app/app-drone-firmware-update.json";
    public static final String MCU_LIST = "/download/app/app-Remote-control-mcu-update.json";
    public static final String FILES = "/download/firmware/";

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final List<Map<String, Object>> droneList = new ArrayList<>();
    private final List<Map<String, Object>> mcuList = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Paths asked for, in order. */
    public final List<String> requests = new ArrayList<>();

    public FirmwareServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        FirmwareServerStandIn s = new FirmwareServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        s.start();
        System.out.println("firmware server stand-in on " + s.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A flight-controller firmware entry (FileInfo) with its file. */
    public synchronized void addDroneFirmware(String belongName, String version, String name, String brief, byte[] file) {
        Map<String, Object> e = new HashMap<>();
        e.put("id", String.valueOf(droneList.size() + 1));
        e.put("name", name);
        e.put("size", file.length);
        e.put("version", version);
        e.put("download", baseUrl() + FILES.substring(1) + name);
        e.put("belongName", belongName);
        e.put("isDownload", false);
        e.put("brief", brief);
        e.put("localDownload", "");
        droneList.add(e);
        files.put(FILES + name, file);
    }

    /** A receiver / remote-controller MCU firmware entry (MCUFirmwareInfo) with its file. */
    public synchronized void addMcuFirmware(String productName, double versionCode, String versionName, String brief, byte[] file) {
        Map<String, Object> e = new HashMap<>();
        e.put("name", productName);
        e.put("versionCode", versionCode);
        e.put("versionName", versionName);
        e.put("brief", brief);
        e.put("downloadUrl", baseUrl() + FILES.substring(1) + versionName);
        mcuList.add(e);
        files.put(FILES + versionName, file);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "application/octet-stream";
        synchronized (this) {
            requests.add(path);
            if (DRONE_LIST.equals(path)) {
                body = gson.toJson(droneList).getBytes(StandardCharsets.UTF_8);
                type = "application/json";
            } else if (MCU_LIST.equals(path)) {
                body = gson.toJson(mcuList).getBytes(StandardCharsets.UTF_8);
                type = "application/json";
            } else {
                body = files.get(path);
            }
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
