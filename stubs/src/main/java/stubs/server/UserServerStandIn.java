// Stand-in (stubs/): the vendor's user/drone HTTP API (api.vendor.example). A small server on
// 127.0.0.1 keeping users, tokens, captchas, SMS codes, drones, status reports, records and
// command acknowledgements in memory. Answers HTTP 200 with the {success, code, msg, obj} envelope.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class UserServerStandIn {
    /** SMS codes go stale after this long. */
    public static final long SMS_CODE_LIFETIME_MS = 5 * 60 * 1000;

    public static class User {
        public String id, loginName, password, userName, headImgUrl;
    }

    public static class Drone {
        public String sn, name, activateUserId, registrationId, activateDate, status = "1";
        public String height, latitude, longitude;
    }

    /** A cloud air route: a named reference to an uploaded file. */
    public static class Route {
        public String id, name, sn = "", userId, airRouteUrl, airRouteHash, uploadTime;
    }

    /** An uploaded file: the name it was sent with, the part's content type and its MD5 hash. */
    public static class Upload {
        public String originalName, contentType, hash;
    }

    private static class Code {
        final String value;
        final long time;

        Code(String value, long time) {
            this.value = value;
            this.time = time;
        }
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final HttpServer server;
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Map<String, Drone> drones = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, Code> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> allowKeys = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Air routes by id, in the order they were added; uploads by stored file name. */
    public final Map<String, Route> routes = Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    public final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private int routeIds;
    /** What arrived, in order: status reports, flight records, command acknowledgements. */
    public final List<JsonObject> statusReports = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> records = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> cmdReturns = Collections.synchronizedList(new ArrayList<>());
    public volatile String lastCaptcha;

    public UserServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        UserServerStandIn s = new UserServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        s.start();
        System.out.println("user server stand-in on " + s.baseUrl());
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

    /** The SMS the stand-in "sent" to a phone for a mode ("1" register, "2" reset). */
    public String smsCodeFor(String telephone, String mode) {
        Code c = smsCodes.get(telephone + "/" + mode);
        return c == null ? null : c.value;
    }

    /** Makes a stored SMS code stale, as if its lifetime had passed. */
    public void ageSmsCode(String telephone, String mode) {
        Code c = smsCodes.get(telephone + "/" + mode);
        if (c != null) smsCodes.put(telephone + "/" + mode, new Code(c.value, c.time - SMS_CODE_LIFETIME_MS - 1));
    }

    /** Adds a user directly; password is the MD5 upper-hex the app sends. */
    public User addUser(String loginName, String passwordMd5, String userName) {
        User u = new User();
        u.id = String.valueOf(users.size() + 1);
        u.loginName = loginName;
        u.password = passwordMd5;
        u.userName = userName;
        users.put(loginName, u);
        return u;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, Object> answer;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/sso/getCaptcha")) {
                String clientId = query(ex).get("clientId");
                String code = String.format("%04d", random.nextInt(10000));
                captchas.put(clientId, code);
                lastCaptcha = code;
                send(ex, 200, "image/png", captchaImage(code));
                return;
            }
            if (path.startsWith("/files/")) {
                byte[] f = files.get(path.substring(7));
                send(ex, f == null ? 404 : 200, "image/png", f == null ? new byte[0] : f);
                return;
            }
            if ("/yzDrone/qiniuUpload".equals(path)) {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(upload(ex)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject body = "POST".equals(ex.getRequestMethod()) ? gson.fromJson(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8), JsonObject.class) : new JsonObject();
            if (body == null) body = new JsonObject();
            answer = answer(path, body, query(ex), ex.getRequestHeaders().getFirst("Access-Token"));
        } catch (RuntimeException e) {
            answer = fail("500", String.valueOf(e));
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> answer(String path, JsonObject b, Map<String, String> q, String token) {
        switch (path) {
            case "/sso/appLogin": {
                User u = users.get(s(b, "loginName"));
                if (u == null || !u.password.equals(s(b, "password"))) return fail("100002", "Wrong user name or password");
                String t = UUID.randomUUID().toString();
                tokens.put(t, u.loginName);
                Map<String, Object> info = new HashMap<>();
                info.put("id", u.id);
                info.put("userName", u.userName);
                info.put("loginName", u.loginName);
                info.put("superAdmin", false);
                info.put("accessToken", t);
                return ok(info);
            }
            case "/sso/getSmsCode": {
                String phone = s(b, "telephone"), mode = s(b, "smsMode");
                String captcha = captchas.remove(String.valueOf(s(b, "clientId")));
                if (captcha == null || !captcha.equals(s(b, "captcha"))) return fail("100003", "Wrong image code");
                if ("1".equals(mode) && users.containsKey(phone)) return fail("100004", "The phone number is registered");
                if ("2".equals(mode) && !users.containsKey(phone)) return fail("100005", "Unknown user");
                smsCodes.put(phone + "/" + mode, new Code(String.format("%06d", random.nextInt(1000000)), System.currentTimeMillis()));
                return ok(null);
            }
            case "/sso/appReg": {
                String phone = s(b, "loginName");
                if (s(b, "password") == null || !s(b, "password").equals(s(b, "comfirmPwd"))) return fail("100007", "The passwords do not match");
                if (!takeSmsCode(phone, "1", s(b, "smsCode"))) return fail("100006", "Wrong or stale SMS code");
                if (users.containsKey(phone)) return fail("100004", "The phone number is registered");
                addUser(phone, s(b, "password"), phone);
                return ok(null);
            }
            case "/sso/getAllowKey": {
                String phone = s(b, "telephone");
                if (!takeSmsCode(phone, "2", s(b, "smsCode"))) return fail("100006", "Wrong or stale SMS code");
                String key = UUID.randomUUID().toString();
                allowKeys.put(phone, key);
                return ok(key);
            }
            case "/sso/resetPwd": {
                String phone = s(b, "telephone");
                String key = allowKeys.get(String.valueOf(phone));
                if (key == null || !key.equals(s(b, "allowKey"))) return fail("100008", "Wrong allow key");
                if (s(b, "newPwd") == null || !s(b, "newPwd").equals(s(b, "comfirmPwd"))) return fail("100007", "The passwords do not match");
                allowKeys.remove(phone);
                users.get(phone).password = s(b, "newPwd");
                return ok(null);
            }
        }
        // Everything below needs a session.
        String loginName = token == null ? null : tokens.get(token);
        User me = loginName == null ? null : users.get(loginName);
        if (me == null) return fail("100001", "Session expired");
        switch (path) {
            case "/appUserInfo": {
                Map<String, Object> info = new HashMap<>();
                info.put("loginName", me.loginName);
                info.put("telephone", me.loginName);
                info.put("userName", me.userName);
                info.put("headImgUrl", me.headImgUrl);
                return ok(info);
            }
            case "/appUpdatePwd": {
                if (!me.loginName.equals(s(b, "loginName"))) return fail("100005", "Unknown user");
                if (!me.password.equals(s(b, "password"))) return fail("100009", "Wrong original password");
                if (s(b, "newPwd") == null || !s(b, "newPwd").equals(s(b, "comfirmPwd"))) return fail("100007", "The passwords do not match");
                me.password = s(b, "newPwd");
                return ok(null);
            }
            case "/appModifyUserInfo": {
                if (s(b, "userName") != null) me.userName = s(b, "userName");
                if (s(b, "headImg") != null) {
                    String name = me.id + "-" + UUID.randomUUID() + ".png";
                    files.put(name, Base64.getDecoder().decode(s(b, "headImg")));
                    me.headImgUrl = baseUrl() + "files/" + name;
                }
                return ok(null);
            }
            case "/appLogout":
                tokens.remove(token);
                return ok(null);
            case "/yzDrone/getDrone": {
                Drone d = drones.get(String.valueOf(q.get("sn")));
                return d == null ? fail("200001", "Unknown drone") : ok(d);
            }
            case "/yzDrone/activate": {
                String sn = s(b, "sn");
                if (sn == null || sn.isEmpty()) return fail("200002", "No serial number");
                if (drones.containsKey(sn)) return fail("200003", "The drone is activated");
                Drone d = new Drone();
                d.sn = sn;
                d.name = s(b, "name");
                d.registrationId = s(b, "registrationId");
                d.height = s(b, "height");
                d.latitude = s(b, "latitude");
                d.longitude = s(b, "longitude");
                d.activateUserId = me.id;
                d.activateDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                drones.put(sn, d);
                return ok(null);
            }
            case "/yzAirRoute/listYzAirRoute": {
                List<Route> mine = new ArrayList<>();
                synchronized (routes) {
                    for (Route r : routes.values()) if (me.id.equals(r.userId)) mine.add(r);
                }
                int page = Math.max(1, b.get("page").getAsInt()), rows = Math.max(1, b.get("rows").getAsInt());
                int from = Math.min(mine.size(), (page - 1) * rows), pages = (mine.size() + rows - 1) / rows;
                Map<String, Object> p = new HashMap<>();
                p.put("page", page);
                p.put("size", rows);
                p.put("total", mine.size());
                p.put("totalPages", pages);
                p.put("hasNext", page < pages);
                p.put("offset", from);
                p.put("data", mine.subList(from, Math.min(mine.size(), from + rows)));
                return ok(p);
            }
            case "/yzAirRoute/addYzAirRoute": {
                Upload up = uploads.get(String.valueOf(s(b, "airRouteUrl")));
                if (up == null || !up.hash.equals(s(b, "airRouteHash"))) return fail("300001", "Unknown file");
                if (s(b, "name") == null || s(b, "name").trim().isEmpty()) return fail("300002", "No name");
                Route r = new Route();
                r.id = String.valueOf(++routeIds);
                r.name = s(b, "name");
                r.userId = me.id;
                r.airRouteUrl = s(b, "airRouteUrl");
                r.airRouteHash = up.hash;
                r.uploadTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                routes.put(r.id, r);
                return ok(null);
            }
            case "/yzAirRoute/editYzAirRoute": {
                Route r = routes.get(String.valueOf(s(b, "id")));
                if (r == null || !me.id.equals(r.userId)) return fail("300003", "Unknown route");
                if (s(b, "name") == null || s(b, "name").trim().isEmpty()) return fail("300002", "No name");
                r.name = s(b, "name");
                return ok(null);
            }
            case "/yzAirRoute/delYzAirRoute": {
                for (com.google.gson.JsonElement id : b.getAsJsonArray("ids")) {
                    Route r = routes.get(id.getAsString());
                    if (r != null && me.id.equals(r.userId)) routes.remove(r.id);
                }
                return ok(null);
            }
            case "/yzDrone/getFileUrl": {
                String name = String.valueOf(s(b, "fileName"));
                return files.containsKey(name) ? ok(baseUrl() + "files/" + name) : fail("300001", "Unknown file");
            }
            case "/yzDrone/droneStatus":
                return record(statusReports, b);
            case "/yzRecord/saveYzRecord":
                return record(records, b);
            case "/yzCmd/dealCmdReturn":
                return record(cmdReturns, b);
        }
        return fail("404", "No such endpoint: " + path);
    }

    /** POST yzDrone/qiniuUpload: keeps the multipart "file" part and answers its stored name and hash. */
    private Map<String, Object> upload(HttpExchange ex) throws IOException {
        String token = ex.getRequestHeaders().getFirst("Access-Token");
        if (token == null || !tokens.containsKey(token)) return fail("100001", "Session expired");
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so the file's bytes survive the string search.
        String raw = new String(read(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.substring(0, headEnd).contains("name=\"file\"")) continue;
            String head = part.substring(0, headEnd);
            byte[] data = part.substring(headEnd + 4, part.lastIndexOf("\r\n")).getBytes(StandardCharsets.ISO_8859_1);
            Upload up = new Upload();
            int f = head.indexOf("filename=\"");
            up.originalName = f < 0 ? null : head.substring(f + 10, head.indexOf('"', f + 10));
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) up.contentType = line.substring(13).trim();
            }
            try {
                StringBuilder hex = new StringBuilder();
                for (byte x : java.security.MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", x));
                up.hash = hex.toString();
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            String name = UUID.randomUUID().toString();
            files.put(name, data);
            uploads.put(name, up);
            Map<String, Object> info = new HashMap<>();
            info.put("fileName", name);
            info.put("fileHash", up.hash);
            return ok(info);
        }
        return fail("300004", "No file part");
    }

    private Map<String, Object> record(List<JsonObject> list, JsonObject b) {
        if (list != cmdReturns && !drones.containsKey(String.valueOf(s(b, "sn")))) return fail("200001", "Unknown drone");
        b.addProperty("time", System.currentTimeMillis());
        list.add(b);
        return ok(null);
    }

    private boolean takeSmsCode(String phone, String mode, String value) {
        Code c = smsCodes.get(phone + "/" + mode);
        if (c == null || !c.value.equals(value) || System.currentTimeMillis() - c.time > SMS_CODE_LIFETIME_MS) return false;
        smsCodes.remove(phone + "/" + mode);
        return true;
    }

    /** The digits drawn as seven-segment figures (no fonts needed). */
    private static byte[] captchaImage(String code) {
        int[] segs = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] rects = {{2, 0, 12, 2}, {12, 2, 2, 10}, {12, 12, 2, 10}, {2, 22, 12, 2}, {0, 12, 2, 10}, {0, 2, 2, 10}, {2, 11, 12, 2}};
        BufferedImage img = new BufferedImage(20 * code.length() + 8, 32, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(java.awt.Color.DARK_GRAY);
        for (int i = 0; i < code.length(); i++) {
            int m = segs[code.charAt(i) - '0'];
            for (int k = 0; k < 7; k++) {
                if ((m >> k & 1) != 0) g.fillRect(6 + 20 * i + rects[k][0], 4 + rects[k][1], rects[k][2], rects[k][3]);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String s(JsonObject b, String key) {
        return b.has(key) && !b.get(key).isJsonNull() ? b.get(key).getAsString() : null;
    }

    private static Map<String, Object> ok(Object obj) {
        Map<String, Object> m = new HashMap<>();
        m.put("success", true);
        m.put("code", "0");
        m.put("msg", "ok");
        m.put("obj", obj);
        return m;
    }

    private static Map<String, Object> fail(String code, String msg) {
        Map<String, Object> m = new HashMap<>();
        m.put("success", false);
        m.put("code", code);
        m.put("msg", msg);
        return m;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static byte[] read(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
        ex.close();
    }
}
