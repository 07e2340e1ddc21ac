// Stand-in for the app's backend server, which can't be had: a small HTTP server on loopback that answers the app's endpoints in its NetResponse envelope from stubs/backend/data.json and from the request.
package com.orange.note.stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every path answers HTTP 200 with {"errCode":..,"errMsg":..,"content":..}. Content comes from the data
 * file (a JSON object mapping path to content; keys not starting with "/" are ignored). For
 * /api/getJsonResult.do-style paths a key "PATH#SERVICE" (service form field) is tried first. Paths
 * missing from the data answer errCode 404 "接口不存在". The login and SMS-code endpoints also check
 * their form fields (see REQUIRED and the code check in {@link #handle}); a login whose record lists
 * several units answers 5103 with that record, and the app then posts the chosen unit to unit/select.
 */
public final class BackendServer {

    /** One request as received: query and body fields (form, JSON object or query string) are in params. */
    public record Recorded(String method, String path, Map<String, List<String>> headers,
                           String body, Map<String, String> params) {
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet())
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            return null;
        }
    }

    /** The code the SMS-code endpoints hand out; the code logins accept only this one. */
    public static final String SMS_CODE = System.getProperty("backend.smsCode", "1234");
    public static final String DEFAULT_DATA = "stubs/backend/data.json";
    private static final String P = "/teacher-app/api/login/";
    /** Fields that must be present and non-empty (errCode 1002 "<field>不能为空"), from the endpoint lists. */
    private static final Map<String, List<String>> REQUIRED = Map.of(
            P + "mobile", List.of("mobile"),
            P + "wechat/bindmobile", List.of("mobile"),
            P + "mobile/edit", List.of("mobile"),
            P + "sendcode", List.of("mobile"),
            P + "bind/sendcode", List.of("mobile"),
            P + "editMobile/sendcode", List.of("mobile"),
            P + "password", List.of("mobile", "password"));
    /** Endpoints that check the SMS code (errCode 1001 "验证码错误" when wrong or empty). */
    private static final List<String> CODE_CHECKED = List.of(P + "mobile", P + "wechat/bindmobile", P + "mobile/edit");
    /** Endpoints whose success sets the login cookie (stored by the app as LOGIN_TOKEN). */
    private static final List<String> LOGINS = List.of(P + "mobile", P + "wechat/bindmobile", P + "password", P + "onekey", P + "unit/select");
    private static final int KEEP = 500;
    /** Raw downloads (the upgrade APK): GET /download/NAME answers the bytes of stubs/backend/files/NAME. */
    private static final String FILES = "/download/";
    public static final String DEFAULT_FILES = "stubs/backend/files";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, JsonElement> data = new ConcurrentHashMap<>();
    private final List<Recorded> requests = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService pool;

    private BackendServer(int port) throws IOException {
        reload();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start on port " + port, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** Requests received so far, oldest first (the last 500). */
    public List<Recorded> requests() { synchronized (requests) { return new ArrayList<>(requests); } }

    public Recorded lastRequest() { synchronized (requests) { return requests.isEmpty() ? null : requests.get(requests.size() - 1); } }

    /** Forgets the recorded requests and reloads the data file (dropping contents set with put). */
    public void reset() { synchronized (requests) { requests.clear(); } reload(); }

    /** Sets the content answered for a path (JSON text), e.g. for one test. */
    public void put(String path, String contentJson) { data.put(path, JsonParser.parseString(contentJson)); }

    private void reload() {
        Path file = Path.of(System.getProperty("backend.data", DEFAULT_DATA));
        try {
            JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            data.clear();
            for (Map.Entry<String, JsonElement> e : root.entrySet())
                if (e.getKey().startsWith("/")) data.put(e.getKey(), e.getValue());
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("backend data file unreadable: " + file.toAbsolutePath(), e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] raw = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            String body = new String(raw, type.contains("multipart") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if (type.contains("x-www-form-urlencoded")) parseForm(body, params);
            else if (type.contains("json") || body.trim().startsWith("{")) parseJson(body, params);
            synchronized (requests) {
                requests.add(new Recorded(ex.getRequestMethod(), path, new LinkedHashMap<>(ex.getRequestHeaders()), body, params));
                if (requests.size() > KEEP) requests.remove(0);
            }

            if (path.startsWith(FILES)) { serveFile(ex, path.substring(FILES.length())); return; }
            for (String field : REQUIRED.getOrDefault(path, List.of()))
                if (params.getOrDefault(field, "").isBlank()) { reply(ex, 1002, field + "不能为空", JsonNull.INSTANCE); return; }
            if (CODE_CHECKED.contains(path) && !SMS_CODE.equals(params.get("code"))) {
                reply(ex, 1001, "验证码错误", JsonNull.INSTANCE);
                return;
            }
            JsonElement content = data.get(path + "#" + params.get("service"));
            if (content == null) content = data.get(path);
            if (content == null) { reply(ex, 404, "接口不存在", JsonNull.INSTANCE); return; }
            if (LOGINS.contains(path) && !path.endsWith("unit/select") && content.isJsonObject()
                    && content.getAsJsonObject().has("unitList") && content.getAsJsonObject().get("unitList").isJsonArray()
                    && content.getAsJsonObject().getAsJsonArray("unitList").size() > 1) {
                // a teacher of several schools/institutions picks one first (/login/unit/select)
                reply(ex, 5103, "请选择要登录的学校或机构", content);
                return;
            }
            if (LOGINS.contains(path))
                ex.getResponseHeaders().add("Set-Cookie", "token=stub-" + params.getOrDefault("mobile", "user") + "; Path=/");
            reply(ex, 0, "", content);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "stand-in error: " + e, JsonNull.INSTANCE);
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path dir = Path.of(System.getProperty("backend.files", DEFAULT_FILES)).toAbsolutePath().normalize();
        Path file = dir.resolve(name).normalize();
        if (name.isEmpty() || !file.startsWith(dir) || !Files.isRegularFile(file)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] out = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private void reply(HttpExchange ex, int errCode, String errMsg, JsonElement content) throws IOException {
        JsonObject env = new JsonObject();
        env.addProperty("errCode", errCode);
        env.addProperty("errMsg", errMsg);
        env.add("content", content);
        byte[] out = gson.toJson(env).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseJson(String s, Map<String, String> into) {
        try {
            JsonElement el = JsonParser.parseString(s);
            if (!el.isJsonObject()) return;
            for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet())
                into.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        } catch (RuntimeException ignored) {
            // not JSON after all: the body is still recorded as text
        }
    }

    /** Runs on 127.0.0.1:(args[0] or 18080) until killed. */
    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("backend stand-in at " + s.baseUrl() + " (data " + System.getProperty("backend.data", DEFAULT_DATA) + ")");
        Thread.currentThread().join();
    }
}
