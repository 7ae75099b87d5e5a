// Stand-in for Huawei AppGallery Connect (a host not rebuilt here): the console API the quick
// install calls (agc/HuaweiAgcClient at ".../agc/edge": projects, apps, HarmonyOS debug
// certificates, devices, provisioning profiles) and the Huawei ID web sign-in page the app shows in
// bridge/HuaweiIdWebViewActivity, run on this machine: an HTTP server on 127.0.0.1 with its state in
// memory. Opening the sign-in page (/login) signs the stand-in developer account in and sets the
// console cookies: the session, the team as "agcTeamId-<digits>", the CSRF token and the user id.
// Each console request must carry that session cookie, the team id in the agcTeamId header and the
// token in X-HD-CSRF, or it is refused with HTTP 401. Answers are {"ret":{"code":0,"msg":...},...}
// with the fields the client reads. It keeps what the client creates; the certificates and the
// profile files it issues are stand-in JSON documents, not real X.509/PKCS#7 signatures. Point the
// app at it with -Dassistant.agc.base=<baseUrl()> and -Dassistant.huawei.login=<loginUrl()>.
package stubs.agc;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AgcStub {
    static final String EDGE = "/agc/edge";
    /** Debug certificates (certType 1) a team may hold at once. */
    static final int DEBUG_CERT_QUOTA = 3;
    static final long PROFILE_DAYS = 365;

    private final HttpServer server;
    private final ExecutorService pool;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    // ---- state: one developer account with one team ----
    public final String teamId;
    public final String userId;
    private final Map<String, String> sessions = new HashMap<>(); // session id -> CSRF token
    private final List<JsonObject> projects = new ArrayList<>();
    private final List<JsonObject> certs = new ArrayList<>();
    private final List<JsonObject> devices = new ArrayList<>();
    private final Map<String, JsonObject> provisions = new LinkedHashMap<>();
    private final Map<String, String> profileFiles = new HashMap<>(); // file token -> provision id
    private long nextId = 1000;

    /** Starts the stand-in on 127.0.0.1:port (0 = a free port). */
    public static AgcStub start(int port) {
        try {
            return new AgcStub(port);
        } catch (IOException e) {
            throw new IllegalStateException("AGC stand-in could not start: " + e.getMessage(), e);
        }
    }

    private AgcStub(int port) throws IOException {
        teamId = String.valueOf(100000000000L + (random.nextLong() & Long.MAX_VALUE) % 900000000000L);
        userId = String.valueOf(200000000000L + (random.nextLong() & Long.MAX_VALUE) % 700000000000L);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) {
        AgcStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 3100);
        System.out.println("[agc] stand-in console at " + stub.baseUrl() + ", sign-in page " + stub.loginUrl());
    }

    /** "http://127.0.0.1:PORT/agc/edge", the console base (setting assistant.agc.base). */
    public String baseUrl() {
        return root() + EDGE;
    }

    /** The sign-in page (setting assistant.huawei.login). */
    public String loginUrl() {
        return root() + "/login";
    }

    private String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The package names of the apps created in the team's projects. */
    public synchronized List<String> appPackages() {
        List<String> out = new ArrayList<>();
        for (JsonObject p : projects) for (JsonElement a : p.getAsJsonArray("appList")) out.add(str(a.getAsJsonObject(), "packageName"));
        return out;
    }

    public synchronized int certCount() {
        return certs.size();
    }

    /** The profiles, each as "packageName:udid,udid...". */
    public synchronized List<String> profiles() {
        List<String> out = new ArrayList<>();
        for (JsonObject p : provisions.values()) {
            StringBuilder udids = new StringBuilder();
            for (JsonElement id : p.getAsJsonArray("deviceList")) {
                JsonObject d = byId(devices, id.getAsString());
                udids.append(udids.length() == 0 ? "" : ",").append(d == null ? "?" : str(d, "udid"));
            }
            out.add(str(p, "packageName") + ":" + udids);
        }
        return out;
    }

    // ======================================================================= HTTP

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int http;

        Fail(int http, String message) {
            super(message);
            this.http = http;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> query = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) query.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject body = new JsonObject();
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) body = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            send(ex, 400, "application/json", ret(400, "invalid request body").toString());
            return;
        }
        try {
            synchronized (this) {
                if (path.equals("/login") && method.equals("GET")) {
                    signIn(ex);
                    return;
                }
                if (path.startsWith("/profile/") && method.equals("GET")) {
                    send(ex, 200, "application/octet-stream", profileFile(path.substring("/profile/".length())));
                    return;
                }
                if (!path.startsWith(EDGE + "/")) throw new Fail(404, "not found");
                checkSession(ex);
                JsonObject answer = console(method, path.substring(EDGE.length()), query, body);
                send(ex, 200, "application/json", answer.toString());
            }
        } catch (Fail f) {
            send(ex, f.http, "application/json", ret(f.http == 200 ? 1 : f.http, f.getMessage()).toString());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", ret(500, "internal error").toString());
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject ret(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        JsonObject o = new JsonObject();
        o.add("ret", r);
        return o;
    }

    /** A business failure: HTTP 200 with a non-zero ret.code. */
    private static Fail refuse(String msg) {
        return new Fail(200, msg);
    }

    // ======================================================================= sign-in

    private void signIn(HttpExchange ex) throws IOException {
        // Any GET of /login creates a session and sets the cookies without asking for an account
        // or password, unlike the real sign-in page, which requires the user to sign in.
        String session = token(24);
        String csrf = token(16);
        sessions.put(session, csrf);
        List<String> cookies = new ArrayList<>();
        cookies.add("agc_session=" + session + "; Path=/; HttpOnly");
        cookies.add("teamInfo=agcTeamId-" + teamId + "; Path=/");
        cookies.add("csrfToken=" + csrf + "; Path=/");
        cookies.add("userId=" + userId + "; Path=/");
        ex.getResponseHeaders().put("Set-Cookie", cookies);
        send(ex, 200, "text/html", "<html><body><h3>华为账号已登录</h3><p>AppGallery Connect 团队 " + teamId
                + "（本机替身账号）。返回应用点击“登录完成”。</p></body></html>");
    }

    private void checkSession(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        String session = null;
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String p = part.trim();
                if (p.startsWith("agc_session=")) session = p.substring("agc_session=".length());
            }
        }
        String csrf = session == null ? null : sessions.get(session);
        if (csrf == null) throw new Fail(401, "not logged in");
        if (!teamId.equals(ex.getRequestHeaders().getFirst("agcTeamId"))) throw new Fail(403, "team mismatch");
        if (!csrf.equals(ex.getRequestHeaders().getFirst("X-HD-CSRF"))) throw new Fail(403, "csrf check failed");
    }

    // ======================================================================= console

    private JsonObject console(String method, String path, Map<String, String> query, JsonObject body) {
        String key = method + " " + path;
        switch (key) {
            case "POST /cpms/project-management-service/v1/projectList": {
                JsonObject o = ok();
                JsonArray list = new JsonArray();
                for (JsonObject p : projects) list.add(p.deepCopy());
                o.add("projectList", list);
                return o;
            }
            case "POST /cpms/project-management-service/v1/projects": {
                if (str(body, "name").isEmpty()) throw refuse("project name is empty");
                JsonObject p = new JsonObject();
                p.addProperty("projectId", id());
                p.addProperty("name", str(body, "name"));
                p.add("appList", new JsonArray());
                projects.add(p);
                JsonObject o = ok();
                JsonObject mapping = new JsonObject();
                mapping.addProperty("projectId", str(p, "projectId"));
                o.add("mapping", mapping);
                return o;
            }
            case "POST /amis/app-manage/v1/app": {
                JsonObject project = byKey(projects, "projectId", str(body, "projectId"));
                String pkg = str(body, "packageName");
                if (project == null) throw refuse("project not found");
                if (!pkg.matches("[a-zA-Z][a-zA-Z0-9_]*(\\.[a-zA-Z0-9_]+)+")) throw refuse("invalid package name");
                if (appPackages().contains(pkg)) throw refuse("package name already exists");
                JsonObject app = new JsonObject();
                app.addProperty("appId", id());
                app.addProperty("appName", str(body, "appName"));
                app.addProperty("packageName", pkg);
                app.addProperty("projectId", str(project, "projectId"));
                project.getAsJsonArray("appList").add(app);
                JsonObject o = ok();
                o.addProperty("appId", str(app, "appId"));
                return o;
            }
            case "POST /cps/harmony-cert-manage/v1/cert/list": {
                JsonArray types = body.has("certTypes") ? body.getAsJsonArray("certTypes") : new JsonArray();
                JsonArray list = new JsonArray();
                for (JsonObject c : certs) if (types.isEmpty() || types.contains(c.get("certType"))) list.add(c.deepCopy());
                JsonObject o = ok();
                o.add("certList", list);
                return o;
            }
            case "POST /cps/harmony-cert-manage/v1/cert": {
                String csr = str(body, "csr");
                int type = body.has("certType") ? body.get("certType").getAsInt() : 0;
                if (!csr.startsWith("-----BEGIN CERTIFICATE REQUEST-----")) throw refuse("invalid csr");
                int debug = 0;
                for (JsonObject c : certs) if (c.get("certType").getAsInt() == 1) debug++;
                if (type == 1 && debug >= DEBUG_CERT_QUOTA) throw refuse("the number of debug certificates has reached the upper limit");
                JsonObject c = new JsonObject();
                c.addProperty("id", id());
                c.addProperty("certName", str(body, "certName"));
                c.addProperty("certType", type);
                c.addProperty("allowDel", 1);
                c.addProperty("expireTime", System.currentTimeMillis() + PROFILE_DAYS * 86_400_000L);
                c.addProperty("certificate", "stand-in certificate for CSR sha256:" + sha256(csr));
                certs.add(c);
                JsonObject o = ok();
                o.add("harmonyCert", c.deepCopy());
                return o;
            }
            case "DELETE /cps/harmony-cert-manage/v1/cert": {
                JsonArray ids = body.has("certIds") ? body.getAsJsonArray("certIds") : new JsonArray();
                if (ids.isEmpty()) throw refuse("certIds is empty");
                for (JsonElement id : ids) {
                    JsonObject c = byId(certs, id.isJsonNull() ? "" : id.getAsString());
                    if (c == null) throw refuse("certificate not found");
                    if (c.get("allowDel").getAsInt() == 0) throw refuse("certificate cannot be deleted");
                    certs.remove(c);
                }
                return ok();
            }
            case "POST /cps/device-manage/v1/device/list": {
                String name = str(body, "name");
                JsonArray list = new JsonArray();
                for (JsonObject d : devices) if (name.isEmpty() || str(d, "deviceName").contains(name)) list.add(d.deepCopy());
                JsonObject o = ok();
                o.add("deviceInfos", list);
                o.addProperty("total", list.size());
                return o;
            }
            case "POST /cps/device-manage/v1/device": {
                String udid = str(body, "udid");
                if (!udid.matches("[0-9a-fA-F]{64}")) throw refuse("invalid udid");
                for (JsonObject d : devices) if (str(d, "udid").equalsIgnoreCase(udid)) throw refuse("device already exists");
                JsonObject d = new JsonObject();
                d.addProperty("id", id());
                d.addProperty("deviceName", str(body, "deviceName"));
                d.addProperty("udid", udid);
                d.addProperty("deviceType", body.has("deviceType") ? body.get("deviceType").getAsInt() : 1);
                devices.add(d);
                return ok();
            }
            case "GET /cps/provision-manage/v1/provision/list": {
                String pkg = query.getOrDefault("packageName", "");
                JsonArray list = new JsonArray();
                for (JsonObject p : provisions.values()) if (pkg.isEmpty() || pkg.equals(str(p, "packageName"))) list.add(p.deepCopy());
                JsonObject o = ok();
                o.add("list", list);
                o.addProperty("total", list.size());
                return o;
            }
            case "POST /cps/provision-manage/v1/provision": {
                JsonObject p = new JsonObject();
                p.addProperty("id", id());
                p.addProperty("provisionName", str(body, "provisionName"));
                p.addProperty("provisionType", body.has("provisionType") ? body.get("provisionType").getAsInt() : 1);
                fillProvision(p, body);
                provisions.put(str(p, "id"), p);
                return provisionAnswer(p);
            }
            case "PUT /cps/provision-manage/v1/provision": {
                JsonObject p = provisions.get(str(body, "provisionId"));
                if (p == null) throw refuse("provision not found");
                if (!"valid".equals(str(p, "status"))) throw refuse("provision can not be modified");
                fillProvision(p, body);
                return provisionAnswer(p);
            }
            case "DELETE /cps/provision-manage/v1/provision": {
                String id = query.containsKey("id") ? query.get("id") : query.getOrDefault("provisionId", str(body, "id"));
                if (provisions.remove(id) == null) throw refuse("provision not found");
                profileFiles.values().removeIf(id::equals);
                return ok();
            }
            case "POST /cps/provision-manage/v1/provision/refresh": {
                JsonObject p = provisions.get(query.getOrDefault("provisionId", ""));
                if (p == null) throw refuse("provision not found");
                String file = token(16);
                profileFiles.put(file, str(p, "id"));
                JsonObject o = ok();
                o.addProperty("provisionFileUrl", root() + "/profile/" + file + ".p7b");
                return o;
            }
            default:
                throw new Fail(404, "api not found: " + key);
        }
    }

    /** Sets a profile's app, certificates and devices from a create or update body; each must exist. */
    private void fillProvision(JsonObject p, JsonObject body) {
        JsonObject app = null;
        for (JsonObject project : projects) {
            for (JsonElement a : project.getAsJsonArray("appList")) if (str(a.getAsJsonObject(), "appId").equals(str(body, "appId"))) app = a.getAsJsonObject();
        }
        if (app == null) throw refuse("app not found");
        JsonArray certList = body.has("certList") ? body.getAsJsonArray("certList") : new JsonArray();
        JsonArray deviceList = body.has("deviceList") ? body.getAsJsonArray("deviceList") : new JsonArray();
        if (certList.isEmpty() || deviceList.isEmpty()) throw refuse("certList and deviceList are required");
        for (JsonElement c : certList) if (byId(certs, c.getAsString()) == null) throw refuse("certificate not found");
        for (JsonElement d : deviceList) if (byId(devices, d.getAsString()) == null) throw refuse("device not found");
        p.addProperty("appId", str(app, "appId"));
        p.addProperty("packageName", str(app, "packageName"));
        p.add("certList", certList.deepCopy());
        p.add("deviceList", deviceList.deepCopy());
        p.addProperty("expireTime", System.currentTimeMillis() + PROFILE_DAYS * 86_400_000L);
        p.addProperty("status", "valid");
    }

    private static JsonObject provisionAnswer(JsonObject p) {
        JsonObject o = ok();
        o.add("provisionInfo", p.deepCopy());
        return o;
    }

    /** The profile file: the stand-in's document naming the bundle, the certificate and the device UDIDs. */
    private String profileFile(String name) {
        String id = profileFiles.get(name.endsWith(".p7b") ? name.substring(0, name.length() - 4) : name);
        JsonObject p = id == null ? null : provisions.get(id);
        if (p == null) throw new Fail(404, "profile not found");
        JsonObject doc = new JsonObject();
        doc.addProperty("type", "debug");
        doc.addProperty("issuer", "AppGallery Connect stand-in");
        doc.addProperty("bundle-name", str(p, "packageName"));
        doc.addProperty("app-id", str(p, "appId"));
        doc.addProperty("team-id", teamId);
        JsonArray certificates = new JsonArray();
        for (JsonElement c : p.getAsJsonArray("certList")) certificates.add(str(byId(certs, c.getAsString()), "certificate"));
        doc.add("development-certificates", certificates);
        JsonArray udids = new JsonArray();
        for (JsonElement d : p.getAsJsonArray("deviceList")) udids.add(str(byId(devices, d.getAsString()), "udid"));
        doc.add("device-ids", udids);
        doc.addProperty("not-after", p.get("expireTime").getAsLong());
        return gson.toJson(doc);
    }

    // ======================================================================= helpers

    private static JsonObject ok() {
        return ret(0, "success");
    }

    private String id() {
        return String.valueOf(nextId++) + (100 + random.nextInt(900));
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static JsonObject byId(List<JsonObject> list, String id) {
        return byKey(list, "id", id);
    }

    private static JsonObject byKey(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) if (str(o, key).equals(value)) return o;
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
