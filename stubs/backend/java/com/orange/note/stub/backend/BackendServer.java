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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Every path answers HTTP 200 with {"errCode":..,"errMsg":..,"content":..}. Content comes from the data
 * file (a JSON object mapping path to content; keys not starting with "/" are ignored). For
 * /api/getJsonResult.do-style paths a key "PATH#SERVICE" (service form field) is tried first. Paths
 * missing from the data answer errCode 404 "接口不存在". The login and SMS-code endpoints also check
 * their form fields (see REQUIRED and the code check in {@link #handle}); a login whose record lists
 * several units answers 5103 with that record, and the app then posts the chosen unit to unit/select;
 * a WeChat code not on record answers 5101 (bind a phone first).
 * <p>Endpoint families, one place each: REQUIRED (fields), CODE_CHECKED and LOGINS (sign-in),
 * UPLOADS (multipart files, kept and served back under /files/), ECHOES (answers made from the request), FILES (/download/, files of stubs/backend/files), FILTERED (records picked by a list
 * in the request), SAVES (what the app writes, kept for the next read), KNOWN (numbers that must be on record). A login cookie that this
 * server did not hand out answers errCode 504 (login expired), as the real server does.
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
            P + "password", List.of("mobile", "password"),
            "/teacher-app/api/pushId/save", List.of("clientId"),
            "/teacher-app/api/pen/bind", List.of("penMac"),
            "/teacher-app/api/bmatrix/box/coordinate/list/v2", List.of("statisticIdList"));
    /** Endpoints that check the SMS code (errCode 1001 "验证码错误" when wrong or empty). */
    private static final List<String> CODE_CHECKED = List.of(P + "mobile", P + "wechat/bindmobile", P + "mobile/edit");
    /** Endpoints whose success sets the login cookie (stored by the app as LOGIN_TOKEN). */
    private static final List<String> LOGINS = List.of(P + "mobile", P + "wechat/bindmobile", P + "password", P + "onekey", P + "unit/select", P + "wechat");
    private static final int KEEP = 500;
    /** The errCode for an expired or unknown login (the app logs out on it). */
    public static final int LOGIN_EXPIRED = 504;
    private static final String UPLOADED = "/files/";
    /** Upload endpoints (multipart, part "file"): path -> the content answered for the kept file. */
    private static final Map<String, java.util.function.Function<JsonObject, JsonElement>> UPLOADS = Map.of(
            "/teacher-app/api/scale/management/upload/temp/file", f -> f,
            "/teacher-app/api/logfile/upload", f -> new JsonObject(),
            "/teacher-app/api/problem/student/collect/upload/file", f -> f,
            "/teacher-app/api/problem/single/image/deepprocess", f -> f,
            "/teacher-app/api/problem/student/collect/upload/image", f -> f.get("fileUrl"));
    /** Deep-process uploads: the page's boxes come from the data file; the stand-in can't flatten a page or
     *  remove hand-writing, so the flattened and hand-cleared pictures it names are the kept upload itself. */
    private static final List<String> DEEP_PROCESS = List.of(
            "/teacher-app/api/problem/student/collect/upload/file", "/teacher-app/api/problem/single/image/deepprocess");
    /** Answers made from the request: "path#service" -> {answer field, request field}. The stand-in can't remove
     *  hand-writing, so the hand-cleared picture it names is the uploaded picture itself (an empty field: 1002). */
    private static final Map<String, List<String>> ECHOES = Map.of(
            "/api/getJsonResult.do#com.orange.note.image.hand.remove", List.of("handRemoveImgUrl", "imgUrl"));
    /** Answers that list only the records named by the request: path -> {request list field, record field}. */
    private static final Map<String, List<String>> FILTERED = Map.of(
            "/teacher-app/api/bmatrix/box/coordinate/list/v2", List.of("statisticIdList", "statisticId"));
    /** Answers kept per value of a request field: path -> field; the content maps each value to its record, other values get errCode 500 (not found). */
    private static final Map<String, String> KEYED = Map.of("/teacher-app/api/box/bindInfo", "mac", P + "wechat", "code", P + "unit/select", "unitId",
            "/teacher-app/api/statistics/score/knowledge/list/analyse", "knowledgeId",
            "/teacher-app/api/statistics/score/studnet/hardcount/sort/analyse", "studentId");
    /** A WeChat account (sign-in code) with no teacher on record must bind a phone first, as the real server answers. */
    private static final int NEEDS_PHONE = 5101;
    /** Writes kept for the next read: write path -> {read path, member path in its content, request field (absent: null)}. */
    private static final Map<String, List<String>> SAVES = Map.of(
            "/teacher-app/api/pen/bind", List.of("/teacher-app/api/common/teacher/info", "teacher.bindPenMac", "penMac"),
            "/teacher-app/api/pen/unbind", List.of("/teacher-app/api/common/teacher/info", "teacher.bindPenMac", ""));
    /** Numbers the server must know: path -> {member name, request fields}; each given field must equal some
     *  member of that name in the data records, else errCode 1003 "编号不存在" (a workbook copy not on record). */
    private static final Map<String, List<String>> KNOWN = Map.of(
            "/teacher-app/api/workbook/bind", List.of("workbookCopyId", "workbookCopyId"),
            "/teacher-app/api/workbook/bind/check", List.of("workbookCopyId", "toBindWorkbookCopyId"),
            "/teacher-app/api/workbook/studentManage/doMoveData", List.of("workbookCopyId", "fromWorkbookCopyId", "toWorkbookCopyId"),
            "/teacher-app/api/common/workbook/query", List.of("workbookCopyId", "workbookCopyId"));
    /** Raw downloads (the upgrade APK): GET /download/NAME answers the bytes of stubs/backend/files/NAME. */
    private static final String FILES = "/download/";
    public static final String DEFAULT_FILES = "stubs/backend/files";
    /** Paths of the pen maker's firmware service (see penVendor). */
    private static final String PEN_VENDOR = "/PenService/";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, JsonElement> data = new ConcurrentHashMap<>();
    private final List<Recorded> requests = new ArrayList<>();
    /** Files the app uploaded: /files/ID/NAME -> bytes. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger fileIds = new java.util.concurrent.atomic.AtomicInteger();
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
    public void reset() { synchronized (requests) { requests.clear(); } files.clear(); held.values().forEach(CountDownLatch::countDown); held.clear(); reload(); }

    /** Sets the content answered for a path (JSON text), e.g. for one test. */
    public void put(String path, String contentJson) { data.put(path, JsonParser.parseString(contentJson)); }

    /** Holds the answers to a path back (up to 30 s) until the returned latch is counted down, e.g. for a reply that comes late. */
    public CountDownLatch hold(String path) { CountDownLatch latch = new CountDownLatch(1); held.put(path, latch); return latch; }

    /** Takes a path out of the data until the next reset: it answers errCode 404, e.g. for one test. */
    public void remove(String path) { data.remove(path); }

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
            Map<String, byte[]> parts = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if (type.contains("x-www-form-urlencoded")) parseForm(body, params);
            else if (type.contains("multipart")) parseMultipart(body, ex.getRequestHeaders().getFirst("Content-Type"), params, parts);
            else if (type.contains("json") || body.trim().startsWith("{")) parseJson(body, params);
            synchronized (requests) {
                requests.add(new Recorded(ex.getRequestMethod(), path, new LinkedHashMap<>(ex.getRequestHeaders()), body, params));
                if (requests.size() > KEEP) requests.remove(0);
            }

            CountDownLatch hold = held.get(path);
            if (hold != null) try { hold.await(30, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            if (path.startsWith(FILES)) { serveFile(ex, path.substring(FILES.length())); return; }
            if (path.startsWith(UPLOADED)) { sendFile(ex); return; }
            String token = cookie(ex.getRequestHeaders().getFirst("Cookie"), "token");
            if (token != null && !token.startsWith("stub-")) { reply(ex, LOGIN_EXPIRED, "登录已过期，请重新登录", JsonNull.INSTANCE); return; }
            if (path.startsWith(PEN_VENDOR)) { penVendor(ex, path, params); return; }
            for (String field : REQUIRED.getOrDefault(path, List.of()))
                if (params.getOrDefault(field, "").isBlank()) { reply(ex, 1002, field + "不能为空", JsonNull.INSTANCE); return; }
            if (CODE_CHECKED.contains(path) && !SMS_CODE.equals(params.get("code"))) {
                reply(ex, 1001, "验证码错误", JsonNull.INSTANCE);
                return;
            }
            if (UPLOADS.containsKey(path)) {
                if (!parts.containsKey("file")) { reply(ex, 1002, "file不能为空", JsonNull.INSTANCE); return; }
                JsonElement kept = UPLOADS.get(path).apply(keep(params.getOrDefault("file", "file"), parts.get("file")));
                if (DEEP_PROCESS.contains(path) && data.containsKey(path) && data.get(path).isJsonObject()) {
                    JsonObject answer = data.get(path).deepCopy().getAsJsonObject();
                    answer.add("dewarpImgUrl", kept.getAsJsonObject().get("fileUrl"));
                    answer.add("handClearImgUrl", kept.getAsJsonObject().get("fileUrl"));
                    kept = answer;
                }
                reply(ex, 0, "", kept);
                return;
            }
            List<String> known = KNOWN.getOrDefault(path, List.of());
            for (String field : known.subList(Math.min(1, known.size()), known.size()))
                if (!params.getOrDefault(field, "").isBlank() && !onRecord(known.get(0), params.get(field))) { reply(ex, 1003, "编号不存在", JsonNull.INSTANCE); return; }
            List<String> echo = ECHOES.get(path + "#" + params.get("service"));
            if (echo != null && !data.containsKey(path + "#" + params.get("service"))) {
                if (params.getOrDefault(echo.get(1), "").isBlank()) { reply(ex, 1002, echo.get(1) + "不能为空", JsonNull.INSTANCE); return; }
                JsonObject answer = new JsonObject();
                answer.addProperty(echo.get(0), params.get(echo.get(1)));
                reply(ex, 0, "", answer);
                return;
            }
            JsonElement content = data.get(path + "#" + params.get("service"));
            if (content == null) content = data.get(path);
            if (content != null && FILTERED.containsKey(path)) content = filter(content, params.get(FILTERED.get(path).get(0)), FILTERED.get(path).get(1));
            if (content != null && KEYED.containsKey(path)) {
                content = content.getAsJsonObject().get(params.getOrDefault(KEYED.get(path), ""));
                if (content == null && path.equals(P + "wechat")) { reply(ex, NEEDS_PHONE, "请先绑定手机号", JsonNull.INSTANCE); return; }
                if (content == null) { reply(ex, 500, "未找到", JsonNull.INSTANCE); return; }
            }
            if (content != null && SAVES.containsKey(path)) save(SAVES.get(path), params);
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

    /**
     * The pen maker's firmware service, which answers in its own shape: the firmware check gives
     * {code:"200", response:"<JSON text {newstFirmware, fileurl}>"} from the data record for its
     * path ({code:"400"} without the pen's mac, {code:"404"} for other paths). The firmware files
     * themselves are downloads (stubs/backend/files/).
     */
    private void penVendor(HttpExchange ex, String path, Map<String, String> params) throws IOException {
        JsonObject answer = new JsonObject();
        JsonElement record = data.get(path);
        if (record == null) answer.addProperty("code", "404");
        else if (params.getOrDefault("mac", "").isBlank()) { answer.addProperty("code", "400"); answer.addProperty("response", "mac不能为空"); }
        else { answer.addProperty("code", "200"); answer.addProperty("response", gson.toJson(record)); }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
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

    /** Keeps an uploaded file; the answer describes it as the app's UploadFileModel does. */
    private JsonObject keep(String name, byte[] bytes) {
        int id = fileIds.incrementAndGet();
        String path = UPLOADED + id + "/" + java.net.URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
        files.put(path, bytes);
        JsonObject model = new JsonObject();
        model.addProperty("id", id);
        model.addProperty("fileType", name.matches("(?i).*\\.(jpe?g|png|gif|webp)$") ? 1 : 2);
        model.addProperty("fileUrl", "http://127.0.0.1:" + port() + path);
        model.addProperty("fileName", name);
        return model;
    }

    /** Serves a file the app uploaded, as plain bytes. */
    private void sendFile(HttpExchange ex) throws IOException {
        byte[] bytes = files.get(ex.getRequestURI().getRawPath());
        if (bytes == null) { ex.sendResponseHeaders(404, -1); return; }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    /** The records of a list content whose field is among the ids the request lists (a JSON array or a,b,c). */
    /** Whether some record in the data has a member called name whose value is value. */
    private boolean onRecord(String name, String value) {
        java.util.ArrayDeque<JsonElement> todo = new java.util.ArrayDeque<>(data.values());
        while (!todo.isEmpty()) {
            JsonElement e = todo.pop();
            if (e.isJsonArray()) e.getAsJsonArray().forEach(todo::push);
            else if (e.isJsonObject()) for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                if (m.getKey().equals(name) && m.getValue().isJsonPrimitive() && m.getValue().getAsString().equals(value)) return true;
                todo.push(m.getValue());
            }
        }
        return false;
    }

    private static JsonElement filter(JsonElement content, String wanted, String field) {
        List<String> ids = new ArrayList<>();
        for (String id : String.valueOf(wanted).replaceAll("[\\[\\]\" ]", "").split(",")) ids.add(id);
        com.google.gson.JsonArray out = new com.google.gson.JsonArray();
        for (JsonElement record : content.getAsJsonArray())
            if (record.getAsJsonObject().has(field) && ids.contains(record.getAsJsonObject().get(field).getAsString())) out.add(record);
        return out;
    }

    /** Writes a request field (or null) into the content another path answers. */
    private void save(List<String> rule, Map<String, String> params) {
        JsonElement target = data.get(rule.get(0));
        if (target == null) return;
        String[] members = rule.get(1).split("\\.");
        for (int i = 0; i < members.length - 1 && target != null && target.isJsonObject(); i++) target = target.getAsJsonObject().get(members[i]);
        if (target == null || !target.isJsonObject()) return;
        String value = rule.get(2).isEmpty() ? null : params.get(rule.get(2));
        target.getAsJsonObject().addProperty(members[members.length - 1], value);
    }

    private static String cookie(String header, String name) {
        if (header == null) return null;
        for (String pair : header.split(";")) {
            int i = pair.indexOf('=');
            if (i > 0 && pair.substring(0, i).trim().equals(name)) return pair.substring(i + 1).trim();
        }
        return null;
    }

    /** Multipart body (read as ISO-8859-1, so bytes survive): text parts go to params, file parts to parts (params holds the file name). */
    private static void parseMultipart(String body, String type, Map<String, String> params, Map<String, byte[]> parts) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = "--" + type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (file.find()) {
                parts.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
                params.put(name.group(1), new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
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
