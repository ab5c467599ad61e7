/*
 * Stand-in for the app's servers that can't be reached here, for the start runner and the tests: one
 * HTTP server on 127.0.0.1 answering, from the data a run gives it, the address list by org code
 * (POST /api/url/urls) and by auth code (POST /api/org_code/urls), the update check
 * (GET /app/update.broadcaster/android?versionCode=N), the device info (GET /jh/get/device/info),
 * and the bonding log upload: its config for a registered device (POST /mp/getLogConfig) and the
 * upload itself (PUT /mp/upload/<file>). Point the app at it with the media.base, deviceinfo.base
 * and logconfig.base settings.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaServer implements Closeable {
    /** An organisation: its name, codes and addresses. */
    private static final class Org {
        String name;
        String orgCode;
        String authCode;
        final List<Map<String, Object>> urls = new ArrayList<>();
    }

    private final HttpServer mServer;
    private final Map<String, Org> mOrgs = new HashMap<>();
    private int mLatestVersionCode;
    private String mLatestVersionName;
    private final java.util.concurrent.atomic.AtomicLong mUploadedLogBytes = new java.util.concurrent.atomic.AtomicLong();

    public MediaServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/api/url/urls", e -> answer(e, addresses(form(e).get("code"), false)));
        mServer.createContext("/api/org_code/urls", e -> answer(e, addresses(form(e).get("auth_code"), true)));
        mServer.createContext("/app/update.broadcaster/android", e -> answer(e, update(query(e).get("versionCode"))));
        mServer.createContext("/jh/get/device/info", e -> answer(e, deviceInfo(query(e).get("deviceName"))));
        mServer.createContext("/mp/getLogConfig", e -> answer(e, logConfig(e)));
        mServer.createContext("/mp/upload/", e -> {
            try (InputStream in = e.getRequestBody()) {
                mUploadedLogBytes.addAndGet(in.readAllBytes().length);
            }
            e.sendResponseHeaders(200, -1);
            e.close();
        });
        mServer.start();
    }

    public String getBase() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void addOrg(String orgCode, String name, String authCode) {
        Org org = new Org();
        org.orgCode = orgCode;
        org.name = name;
        org.authCode = authCode;
        mOrgs.put(orgCode, org);
    }

    /** An address of the org: mode "publish" (the camera's) or "request" (talkback). */
    public void addUrl(String orgCode, String url, String type, String mode, int number, boolean active) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("url", url);
        u.put("type", type);
        u.put("mode", mode);
        u.put("number", number);
        u.put("active", active);
        mOrgs.get(orgCode).urls.add(u);
    }

    public void setLatestVersion(int versionCode, String versionName) {
        mLatestVersionCode = versionCode;
        mLatestVersionName = versionName;
    }

    private synchronized Map<String, Object> addresses(String code, boolean byAuthCode) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (Org org : mOrgs.values()) {
            if (code != null && code.equals(byAuthCode ? org.authCode : org.orgCode)) {
                r.put("success", true);
                r.put("org_name", org.name);
                r.put("org_code", org.orgCode);
                r.put("auth_code", org.authCode);
                r.put("data", org.urls);
                return r;
            }
        }
        r.put("success", false);
        r.put("message", byAuthCode ? "unknown auth code" : "unknown org code");
        return r;
    }

    private Map<String, Object> update(String clientVersion) {
        int client = clientVersion == null ? 0 : Integer.parseInt(clientVersion);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("HasUpdate", mLatestVersionName != null && mLatestVersionCode > client);
        r.put("IsIgnorable", true);
        r.put("VersionCode", mLatestVersionCode);
        r.put("VersionName", mLatestVersionName);
        r.put("ModifyContent", "Version " + mLatestVersionName);
        r.put("DownloadUrl", getBase() + "/app/download/" + mLatestVersionCode + ".apk");
        r.put("ApkSize", 0);
        return r;
    }

    private static Map<String, Object> deviceInfo(String deviceName) {
        Map<String, Object> r = new LinkedHashMap<>();
        if (deviceName == null || deviceName.isEmpty()) {
            r.put("error", "no device name");
            return r;
        }
        r.put("deviceName", deviceName);
        r.put("deviceId", Integer.toHexString(deviceName.hashCode()));
        r.put("dataKey", Integer.toHexString(new StringBuilder(deviceName).reverse().toString().hashCode()));
        return r;
    }

    /** The bytes of the log files uploaded so far. */
    public long getUploadedLogBytes() {
        return mUploadedLogBytes.get();
    }

    /** The log upload config for a registered device (one with a data key), naming where its file goes. */
    private Map<String, Object> logConfig(HttpExchange e) throws IOException {
        Map<?, ?> request;
        try (InputStream in = e.getRequestBody()) {
            request = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        Object dataKey = request == null ? null : request.get("dataKey");
        if (dataKey == null || dataKey.toString().isEmpty()) {
            r.put("message", "device not registered");
            return r;
        }
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("enable", true);
        config.put("logLevel", 1);
        config.put("uploadUrl", getBase() + "/mp/upload/" + request.get("fileName"));
        config.put("expireTime", System.currentTimeMillis() / 1000 + 3600);
        r.put("data", Map.of("logConfig", config));
        return r;
    }

    private static Map<String, String> query(HttpExchange e) {
        return parse(e.getRequestURI().getRawQuery());
    }

    private static Map<String, String> form(HttpExchange e) throws IOException {
        try (InputStream in = e.getRequestBody()) {
            return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) {
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    m.putIfAbsent(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }

    private static void answer(HttpExchange e, Object body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        e.getResponseHeaders().add("Content-Type", "application/json");
        e.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
