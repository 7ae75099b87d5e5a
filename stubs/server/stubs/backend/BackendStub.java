// Stand-in for the app's own backend (the server behind ApiService.getBaseUrl(), ".../api"), run on
// this machine: an HTTP server on 127.0.0.1 with its state in memory, doing the work of every
// endpoint that com.ixmelia.assistant.ApiService calls. Every JSON answer is the envelope
// {code, message, data} (code 0 = success). Its content starts from stubs/server/seed.json. It also
// stands in for the Geetest v3 server side (captcha register/verify) and for e-mail delivery
// (codes are printed on System.out). Billing: orders and purchases are created unpaid; only a
// test's own call (markOrderPaid) pays one, and activation codes exist only when a test adds them.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BackendStub {

    /** Message of an invalid or expired session; the app drops its login on "未登录" / "token". */
    public static final String SESSION_INVALID = "未登录或token已失效，请重新登录";
    public static final String NOT_LOGGED_IN = "未登录，请先登录";
    /** The Geetest id this stand-in hands out with each challenge. */
    public static final String GEETEST_ID = "5f1c0de0a1b2c3d4e5f60718293a4b5c";

    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneId.of("UTC"));
    static final long CODE_TTL = 10 * 60_000L;
    static final long CHALLENGE_TTL = 10 * 60_000L;
    static final long CAPTCHA_TOKEN_TTL = 5 * 60_000L;
    static final long ORDER_TTL = 30 * 60_000L;

    private final HttpServer server;
    private final ExecutorService pool;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom secure = new SecureRandom();
    private Random random = new Random();
    private long clockOffset;
    private long buildStepMillis = 2000;
    private final List<Route> routes = new ArrayList<>();

    // ---- state ----
    private JsonObject seed;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, EmailCode> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Challenge> challenges = new HashMap<>();
    private final Map<String, CaptchaToken> captchaTokens = new HashMap<>();
    private final List<JsonObject> deviceModels = new ArrayList<>();
    private final Map<Integer, Device> devices = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> apps = new LinkedHashMap<>();
    private final Map<Integer, List<JsonObject>> reviews = new HashMap<>();
    private final Map<Integer, JsonObject> watchFaces = new LinkedHashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final Set<String> likes = new HashSet<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<Integer, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, Integer> activationCodes = new HashMap<>();
    private JsonObject assistantUpdate;
    private int nextUserId = 1, nextDeviceId = 1, nextReviewId = 1, nextPostId = 1, nextCommentId = 1,
            nextNoticeId = 1, nextConversationId = 1, nextMessageId = 1, nextTxId = 1, nextOrderSeq = 1, nextTaskId = 1;

    // ======================================================================= public API

    /** Starts the stand-in on 127.0.0.1:port (0 = a free port), loaded from seed.json. */
    public static BackendStub start(int port) {
        try {
            return new BackendStub(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start: " + e.getMessage(), e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3000;
        BackendStub stub = start(port);
        System.out.println("[backend] stand-in running at " + stub.baseUrl());
        System.out.println("[backend] point the app at it with -Dassistant.api.base=" + stub.baseUrl());
    }

    /** "http://127.0.0.1:PORT/api". */
    public String baseUrl() {
        return hostRoot() + "/api";
    }

    /** "http://127.0.0.1:PORT", the host root the app uses for images and downloads. */
    public String hostRoot() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last e-mail code "sent" to this address (any purpose), or null. */
    public synchronized String lastCode(String email) {
        return lastCodes.get(norm(email));
    }

    /** Marks an order (app or watch face) paid, as the payment provider would. */
    public synchronized void markOrderPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        o.status = "paid";
        o.paidAt = now();
        User u = users.get(o.userId);
        if (o.pointsToUse > 0) {
            addPoints(u, -o.pointsToUse, "redeem", "积分兑换：" + o.itemName);
        }
        if (o.couponCode != null) {
            for (JsonObject c : u.coupons) {
                if (o.couponCode.equals(s(c, "code"))) {
                    c.addProperty("status", "used");
                    c.addProperty("usedAt", iso(now()));
                }
            }
        }
    }

    /** Adds an activation code that can be redeemed once. */
    public void addActivationCode(String code) {
        addActivationCode(code, 1);
    }

    /** Adds an activation code that can be redeemed {@code uses} times (one per app/device or watch face). */
    public synchronized void addActivationCode(String code, int uses) {
        activationCodes.put(code.trim().toUpperCase(Locale.ROOT), uses);
    }

    /** Flags an order's build to fail (after its building step) or clears that flag. */
    public synchronized void failBuild(String orderId, boolean fail) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        o.failBuild = fail;
    }

    /** Each build step (queued, building, signing) lasts this long; default 2000 ms. */
    public synchronized void setBuildStepMillis(long millis) {
        buildStepMillis = millis;
    }

    /** Moves the stand-in's clock (check-in days, code and order expiry). */
    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    public void advanceDays(int days) {
        advanceClock(days * 86_400_000L);
    }

    public synchronized void setRandomSeed(long seed) {
        random = new Random(seed);
    }

    /** Adds a user directly (no e-mail code), returning its id. */
    public synchronized int addUser(String email, String password, boolean emailVerified) {
        User u = newUser(norm(email), password);
        u.emailVerified = emailVerified;
        return u.id;
    }

    /** A session token for an existing user, as a login would give. */
    public synchronized String issueToken(String email) {
        User u = userByEmail(norm(email));
        if (u == null) throw new IllegalArgumentException("no user " + email);
        return newSession(u);
    }

    /** Publishes a new version of an app (for the purchased-app update check). */
    public synchronized void publishAppVersion(int appId, String version, String updateContent) {
        JsonObject a = apps.get(appId);
        a.addProperty("version", version);
        a.addProperty("updatedAt", iso(now()));
        JsonArray logs = a.has("updateLogs") ? a.getAsJsonArray("updateLogs") : new JsonArray();
        JsonObject log = new JsonObject();
        log.addProperty("id", 1000 + logs.size());
        log.addProperty("version", version);
        log.addProperty("updateContent", updateContent);
        log.addProperty("createdAt", iso(now()));
        logs.add(log);
        a.add("updateLogs", logs);
    }

    /** Sets an app's original package name (empty: a listing whose package name is not filled in yet). */
    public synchronized void setAppPackageName(int appId, String packageName) {
        apps.get(appId).addProperty("packageName", packageName);
    }

    /** Publishes a new version of the assistant app itself (/order/mobile/check-update). */
    public synchronized void publishAssistantUpdate(int versionCode, String version, String notes, boolean force) {
        assistantUpdate = new JsonObject();
        assistantUpdate.addProperty("versionCode", versionCode);
        assistantUpdate.addProperty("version", version);
        assistantUpdate.addProperty("updateInfo", notes);
        assistantUpdate.addProperty("isForceUpdate", force);
    }

    /** Sets one key of the public site config (announcement, maintenance ...), as the admin console would. */
    public synchronized void setSiteConfig(String key, Object value) {
        JsonObject c = seed.getAsJsonObject("siteConfig");
        if (value instanceof Boolean) c.addProperty(key, (Boolean) value);
        else c.addProperty(key, String.valueOf(value));
    }

    /** An order's status as the server holds it ("pending", "paid", "cancelled", "expired"), or null. */
    public synchronized String orderStatus(String orderId) {
        Order o = orders.get(orderId);
        return o == null ? null : o.effectiveStatus(now());
    }

    /** The ids of the orders a user holds, oldest first. */
    public synchronized List<String> orderIds(String email) {
        User u = userByEmail(norm(email));
        List<String> ids = new ArrayList<>();
        for (Order o : orders.values()) if (u != null && o.userId == u.id) ids.add(o.id);
        return ids;
    }

    /**
     * The answer the Geetest dialog gives to a challenge: geetest_validate = lower-case hex MD5 of
     * "geetest-standin:" + gt + ":" + challenge, and geetest_seccode = validate + "|jordan". The
     * Geetest SDK stand-in (stubs/geetest) computes the same.
     */
    public static String geetestValidate(String gt, String challenge) {
        return md5Hex("geetest-standin:" + gt + ":" + challenge);
    }

    // ======================================================================= setup

    private BackendStub(int port) throws IOException {
        loadSeed();
        registerRoutes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    private static File findSeed() {
        String prop = System.getProperty("backend.seed");
        if (prop != null) return new File(prop);
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File d = dir; d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/server/seed.json");
            if (f.isFile()) return f;
            f = new File(d, "main/stubs/server/seed.json");
            if (f.isFile()) return f;
        }
        try {
            File f = new File(BackendStub.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (File d = f; d != null; d = d.getParentFile()) {
                File s = new File(d, "stubs/server/seed.json");
                if (s.isFile()) return s;
            }
        } catch (Exception ignored) {
        }
        throw new IllegalStateException("stubs/server/seed.json not found (set -Dbackend.seed=...)");
    }

    private void loadSeed() throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(findSeed().toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject j = e.getAsJsonObject();
            User u = new User();
            u.id = j.get("id").getAsInt();
            u.uid = s(j, "uid");
            u.email = norm(s(j, "email"));
            u.password = s(j, "password");
            u.nickname = s(j, "nickname");
            u.emailVerified = j.get("emailVerified").getAsBoolean();
            u.experience = j.get("experience").getAsInt();
            u.qqNumber = s(j, "qqNumber");
            u.avatar = s(j, "avatar");
            u.profileBackgroundImage = s(j, "profileBackgroundImage");
            u.lastVisitText = s(j, "lastVisitText");
            u.badges = j.getAsJsonArray("badges");
            u.createdAt = now() - 90L * 86_400_000L;
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("deviceModels")) deviceModels.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("apps")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            apps.put(a.get("id").getAsInt(), a);
            reviews.put(a.get("id").getAsInt(), new ArrayList<>());
        }
        for (JsonElement e : seed.getAsJsonArray("watchFaces")) {
            JsonObject w = e.getAsJsonObject().deepCopy();
            watchFaces.put(w.get("id").getAsInt(), w);
        }
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject j = e.getAsJsonObject();
            Post p = new Post();
            p.id = j.get("id").getAsInt();
            p.authorId = j.get("authorId").getAsInt();
            p.title = s(j, "title");
            p.contentMd = s(j, "contentMd");
            p.category = s(j, "category");
            p.cardStyle = s(j, "cardStyle");
            p.images = j.getAsJsonArray("images");
            p.relatedAppId = j.get("relatedAppId").getAsInt();
            p.coverColor = s(j, "coverColor");
            p.views = j.get("views").getAsInt();
            p.createdAt = Instant.parse(s(j, "createdAt")).toEpochMilli();
            posts.put(p.id, p);
            nextPostId = Math.max(nextPostId, p.id + 1);
            for (JsonElement ce : j.getAsJsonArray("comments")) {
                JsonObject cj = ce.getAsJsonObject();
                Comment c = new Comment();
                c.id = cj.get("id").getAsInt();
                c.postId = p.id;
                c.userId = cj.get("userId").getAsInt();
                c.content = s(cj, "content");
                c.parentId = cj.get("parentId").isJsonNull() ? null : cj.get("parentId").getAsInt();
                c.createdAt = Instant.parse(s(cj, "createdAt")).toEpochMilli();
                comments.put(c.id, c);
                nextCommentId = Math.max(nextCommentId, c.id + 1);
            }
        }
        assistantUpdate = seed.getAsJsonObject("appUpdate").deepCopy();
    }

    // ======================================================================= HTTP plumbing

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(path.replaceAll("\\{[a-zA-Z]+\\}", "([^/]+)"));
            this.handler = handler;
        }
    }

    static final class Req {
        String method, path;
        Map<String, String> query = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        byte[] raw;
        JsonObject body = new JsonObject();
        List<String> params = new ArrayList<>();

        String param(int i) {
            return params.get(i);
        }

        int intParam(int i) {
            try {
                return Integer.parseInt(params.get(i));
            } catch (NumberFormatException e) {
                throw new ApiError(404, "资源不存在");
            }
        }
    }

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A non-JSON answer (file, page). */
    static final class Raw {
        final String contentType;
        final byte[] bytes;
        final Map<String, String> headers = new HashMap<>();

        Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private void route(String method, String path, Handler h) {
        routes.add(new Route(method, path, h));
    }

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        r.path = ex.getRequestURI().getRawPath();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i);
                String v = i < 0 ? "" : kv.substring(i + 1);
                r.query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
            if (!e.getValue().isEmpty()) r.headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
        }
        try (InputStream in = ex.getRequestBody()) {
            r.raw = in.readAllBytes();
        }
        String ct = r.headers.getOrDefault("content-type", "");
        if (r.raw.length > 0 && !ct.startsWith("multipart/")) {
            try {
                JsonElement el = JsonParser.parseString(new String(r.raw, StandardCharsets.UTF_8));
                if (el.isJsonObject()) r.body = el.getAsJsonObject();
            } catch (Exception e) {
                sendJson(ex, envelope(400, "请求格式错误", null));
                return;
            }
        }
        Object result;
        int code = 0;
        String message = "success";
        try {
            Route hit = null;
            boolean pathKnown = false;
            for (Route rt : routes) {
                Matcher m = rt.pattern.matcher(r.path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (!rt.method.equals(r.method)) continue;
                hit = rt;
                for (int i = 1; i <= m.groupCount(); i++) r.params.add(URLDecoder.decode(m.group(i), StandardCharsets.UTF_8));
                break;
            }
            if (hit == null) throw new ApiError(404, pathKnown ? "不支持的请求方法" : "接口不存在");
            synchronized (this) {
                result = hit.handler.handle(r);
            }
        } catch (ApiError e) {
            code = e.code;
            message = e.getMessage();
            result = null;
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            message = "服务器内部错误";
            result = null;
        }
        if (result instanceof Raw) {
            Raw raw = (Raw) result;
            ex.getResponseHeaders().set("Content-Type", raw.contentType);
            for (Map.Entry<String, String> h : raw.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            ex.sendResponseHeaders(200, raw.bytes.length == 0 ? -1 : raw.bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(raw.bytes);
            }
            return;
        }
        sendJson(ex, envelope(code, code == 0 ? "success" : message, result));
    }

    private JsonObject envelope(int code, String message, Object data) {
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("message", message);
        env.add("data", data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return env;
    }

    private void sendJson(HttpExchange ex, JsonObject env) throws IOException {
        byte[] bytes = gson.toJson(env).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ======================================================================= routes

    private void registerRoutes() {
        String A = "/api";
        // users
        route("POST", A + "/user/register", this::register);
        route("POST", A + "/user/login", this::login);
        route("POST", A + "/user/login-with-code", this::loginWithCode);
        route("POST", A + "/user/send-code", this::sendCode);
        route("POST", A + "/user/reset-password", this::resetPassword);
        route("POST", A + "/user/change-password", this::changePassword);
        route("POST", A + "/user/verify-email", this::verifyEmail);
        route("GET", A + "/user/info", r -> userInfo(auth(r)));
        route("PUT", A + "/user/nickname", this::setNickname);
        route("PUT", A + "/user/qq-number", this::setQq);
        route("GET", A + "/user/public/{id}", this::publicProfile);
        route("POST", A + "/user/follow", r -> follow(r, true));
        route("POST", A + "/user/unfollow", r -> follow(r, false));
        // captcha
        route("GET", A + "/user/captcha/register", r -> captchaRegister("user", norm(r.query.get("email")), 0));
        route("POST", A + "/user/captcha/verify", r -> captchaVerify(r, "user", norm(s(r.body, "email")), 0));
        route("GET", A + "/order/captcha/register", r -> captchaRegister("order", "", auth(r).id));
        route("POST", A + "/order/captcha/verify", r -> captchaVerify(r, "order", "", auth(r).id));
        // devices
        route("GET", A + "/device/list", this::deviceList);
        route("GET", A + "/device/models", r -> jsonList(deviceModels));
        route("POST", A + "/device/bind", this::bindDevice);
        route("PUT", A + "/device/name", this::renameDevice);
        route("PUT", A + "/device/model", this::changeDeviceModel);
        route("POST", A + "/device/set-default", this::setDefaultDevice);
        route("POST", A + "/device/unbind", this::unbindDevice);
        // apps
        route("GET", A + "/app/list", this::appList);
        route("GET", A + "/app/search", this::appSearch);
        route("GET", A + "/app/test-apps", this::testApps);
        route("GET", A + "/app/detail/{id}", this::appDetail);
        route("POST", A + "/app/{id}/like", r -> appToggle(r, "like"));
        route("POST", A + "/app/{id}/favorite", r -> appToggle(r, "favorite"));
        route("POST", A + "/app/{id}/comments", this::appReview);
        route("GET", A + "/admin/featured-app/public", this::featuredApp);
        // orders
        route("POST", A + "/order/create", this::createOrder);
        route("GET", A + "/order/list", this::orderList);
        route("GET", A + "/order/detail/{id}", r -> orderJson(ownOrder(auth(r), r.param(0))));
        route("POST", A + "/order/cancel", this::cancelOrder);
        route("GET", A + "/order/mobile/purchased", this::purchased);
        route("GET", A + "/order/check-update/{guid}", this::orderCheckUpdate);
        route("POST", A + "/order/build/start", r -> buildStart(r, "start"));
        route("GET", A + "/order/build/status/{orderNo}", r -> buildStatus(ownOrder(auth(r), r.param(0))));
        route("POST", A + "/order/build/rebuild-hap", r -> buildStart(r, "rebuild"));
        route("POST", A + "/order/build/build-update-hap", r -> buildStart(r, "update"));
        route("POST", A + "/order/build/quick-sign", this::quickSign);
        route("POST", A + "/order/build/custom-profile", this::customProfile);
        route("GET", A + "/order/build/hap/{orderId}", this::hapDownload);
        route("POST", A + "/order/activation-code/redeem", this::redeemAppCode);
        route("GET", A + "/order/mobile/check-update", this::assistantCheckUpdate);
        // points
        route("GET", A + "/points/info", r -> pointsInfo(auth(r)));
        route("POST", A + "/points/checkin", this::checkIn);
        route("GET", A + "/points/transactions", this::transactions);
        route("GET", A + "/points/coupons", r -> jsonList(auth(r).coupons));
        route("POST", A + "/points/lucky-wheel/spin", this::spin);
        // watch faces
        route("GET", A + "/watch-face/list", this::watchFaceList);
        route("GET", A + "/watch-face/daily-featured", this::dailyFeatured);
        route("GET", A + "/watch-face/detail/{id}", r -> watchFaceJson(watchFace(r.intParam(0))));
        route("GET", A + "/watch-face/check-purchased/{id}", r -> watchFaceState(auth(r), watchFace(r.intParam(0))));
        route("POST", A + "/watch-face/{id}/purchase", this::purchaseWatchFace);
        route("POST", A + "/watch-face/{id}/redeem-activation-code", this::redeemWatchFaceCode);
        route("GET", A + "/watch-face/download/{id}", this::downloadWatchFace);
        // community
        route("GET", A + "/column/posts", this::postList);
        route("GET", A + "/column/posts/{id}", this::postDetail);
        route("POST", A + "/column/posts", this::createPost);
        route("POST", A + "/column/posts/{id}/like", r -> postToggle(r, "like"));
        route("POST", A + "/column/posts/{id}/favorite", r -> postToggle(r, "favorite"));
        route("POST", A + "/column/posts/{id}/comments", this::addComment);
        route("POST", A + "/column/posts/{postId}/comments/{commentId}/like", this::likeComment);
        // messages
        route("GET", A + "/message/summary", r -> messageSummary(auth(r)));
        route("GET", A + "/message/notifications", this::notifications);
        route("POST", A + "/message/notifications/read", this::markNotificationsRead);
        route("GET", A + "/message/conversations", this::conversationList);
        route("GET", A + "/message/conversations/{id}", this::conversationDetail);
        route("POST", A + "/message/conversations/send", this::sendMessage);
        // configs
        route("GET", A + "/admin/site-config/public", r -> seed.getAsJsonObject("siteConfig").deepCopy());
        route("GET", A + "/admin/mobile-config/public", r -> mobileConfig());
        route("GET", A + "/admin/footer-config/public", r -> seed.getAsJsonObject("footerConfig").deepCopy());
        route("GET", A + "/admin/feedback-groups/public", r -> feedbackGroups());
        // host-root files and pages
        route("GET", "/uploads/apks/(.+\\.apk)", this::apkFile);
        route("GET", "/uploads/(.+)", r -> image(r.param(0)));
        route("GET", "/device_icons/(.+)", r -> image("device_icons/" + r.param(0)));
        route("GET", "/install/{orderId}", this::installPage);
        route("GET", "/pay/{orderId}", this::payPage);
        route("GET", "/column/{id}", this::columnPage);
    }

    // ======================================================================= users

    private Object register(Req r) {
        String email = norm(s(r.body, "email"));
        String password = s(r.body, "password");
        requireEmail(email);
        requireCaptcha(r.body, "user", email, 0);
        if (userByEmail(email) != null) throw new ApiError(409, "该邮箱已注册");
        requirePassword(password);
        checkCode(email, "register", s(r.body, "code"));
        User u = newUser(email, password);
        u.emailVerified = true;
        notice(u.id, null, "system_message", "欢迎加入", "注册成功，每日签到可领取积分。", null, null, null, null);
        return loginResponse(u);
    }

    private Object login(Req r) {
        String email = norm(s(r.body, "email"));
        requireEmail(email);
        requireCaptcha(r.body, "user", email, 0);
        User u = userByEmail(email);
        if (u == null) throw new ApiError(404, "该邮箱未注册");
        String password = s(r.body, "password");
        if (password == null || !password.equals(u.password)) throw new ApiError(400, "邮箱或密码错误");
        return loginResponse(u);
    }

    private Object loginWithCode(Req r) {
        String email = norm(s(r.body, "email"));
        requireEmail(email);
        requireCaptcha(r.body, "user", email, 0);
        User u = userByEmail(email);
        if (u == null) throw new ApiError(404, "该邮箱未注册");
        checkCode(email, "login", s(r.body, "code"));
        return loginResponse(u);
    }

    private Object sendCode(Req r) {
        String email = norm(s(r.body, "email"));
        String type = s(r.body, "type");
        requireEmail(email);
        if (type == null || !(type.equals("login") || type.equals("register") || type.equals("reset") || type.equals("verify"))) {
            throw new ApiError(400, "验证码类型错误");
        }
        // The app sends a captcha token with every send-code but the e-mail verification one.
        if (!type.equals("verify")) requireCaptcha(r.body, "user", email, 0);
        User u = userByEmail(email);
        if (type.equals("register") && u != null) throw new ApiError(409, "该邮箱已注册");
        if (!type.equals("register") && u == null) throw new ApiError(404, "该邮箱未注册");
        if (type.equals("verify") && u.emailVerified) throw new ApiError(400, "该邮箱已验证");
        String code = String.format("%06d", secure.nextInt(1_000_000));
        EmailCode ec = new EmailCode();
        ec.code = code;
        ec.expiresAt = now() + CODE_TTL;
        codes.put(email + "|" + type, ec);
        lastCodes.put(email, code);
        System.out.println("[backend] code for " + email + " (" + type + "): " + code);
        return null;
    }

    private Object resetPassword(Req r) {
        String email = norm(s(r.body, "email"));
        requireEmail(email);
        User u = userByEmail(email);
        if (u == null) throw new ApiError(404, "该邮箱未注册");
        String pw = s(r.body, "newPassword");
        requirePassword(pw);
        checkCode(email, "reset", s(r.body, "code"));
        u.password = pw;
        return null;
    }

    private Object changePassword(Req r) {
        User u = auth(r);
        String old = s(r.body, "oldPassword");
        String pw = s(r.body, "newPassword");
        if (old == null || !old.equals(u.password)) throw new ApiError(400, "原密码错误");
        requirePassword(pw);
        if (pw.equals(old)) throw new ApiError(400, "新密码不能与原密码相同");
        u.password = pw;
        return null;
    }

    private Object verifyEmail(Req r) {
        User u = auth(r);
        if (u.emailVerified) throw new ApiError(400, "该邮箱已验证");
        checkCode(u.email, "verify", s(r.body, "code"));
        u.emailVerified = true;
        return null;
    }

    private Object setNickname(Req r) {
        User u = auth(r);
        String n = s(r.body, "nickname");
        n = n == null ? "" : n.trim();
        if (n.isEmpty()) throw new ApiError(400, "昵称不能为空");
        if (n.codePointCount(0, n.length()) < 2 || n.codePointCount(0, n.length()) > 20) throw new ApiError(400, "昵称长度需在2-20个字符之间");
        for (User o : users.values()) {
            if (o != u && n.equals(o.nickname)) throw new ApiError(409, "该昵称已被使用");
        }
        u.nickname = n;
        return null;
    }

    private Object setQq(Req r) {
        User u = auth(r);
        String q = s(r.body, "qqNumber");
        q = q == null ? "" : q.trim();
        if (!q.isEmpty() && !q.matches("[1-9][0-9]{4,10}")) throw new ApiError(400, "QQ号格式不正确");
        u.qqNumber = q;
        return null;
    }

    private Object follow(Req r, boolean follow) {
        User u = auth(r);
        User t = userByRef(s(r.body, "targetUserId"));
        if (t == null) throw new ApiError(404, "目标用户不存在");
        if (t == u) throw new ApiError(400, "不能关注自己");
        if (follow) {
            if (u.following.add(t.id)) {
                notice(t.id, u, "follow", "新粉丝", u.nickname + " 关注了你", "user", u.id, u.nickname, null);
            }
        } else {
            u.following.remove(t.id);
        }
        return null;
    }

    private Object publicProfile(Req r) {
        User viewer = optUser(r);
        User t = userByRef(r.param(0));
        if (t == null) throw new ApiError(404, "用户不存在");
        JsonObject p = new JsonObject();
        p.addProperty("id", t.id);
        p.addProperty("uid", t.uid);
        p.addProperty("nickname", t.nickname);
        p.addProperty("avatar", t.avatar);
        p.addProperty("profileBackgroundImage", t.profileBackgroundImage);
        p.addProperty("profileOnlineStatus", true);
        addLevel(p, t);
        JsonArray works = new JsonArray();
        int downloads = 0, views = 0;
        double likesTotal = 0;
        for (JsonObject a : apps.values()) {
            if (i(a, "authorId") != t.id) continue;
            JsonObject w = new JsonObject();
            w.addProperty("id", i(a, "id"));
            w.addProperty("name", s(a, "name"));
            w.addProperty("description", s(a, "description"));
            w.addProperty("kind", "app");
            w.addProperty("icon", s(a, "icon"));
            w.addProperty("category", s(a, "category"));
            w.addProperty("views", i(a, "views"));
            w.addProperty("downloads", i(a, "downloads"));
            w.addProperty("rating", appRating(a));
            works.add(w);
            downloads += i(a, "downloads");
            views += i(a, "views");
            likesTotal += countLikes("app-like", i(a, "id"));
        }
        for (JsonObject f : watchFaces.values()) {
            if (i(f, "authorId") != t.id) continue;
            JsonObject w = new JsonObject();
            w.addProperty("id", i(f, "id"));
            w.addProperty("name", s(f, "name"));
            w.addProperty("description", s(f, "description"));
            w.addProperty("kind", "watch_face");
            w.addProperty("icon", s(f, "icon"));
            w.addProperty("category", "表盘");
            w.addProperty("views", 0);
            w.addProperty("downloads", i(f, "downloads"));
            w.addProperty("rating", 0.0);
            works.add(w);
            downloads += i(f, "downloads");
        }
        JsonArray columns = new JsonArray();
        for (Post post : posts.values()) {
            if (post.authorId != t.id) continue;
            JsonObject c = new JsonObject();
            c.addProperty("id", post.id);
            c.addProperty("title", post.title);
            c.addProperty("category", post.category);
            c.add("images", post.images.deepCopy());
            c.addProperty("views", post.views);
            c.addProperty("commentCount", commentCount(post.id));
            c.addProperty("createdAt", iso(post.createdAt));
            c.addProperty("cardStyle", post.cardStyle);
            columns.add(c);
            views += post.views;
            likesTotal += countLikes("post-like", post.id);
        }
        p.addProperty("worksCount", works.size());
        p.addProperty("columnsCount", columns.size());
        int fans = 0;
        for (User o : users.values()) if (o.following.contains(t.id)) fans++;
        p.addProperty("fansCount", fans);
        p.addProperty("followingCount", t.following.size());
        p.addProperty("isFollowed", viewer != null && viewer.following.contains(t.id));
        // The accounts the user has bound (the QQ number set through PUT /user/qq-number).
        JsonArray social = new JsonArray();
        if (t.qqNumber != null && !t.qqNumber.isEmpty()) {
            JsonObject qq = new JsonObject();
            qq.addProperty("platform", "qq");
            qq.addProperty("externalId", t.qqNumber);
            social.add(qq);
        }
        p.add("socialBindings", social);
        p.add("works", works);
        p.add("columns", columns);
        p.addProperty("totalDownloads", downloads);
        p.addProperty("totalViews", views);
        p.addProperty("totalLikes", likesTotal);
        p.addProperty("lastVisitText", t.lastVisitText == null ? "最近来过" : t.lastVisitText);
        return p;
    }

    private JsonObject userInfo(User u) {
        JsonObject j = new JsonObject();
        j.addProperty("id", u.id);
        j.addProperty("uid", u.uid);
        j.addProperty("email", u.email);
        j.addProperty("emailVerified", u.emailVerified);
        j.addProperty("nickname", u.nickname);
        j.addProperty("avatar", u.avatar);
        j.addProperty("profileBackgroundImage", u.profileBackgroundImage);
        j.addProperty("profileOnlineStatus", true);
        j.addProperty("qqNumber", u.qqNumber);
        addLevel(j, u);
        int downloads = 0, views = 0;
        for (JsonObject a : apps.values()) {
            if (i(a, "authorId") == u.id) {
                downloads += i(a, "downloads");
                views += i(a, "views");
            }
        }
        j.addProperty("totalDownloads", downloads);
        j.addProperty("totalViews", views);
        return j;
    }

    private void addLevel(JsonObject j, User u) {
        int level = 1 + u.experience / 200;
        int current = u.experience % 200;
        j.addProperty("experience", u.experience);
        j.addProperty("level", level);
        j.addProperty("nextLevelExperience", level * 200);
        JsonObject lp = new JsonObject();
        lp.addProperty("level", level);
        lp.addProperty("experience", u.experience);
        lp.addProperty("current", current);
        lp.addProperty("required", 200);
        lp.addProperty("percent", current * 100 / 200);
        lp.addProperty("nextLevelExp", level * 200);
        j.add("levelProgress", lp);
        JsonArray badges = u.badges == null ? new JsonArray() : u.badges.deepCopy();
        j.add("badges", badges);
        JsonElement primary = JsonNull.INSTANCE;
        for (JsonElement b : badges) if (b.getAsJsonObject().get("isPrimary").getAsBoolean()) primary = b;
        j.add("primaryBadge", primary);
    }

    private JsonObject loginResponse(User u) {
        JsonObject j = new JsonObject();
        j.addProperty("token", newSession(u));
        j.add("user", userInfo(u));
        return j;
    }

    private String newSession(User u) {
        byte[] b = new byte[24];
        secure.nextBytes(b);
        String token = "ws." + hex(b);
        sessions.put(token, u.id);
        return token;
    }

    private User newUser(String email, String password) {
        User u = new User();
        u.id = nextUserId++;
        u.uid = String.valueOf(10000 + u.id);
        u.email = email;
        u.password = password;
        u.nickname = "用户" + u.uid;
        u.avatar = "";
        u.profileBackgroundImage = "";
        u.qqNumber = "";
        u.badges = new JsonArray();
        u.createdAt = now();
        users.put(u.id, u);
        return u;
    }

    private User auth(Req r) {
        String h = r.headers.get("authorization");
        if (h == null || !h.startsWith("Bearer ") || h.substring(7).trim().isEmpty()) throw new ApiError(401, NOT_LOGGED_IN);
        Integer id = sessions.get(h.substring(7).trim());
        if (id == null || !users.containsKey(id)) throw new ApiError(401, SESSION_INVALID);
        return users.get(id);
    }

    private User optUser(Req r) {
        try {
            return auth(r);
        } catch (ApiError e) {
            return null;
        }
    }

    private User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equals(email)) return u;
        return null;
    }

    private User userByRef(String ref) {
        if (ref == null) return null;
        ref = ref.trim();
        try {
            User u = users.get(Integer.parseInt(ref));
            if (u != null) return u;
        } catch (NumberFormatException ignored) {
        }
        for (User u : users.values()) if (ref.equals(u.uid)) return u;
        return null;
    }

    private void requireEmail(String email) {
        if (email == null || email.isEmpty()) throw new ApiError(400, "请输入邮箱");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "邮箱格式不正确");
    }

    private void requirePassword(String pw) {
        if (pw == null || pw.length() < 6) throw new ApiError(400, "密码长度不能少于6位");
        if (pw.length() > 64) throw new ApiError(400, "密码长度不能超过64位");
    }

    private void checkCode(String email, String type, String code) {
        if (code == null || code.trim().isEmpty()) throw new ApiError(400, "请输入验证码");
        EmailCode ec = codes.get(email + "|" + type);
        if (ec == null || ec.used || ec.expiresAt < now() || !ec.code.equals(code.trim())) throw new ApiError(400, "验证码错误或已过期");
        ec.used = true;
    }

    // ======================================================================= captcha

    private Object captchaRegister(String scope, String email, int userId) {
        byte[] b = new byte[16];
        secure.nextBytes(b);
        Challenge c = new Challenge();
        c.challenge = hex(b);
        c.scope = scope;
        c.email = email;
        c.userId = userId;
        c.expiresAt = now() + CHALLENGE_TTL;
        challenges.put(c.challenge, c);
        JsonObject j = new JsonObject();
        // success is fixed at 1 here, so a client never sees the fallback answer; Geetest's own
        // register can answer 0 when its service cannot be reached, which puts the client into its
        // fallback mode.
        j.addProperty("success", 1);
        j.addProperty("gt", GEETEST_ID);
        j.addProperty("challenge", c.challenge);
        j.addProperty("new_captcha", true);
        j.addProperty("enabled", true);
        return j;
    }

    private Object captchaVerify(Req r, String scope, String email, int userId) {
        JsonElement dataEl = r.body.get("captchaData");
        if (dataEl == null || !dataEl.isJsonObject()) throw new ApiError(400, "缺少人机验证结果");
        JsonObject data = dataEl.getAsJsonObject();
        String challenge = s(data, "geetest_challenge");
        String validate = s(data, "geetest_validate");
        String seccode = s(data, "geetest_seccode");
        Challenge c = challenge == null ? null : challenges.get(challenge);
        if (c == null || !c.scope.equals(scope) || c.used) throw new ApiError(400, "人机验证未通过，请重试");
        if (c.expiresAt < now()) throw new ApiError(400, "人机验证已过期，请重新验证");
        if (scope.equals("user") && !c.email.isEmpty() && !c.email.equals(email)) throw new ApiError(400, "人机验证未通过，请重试");
        if (scope.equals("order") && c.userId != userId) throw new ApiError(400, "人机验证未通过，请重试");
        String expected = geetestValidate(GEETEST_ID, challenge);
        if (!expected.equals(validate) || !(expected + "|jordan").equals(seccode)) throw new ApiError(400, "人机验证未通过，请重试");
        c.used = true;
        byte[] b = new byte[16];
        secure.nextBytes(b);
        CaptchaToken t = new CaptchaToken();
        t.token = "cap." + hex(b);
        t.scope = scope;
        t.email = email;
        t.userId = userId;
        t.action = s(r.body, "action");
        t.expiresAt = now() + CAPTCHA_TOKEN_TTL;
        captchaTokens.put(t.token, t);
        JsonObject j = new JsonObject();
        j.addProperty("captchaToken", t.token);
        j.addProperty("expiresIn", (int) (CAPTCHA_TOKEN_TTL / 1000));
        return j;
    }

    /** A captcha token from the matching verify call, used once. */
    private void requireCaptcha(JsonObject body, String scope, String email, int userId) {
        String token = s(body, "captchaToken");
        if (token == null || token.isEmpty()) throw new ApiError(400, "请先完成人机验证");
        CaptchaToken t = captchaTokens.get(token);
        if (t == null || t.used || t.expiresAt < now() || !t.scope.equals(scope)
                || (scope.equals("user") && !t.email.isEmpty() && !t.email.equals(email))
                || (scope.equals("order") && t.userId != userId)) {
            throw new ApiError(400, "人机验证已失效，请重新验证");
        }
        t.used = true;
    }

    // ======================================================================= devices

    private Object deviceList(Req r) {
        User u = auth(r);
        JsonArray list = new JsonArray();
        for (Device d : devices.values()) if (d.userId == u.id) list.add(deviceJson(d));
        return list;
    }

    private JsonObject model(String codeOrName) {
        if (codeOrName == null) return null;
        String k = codeOrName.trim();
        for (JsonObject m : deviceModels) {
            if (s(m, "code").equalsIgnoreCase(k) || s(m, "name").equalsIgnoreCase(k)) return m;
        }
        return null;
    }

    private JsonObject deviceJson(Device d) {
        JsonObject m = model(d.model);
        JsonObject j = new JsonObject();
        j.addProperty("id", d.id);
        j.addProperty("uid", d.uid);
        j.addProperty("name", d.name);
        j.addProperty("model", d.model);
        j.addProperty("modelName", m == null ? d.model : s(m, "name"));
        j.addProperty("deviceCode", d.model);
        j.addProperty("icon", m == null ? "" : s(m, "icon"));
        j.addProperty("isDefault", d.isDefault);
        j.addProperty("createdAt", iso(d.createdAt));
        return j;
    }

    private Object bindDevice(Req r) {
        User u = auth(r);
        String uid = s(r.body, "uid");
        uid = uid == null ? "" : uid.trim();
        if (uid.isEmpty()) throw new ApiError(400, "请输入设备UDID");
        if (!uid.matches("[0-9A-Za-z]{64}")) throw new ApiError(400, "UDID格式不正确，应为64位字符");
        JsonObject m = model(s(r.body, "model"));
        if (m == null) throw new ApiError(400, "请选择有效的设备型号");
        String name = s(r.body, "name");
        name = name == null || name.trim().isEmpty() ? s(m, "name") : name.trim();
        if (name.length() > 30) throw new ApiError(400, "设备名称不能超过30个字符");
        for (Device d : devices.values()) {
            if (d.uid.equalsIgnoreCase(uid)) {
                throw new ApiError(409, d.userId == u.id ? "该设备已绑定" : "该设备已被其他账号绑定");
            }
        }
        Device d = new Device();
        d.id = nextDeviceId++;
        d.userId = u.id;
        d.uid = uid;
        d.name = name;
        d.model = s(m, "code");
        d.createdAt = now();
        d.isDefault = devices.values().stream().noneMatch(x -> x.userId == u.id);
        devices.put(d.id, d);
        return deviceJson(d);
    }

    private Device ownDevice(User u, JsonObject body) {
        int id = i(body, "deviceId");
        Device d = devices.get(id);
        if (d == null || d.userId != u.id) throw new ApiError(404, "设备不存在");
        return d;
    }

    private Object renameDevice(Req r) {
        User u = auth(r);
        Device d = ownDevice(u, r.body);
        String name = s(r.body, "name");
        if (name == null || name.trim().isEmpty()) throw new ApiError(400, "设备名称不能为空");
        if (name.trim().length() > 30) throw new ApiError(400, "设备名称不能超过30个字符");
        d.name = name.trim();
        return deviceJson(d);
    }

    private Object changeDeviceModel(Req r) {
        User u = auth(r);
        Device d = ownDevice(u, r.body);
        JsonObject m = model(s(r.body, "model"));
        if (m == null) throw new ApiError(400, "请选择有效的设备型号");
        d.model = s(m, "code");
        return deviceJson(d);
    }

    private Object setDefaultDevice(Req r) {
        User u = auth(r);
        Device d = ownDevice(u, r.body);
        for (Device x : devices.values()) if (x.userId == u.id) x.isDefault = x == d;
        return null;
    }

    private Object unbindDevice(Req r) {
        User u = auth(r);
        Device d = ownDevice(u, r.body);
        devices.remove(d.id);
        if (d.isDefault) {
            for (Device x : devices.values()) {
                if (x.userId == u.id) {
                    x.isDefault = true;
                    break;
                }
            }
        }
        return null;
    }

    // ======================================================================= apps

    private double appRating(JsonObject a) {
        List<JsonObject> rs = reviews.get(i(a, "id"));
        double seedRating = a.get("rating").getAsDouble();
        if (rs == null || rs.isEmpty()) return seedRating;
        double sum = seedRating * 10;
        for (JsonObject rv : rs) sum += rv.get("rating").getAsInt();
        return Math.round(sum / (10 + rs.size()) * 10) / 10.0;
    }

    private JsonObject appJson(JsonObject a, User viewer, boolean withReviews) {
        JsonObject j = a.deepCopy();
        int id = i(a, "id");
        j.remove("authorId");
        j.addProperty("rating", appRating(a));
        j.addProperty("downloadCount", i(a, "downloads"));
        j.addProperty("likesCount", countLikes("app-like", id));
        j.addProperty("favoritesCount", countLikes("app-favorite", id));
        j.addProperty("liked", viewer != null && likes.contains("app-like:" + id + ":" + viewer.id));
        j.addProperty("favorited", viewer != null && likes.contains("app-favorite:" + id + ":" + viewer.id));
        j.addProperty("signingType", a.get("allowAutoSigning").getAsBoolean() ? "auto" : "manual");
        if (withReviews) {
            JsonArray rv = new JsonArray();
            List<JsonObject> rs = new ArrayList<>(reviews.get(id));
            for (int k = rs.size() - 1; k >= 0; k--) rv.add(rs.get(k).deepCopy());
            j.add("reviews", rv);
        }
        return j;
    }

    private JsonObject app(int id) {
        JsonObject a = apps.get(id);
        if (a == null) throw new ApiError(404, "应用不存在");
        return a;
    }

    private Object appList(Req r) {
        User viewer = optUser(r);
        int page = Math.max(1, qInt(r, "page", 1));
        int limit = Math.max(1, Math.min(100, qInt(r, "limit", 20)));
        String category = r.query.get("category");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject a : apps.values()) {
            if (i(a, "is_test_app") == 1) continue;
            if (category != null && !category.isEmpty() && !category.equals(s(a, "category"))) continue;
            all.add(a);
        }
        JsonArray list = new JsonArray();
        for (int k = (page - 1) * limit; k < Math.min(all.size(), page * limit); k++) list.add(appJson(all.get(k), viewer, false));
        JsonObject j = new JsonObject();
        j.add("list", list);
        j.addProperty("total", all.size());
        j.addProperty("page", page);
        j.addProperty("limit", limit);
        j.addProperty("totalPages", (all.size() + limit - 1) / limit);
        return j;
    }

    private Object appSearch(Req r) {
        User viewer = optUser(r);
        String kw = r.query.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        if (kw.isEmpty()) throw new ApiError(400, "请输入搜索关键词");
        JsonArray list = new JsonArray();
        for (JsonObject a : apps.values()) {
            if (i(a, "is_test_app") == 1) continue;
            String hay = (s(a, "name") + " " + s(a, "description") + " " + s(a, "developer") + " " + s(a, "category") + " "
                    + s(a, "packageName")).toLowerCase(Locale.ROOT);
            if (hay.contains(kw)) list.add(appJson(a, viewer, false));
        }
        return list;
    }

    private Object testApps(Req r) {
        User viewer = optUser(r);
        JsonArray list = new JsonArray();
        for (JsonObject a : apps.values()) if (i(a, "is_test_app") == 1) list.add(appJson(a, viewer, false));
        return list;
    }

    private Object appDetail(Req r) {
        JsonObject a = app(r.intParam(0));
        a.addProperty("views", i(a, "views") + 1);
        return appJson(a, optUser(r), true);
    }

    private Object appToggle(Req r, String what) {
        User u = auth(r);
        JsonObject a = app(r.intParam(0));
        int id = i(a, "id");
        String key = "app-" + what + ":" + id + ":" + u.id;
        if (!likes.remove(key)) likes.add(key);
        JsonObject j = new JsonObject();
        j.addProperty("liked", likes.contains("app-like:" + id + ":" + u.id));
        j.addProperty("likesCount", countLikes("app-like", id));
        j.addProperty("favorited", likes.contains("app-favorite:" + id + ":" + u.id));
        j.addProperty("favoritesCount", countLikes("app-favorite", id));
        return j;
    }

    private int countLikes(String kind, int id) {
        String prefix = kind + ":" + id + ":";
        int n = 0;
        for (String k : likes) if (k.startsWith(prefix)) n++;
        return n;
    }

    private Object appReview(Req r) {
        User u = auth(r);
        JsonObject a = app(r.intParam(0));
        String content = s(r.body, "content");
        content = content == null ? "" : content.trim();
        if (content.isEmpty()) throw new ApiError(400, "评论内容不能为空");
        if (content.length() > 500) throw new ApiError(400, "评论内容不能超过500字");
        int rating = r.body.has("rating") ? r.body.get("rating").getAsInt() : 0;
        if (rating < 1 || rating > 5) throw new ApiError(400, "评分需在1-5之间");
        JsonObject rv = new JsonObject();
        rv.addProperty("id", nextReviewId++);
        rv.addProperty("content", content);
        rv.addProperty("rating", rating);
        rv.addProperty("user", u.nickname);
        rv.addProperty("userId", u.id);
        rv.addProperty("appId", i(a, "id"));
        rv.add("parentId", JsonNull.INSTANCE);
        rv.addProperty("createdAt", iso(now()));
        rv.addProperty("time", iso(now()));
        JsonObject ui = new JsonObject();
        ui.addProperty("id", u.id);
        ui.addProperty("nickname", u.nickname);
        ui.addProperty("uid", u.uid);
        ui.addProperty("avatar", u.avatar);
        rv.add("userInfo", ui);
        reviews.get(i(a, "id")).add(rv);
        u.experience += 5;
        notice(i(a, "authorId"), u, "app_comment", "新评价", content, "app", i(a, "id"), s(a, "name"), content);
        return null;
    }

    private Object featuredApp(Req r) {
        JsonObject f = seed.getAsJsonObject("featuredApp").deepCopy();
        JsonObject a = app(i(f, "appId"));
        f.addProperty("appName", s(a, "name"));
        f.addProperty("appIcon", s(a, "icon"));
        f.addProperty("rating", appRating(a));
        f.addProperty("downloads", i(a, "downloads"));
        return f;
    }

    // ======================================================================= orders and builds

    private String newOrderId(String prefix) {
        String day = LocalDate.ofInstant(Instant.ofEpochMilli(now()), ZONE).format(DateTimeFormatter.BASIC_ISO_DATE);
        return prefix + day + String.format("%06d", nextOrderSeq++);
    }

    private Order ownOrder(User u, String id) {
        Order o = orders.get(id == null ? "" : id.trim());
        if (o == null || o.userId != u.id) throw new ApiError(404, "订单不存在");
        return o;
    }

    private Object createOrder(Req r) {
        User u = auth(r);
        JsonObject a = app(i(r.body, "appId"));
        Device d = ownDevice(u, r.body);
        boolean supported = false;
        for (JsonElement m : a.getAsJsonArray("device")) if (m.getAsString().equalsIgnoreCase(d.model)) supported = true;
        if (!supported) throw new ApiError(400, "该应用不支持此设备型号");
        String signingType = s(r.body, "signingType");
        if (signingType == null || signingType.isEmpty()) signingType = "auto";
        if (!signingType.equals("auto") && !signingType.equals("manual")) throw new ApiError(400, "签名方式无效");
        if (signingType.equals("auto") && !a.get("allowAutoSigning").getAsBoolean()) throw new ApiError(400, "该应用不支持自动签名");
        if (signingType.equals("manual") && !a.get("allowManualSigning").getAsBoolean()) throw new ApiError(400, "该应用不支持手动签名");
        for (Order o : orders.values()) {
            if (o.userId == u.id && o.kind.equals("app") && o.itemId == i(a, "id") && o.deviceId == d.id) {
                String st = o.effectiveStatus(now());
                if (st.equals("paid")) throw new ApiError(409, "您已为该设备购买此应用");
                if (st.equals("pending") && o.signingType.equals(signingType)) throw new ApiError(409, "已有未支付的订单，请先支付或取消：" + o.id);
            }
        }
        double price = signingType.equals("auto") ? a.get("autoSigningPrice").getAsDouble() : a.get("manualSigningPrice").getAsDouble();
        if (price == 0) price = a.get("price").getAsDouble();
        Order o = new Order();
        o.id = newOrderId("WA");
        o.kind = "app";
        o.userId = u.id;
        o.itemId = i(a, "id");
        o.itemName = s(a, "name");
        o.deviceId = d.id;
        o.signingType = signingType;
        o.price = price;
        o.amount = price;
        o.appVersion = s(a, "version");
        o.createdAt = now();
        if (bool(r.body, "useCoupon")) {
            if (!a.get("allowSigningCoupon").getAsBoolean()) throw new ApiError(400, "该应用不支持使用签名券");
            JsonObject coupon = null;
            for (JsonObject c : u.coupons) if ("unused".equals(s(c, "status")) && !reservedCoupon(s(c, "code"))) coupon = c;
            if (coupon == null) throw new ApiError(400, "没有可用的签名券");
            o.couponCode = s(coupon, "code");
            o.amount = Math.max(0, o.amount - a.get("signing_fee").getAsDouble());
        }
        if (bool(r.body, "usePointsRedeem")) {
            if (!isTrue(a.get("allowPointsRedeem"))) throw new ApiError(400, "该应用不支持积分兑换");
            int cost = i(a, "redeemPointsCost");
            if (availablePoints(u) < cost) throw new ApiError(400, "积分不足，需要 " + cost + " 积分");
            o.pointsToUse = cost;
            o.amount = 0;
        }
        o.freeOrder = o.amount == 0;
        orders.put(o.id, o);
        return orderJson(o);
    }

    private boolean reservedCoupon(String code) {
        for (Order o : orders.values()) if (code.equals(o.couponCode) && o.effectiveStatus(now()).equals("pending")) return true;
        return false;
    }

    private JsonObject orderJson(Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.addProperty("orderId", o.id);
        j.addProperty("amount", o.amount);
        j.addProperty("price", o.price);
        j.addProperty("status", o.effectiveStatus(now()));
        j.addProperty("createdAt", iso(o.createdAt));
        j.addProperty("expiredAt", iso(o.createdAt + ORDER_TTL));
        j.addProperty("paidAt", o.paidAt == 0 ? null : iso(o.paidAt));
        j.addProperty("freeOrder", o.freeOrder);
        j.addProperty("signingType", o.signingType);
        j.addProperty("payType", o.paymentMethod);
        j.addProperty("paymentMethod", o.paymentMethod);
        String payUrl = hostRoot() + "/pay/" + o.id;
        j.addProperty("payUrl", payUrl);
        j.addProperty("payQrCode", payUrl);
        if (o.kind.equals("app")) {
            JsonObject a = apps.get(o.itemId);
            j.addProperty("appId", o.itemId);
            j.addProperty("appName", s(a, "name"));
            j.addProperty("appIcon", s(a, "icon"));
            j.addProperty("appVersion", o.appVersion);
            j.addProperty("buildStatus", buildState(o));
            Device d = devices.get(o.deviceId);
            j.addProperty("deviceId", o.deviceId);
            j.addProperty("deviceName", d == null ? o.deviceName : d.name);
            j.addProperty("deviceModel", d == null ? o.deviceModel : d.model);
        } else {
            j.addProperty("watchFaceId", o.itemId);
            j.addProperty("appName", o.itemName);
        }
        return j;
    }

    private Object orderList(Req r) {
        User u = auth(r);
        int page = Math.max(1, qInt(r, "page", 1));
        int limit = Math.max(1, Math.min(100, qInt(r, "limit", 20)));
        String status = r.query.get("status");
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.userId != u.id || !o.kind.equals("app")) continue;
            if (status != null && !status.isEmpty() && !status.equals(o.effectiveStatus(now()))) continue;
            mine.add(0, o);
        }
        JsonArray list = new JsonArray();
        for (int k = (page - 1) * limit; k < Math.min(mine.size(), page * limit); k++) list.add(orderJson(mine.get(k)));
        JsonObject j = new JsonObject();
        j.add("list", list);
        j.addProperty("page", page);
        j.addProperty("limit", limit);
        j.addProperty("total", mine.size());
        return j;
    }

    private Object cancelOrder(Req r) {
        Order o = ownOrder(auth(r), s(r.body, "orderId"));
        if (!o.effectiveStatus(now()).equals("pending")) throw new ApiError(400, "当前订单状态不可取消");
        o.status = "cancelled";
        return null;
    }

    private Object purchased(Req r) {
        User u = auth(r);
        boolean autoOnly = "true".equals(r.query.get("autoSignOnly"));
        JsonArray list = new JsonArray();
        for (Order o : orders.values()) {
            if (o.userId != u.id || !o.kind.equals("app") || !o.effectiveStatus(now()).equals("paid")) continue;
            if (autoOnly && !o.signingType.equals("auto")) continue;
            JsonObject a = apps.get(o.itemId);
            JsonObject p = new JsonObject();
            for (String k : new String[] {"id", "name", "developer", "version", "size", "description", "icon", "category"}) p.add(k, a.get(k));
            p.addProperty("rating", appRating(a));
            p.add("device", a.get("device"));
            if (o.appVersion != null) p.addProperty("version", o.appVersion); // the version bought, as check-update compares
            p.addProperty("orderId", o.id);
            p.addProperty("purchasedAt", iso(o.paidAt));
            p.addProperty("signingType", o.signingType);
            String st = buildState(o);
            p.addProperty("buildStatus", st);
            if (st.equals("completed")) {
                p.addProperty("downloadUrl", "/api/order/build/hap/" + o.id);
                p.addProperty("fileHash", sha256Hex(hapBytes(o)));
                p.addProperty("fileHashAlgorithm", "SHA-256");
            }
            Device d = devices.get(o.deviceId);
            p.addProperty("boundDeviceId", o.deviceId);
            p.addProperty("boundDeviceName", d == null ? o.deviceName : d.name);
            String model = d == null ? o.deviceModel : d.model;
            p.addProperty("boundDeviceModel", model);
            JsonObject m = model(model);
            p.addProperty("boundDeviceModelName", m == null ? model : s(m, "name"));
            list.add(p);
        }
        return list;
    }

    private Object orderCheckUpdate(Req r) {
        Order o = ownOrder(auth(r), r.param(0));
        JsonObject a = apps.get(o.itemId);
        JsonObject j = new JsonObject();
        boolean has = o.kind.equals("app") && !s(a, "version").equals(o.appVersion);
        j.addProperty("hasUpdate", has);
        if (has) {
            JsonObject up = new JsonObject();
            JsonArray logs = a.getAsJsonArray("updateLogs");
            JsonObject last = logs != null && logs.size() > 0 ? logs.get(logs.size() - 1).getAsJsonObject() : null;
            up.addProperty("id", last == null ? 0 : i(last, "id"));
            up.addProperty("version", s(a, "version"));
            up.addProperty("updateContent", last == null ? "" : s(last, "updateContent"));
            up.addProperty("fileName", s(a, "packageName") + "-" + s(a, "version") + ".hap");
            up.addProperty("filePath", "/api/order/build/hap/" + o.id);
            up.addProperty("createdAt", s(a, "updatedAt"));
            j.add("update", up);
        } else {
            j.add("update", JsonNull.INSTANCE);
        }
        return j;
    }

    /** The build's state now, moved on by elapsed time since it was (re)started. */
    private String buildState(Order o) {
        if (o.buildStartedAt == 0) return o.profileDone ? "completed" : "not_started";
        long t = now() - o.buildStartedAt;
        if (t < buildStepMillis) return "queued";
        if (t < 2 * buildStepMillis) return "building";
        if (o.failBuild) return "failed";
        if (t < 3 * buildStepMillis) return "signing";
        return "completed";
    }

    private JsonObject buildStatus(Order o) {
        if (!o.kind.equals("app")) throw new ApiError(404, "订单不存在");
        String st = buildState(o);
        // No build task yet: the app answers this failure with its start panel (or its auto start).
        if (st.equals("not_started")) throw new ApiError(404, "构建任务不存在");
        JsonObject j = new JsonObject();
        j.addProperty("orderId", o.id);
        j.addProperty("status", st);
        j.addProperty("signingType", o.signingType);
        j.addProperty("retryCount", o.retryCount);
        j.addProperty("hapRetryCount", o.hapRetryCount);
        j.addProperty("createdAt", o.buildStartedAt == 0 ? null : iso(o.buildStartedAt));
        int queuePosition = 0;
        if (st.equals("queued")) {
            for (Order x : orders.values()) {
                if (x != o && x.buildStartedAt != 0 && x.buildStartedAt < o.buildStartedAt && buildState(x).equals("queued")) queuePosition++;
            }
        }
        j.addProperty("queuePosition", queuePosition);
        long t = o.buildStartedAt == 0 ? 0 : now() - o.buildStartedAt;
        int progress;
        String message;
        switch (st) {
            case "queued": progress = 5; message = "排队等待构建"; break;
            case "building": progress = 10 + (int) (50 * (t - buildStepMillis) / Math.max(1, buildStepMillis)); message = "正在构建应用"; break;
            case "signing": progress = 70 + (int) (25 * (t - 2 * buildStepMillis) / Math.max(1, buildStepMillis)); message = "正在签名HAP包"; break;
            case "completed": progress = 100; message = "构建完成"; break;
            case "failed": progress = 0; message = "构建失败：签名服务返回错误，请重新构建或联系管理员"; break;
            default: progress = 0; message = "尚未开始构建";
        }
        j.addProperty("progress", progress);
        j.addProperty("message", message);
        if (st.equals("completed")) {
            long done = o.buildStartedAt == 0 ? o.paidAt : o.buildStartedAt + 3 * buildStepMillis;
            j.addProperty("completedAt", iso(done));
            j.addProperty("p7bFile", o.id + ".p7b");
            j.addProperty("p7bUrl", o.profileUrl != null ? o.profileUrl : "/api/order/build/p7b/" + o.id);
            if (signedHap(o)) {
                j.addProperty("hapUrl", "/api/order/build/hap/" + o.id);
                j.addProperty("signedHapFile", hapName(o));
            } else {
                j.add("hapUrl", JsonNull.INSTANCE);
                j.add("signedHapFile", JsonNull.INSTANCE);
            }
        }
        return j;
    }

    private Object buildStart(Req r, String how) {
        Order o = ownOrder(auth(r), s(r.body, "orderId"));
        if (!o.kind.equals("app")) throw new ApiError(404, "订单不存在");
        if (!o.effectiveStatus(now()).equals("paid")) throw new ApiError(400, "订单未支付，无法构建");
        String st = buildState(o);
        switch (how) {
            case "start":
                // Starting a failed build again is the app's rebuild: once per order.
                if (st.equals("failed")) {
                    if (o.retryCount >= 1) throw new ApiError(400, "已达重试上限");
                    o.retryCount++;
                    break;
                }
                if (!st.equals("not_started")) return buildStatus(o);
                break;
            case "rebuild":
                if (st.equals("failed")) {
                    if (o.retryCount >= 1) throw new ApiError(400, "已达重试上限");
                    o.retryCount++;
                } else if (st.equals("completed")) {
                    if (o.hapRetryCount >= 2) throw new ApiError(400, "已达重新签名次数上限");
                    o.hapRetryCount++;
                    // Re-signing a built HAP is answered at once: the app shows it signed without polling.
                    return buildStatus(o);
                } else {
                    throw new ApiError(400, st.equals("not_started") ? "请先开始构建" : "构建进行中，请稍候");
                }
                break;
            default: {
                if (!st.equals("completed") && !st.equals("failed")) throw new ApiError(400, st.equals("not_started") ? "请先开始构建" : "构建进行中，请稍候");
                String version = s(apps.get(o.itemId), "version");
                if (version.equals(o.appVersion)) throw new ApiError(400, "当前已是最新版本");
                o.appVersion = version;
                // The update package of a built order is signed at once, as the app shows it.
                if (st.equals("completed")) return buildStatus(o);
            }
        }
        o.buildStartedAt = now();
        o.profileDone = false;
        return buildStatus(o);
    }

    private Object quickSign(Req r) {
        User u = auth(r);
        Map<String, byte[]> parts = multipart(r);
        byte[] idPart = parts.get("orderId");
        Order o = ownOrder(u, idPart == null ? null : new String(idPart, StandardCharsets.UTF_8));
        if (!o.effectiveStatus(now()).equals("paid")) throw new ApiError(400, "订单未支付，无法签名");
        byte[] profile = parts.get("profile");
        if (profile == null || profile.length == 0) throw new ApiError(400, "请上传Profile文件");
        o.profileDigest = sha256Hex(profile);
        o.signingType = "manual";
        o.buildStartedAt = 0;
        o.profileDone = true;
        JsonObject j = new JsonObject();
        j.addProperty("status", "completed");
        j.addProperty("taskId", nextTaskId++);
        j.addProperty("downloadUrl", "/api/order/build/hap/" + o.id);
        j.addProperty("fileHash", sha256Hex(hapBytes(o)));
        j.addProperty("fileHashAlgorithm", "SHA-256");
        return j;
    }

    private Object customProfile(Req r) {
        Order o = ownOrder(auth(r), s(r.body, "orderId"));
        if (!o.effectiveStatus(now()).equals("paid")) throw new ApiError(400, "订单未支付，无法构建");
        String url = s(r.body, "profileUrl");
        if (url == null || url.trim().isEmpty()) throw new ApiError(400, "请提供Profile地址");
        if (!url.trim().matches("(?i)https?://.+")) throw new ApiError(400, "Profile地址格式不正确");
        o.profileUrl = url.trim();
        o.profileDigest = sha256Hex(o.profileUrl.getBytes(StandardCharsets.UTF_8));
        o.buildStartedAt = now();
        o.profileDone = false;
        return null;
    }

    /** Auto signing, a quick-signed profile or a custom profile URL give a signed HAP; plain manual signing does not. */
    private boolean signedHap(Order o) {
        return o.signingType.equals("auto") || o.profileDone || o.profileUrl != null;
    }

    private String hapName(Order o) {
        return s(apps.get(o.itemId), "packageName") + "-" + o.appVersion + "-signed.hap";
    }

    /** The signed package this stand-in "builds" for an order: a small HAP-shaped zip. */
    private byte[] hapBytes(Order o) {
        JsonObject a = apps.get(o.itemId);
        Device d = devices.get(o.deviceId);
        // The package is zip-shaped but nothing in it is compiled or signed. ets/modules.abc holds
        // a line of text where a real HAP holds ArkTS bytecode, and signature.json only records
        // the order's signing fields where a real signed HAP carries a signature block.
        JsonObject module = new JsonObject();
        JsonObject app = new JsonObject();
        app.addProperty("bundleName", s(a, "packageName"));
        app.addProperty("versionName", o.appVersion);
        app.addProperty("label", s(a, "name"));
        module.add("app", app);
        JsonObject mod = new JsonObject();
        mod.addProperty("name", "entry");
        mod.addProperty("type", "entry");
        module.add("module", mod);
        JsonObject sign = new JsonObject();
        sign.addProperty("orderId", o.id);
        sign.addProperty("signingType", o.signingType);
        sign.addProperty("deviceUdid", d == null ? "" : d.uid);
        sign.addProperty("profileSha256", o.profileDigest);
        sign.addProperty("rebuild", o.retryCount + "/" + o.hapRetryCount);
        // The watch installs the package inside (entry/bin/app.bin): its config.json names the bundle.
        JsonObject config = new JsonObject();
        config.add("app", app);
        app.addProperty("vendor", s(a, "developer"));
        return zip(new Object[] {"module.json", gson.toJson(module), "signature.json", gson.toJson(sign),
                "ets/modules.abc", "stand-in bytecode for " + s(a, "packageName"), "entry/bin/app.bin",
                watchBin(s(a, "packageName"), new String[] {"config.json", gson.toJson(config), "signature.json", gson.toJson(sign)})});
    }

    /** A watch app package: the marker 0xBE, an id, then records (name, id, 8-byte length, data), big-endian. */
    static byte[] watchBin(String id, String[] records) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.io.DataOutputStream d = new java.io.DataOutputStream(out)) {
            d.writeByte(0xBE);
            d.writeInt(id.getBytes(StandardCharsets.UTF_8).length);
            d.write(id.getBytes(StandardCharsets.UTF_8));
            for (int k = 0; k < records.length; k += 2) {
                byte[] name = records[k].getBytes(StandardCharsets.UTF_8), data = records[k + 1].getBytes(StandardCharsets.UTF_8);
                d.writeInt(name.length);
                d.write(name);
                d.writeInt(0);
                d.writeLong(data.length);
                d.write(data);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private Object hapDownload(Req r) {
        Order o = ownOrder(auth(r), r.param(0));
        if (!o.kind.equals("app") || !o.effectiveStatus(now()).equals("paid")) throw new ApiError(400, "订单未支付");
        if (!buildState(o).equals("completed") || !signedHap(o)) throw new ApiError(400, "安装包尚未构建完成");
        Raw raw = new Raw("application/octet-stream", hapBytes(o));
        raw.headers.put("Content-Disposition", "attachment; filename=\"" + hapName(o) + "\"");
        return raw;
    }

    private Object redeemAppCode(Req r) {
        User u = auth(r);
        requireCaptcha(r.body, "order", "", u.id);
        String code = s(r.body, "code");
        code = code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
        if (code.isEmpty()) throw new ApiError(400, "请输入激活码");
        Integer left = activationCodes.get(code);
        if (left == null || left <= 0) throw new ApiError(400, "激活码无效或已被使用");
        JsonArray selections = r.body.has("selections") && r.body.get("selections").isJsonArray() ? r.body.getAsJsonArray("selections") : new JsonArray();
        if (selections.size() == 0) throw new ApiError(400, "请选择要激活的应用和设备");
        if (selections.size() > left) throw new ApiError(400, "激活码剩余次数不足");
        List<Object[]> picks = new ArrayList<>();
        for (JsonElement e : selections) {
            JsonObject sel = e.getAsJsonObject();
            JsonObject a = app(i(sel, "appId"));
            Device d = ownDevice(u, sel);
            picks.add(new Object[] {a, d});
        }
        JsonArray created = new JsonArray();
        for (Object[] p : picks) {
            JsonObject a = (JsonObject) p[0];
            Device d = (Device) p[1];
            Order o = new Order();
            o.id = newOrderId("WA");
            o.kind = "app";
            o.userId = u.id;
            o.itemId = i(a, "id");
            o.itemName = s(a, "name");
            o.deviceId = d.id;
            o.signingType = a.get("allowAutoSigning").getAsBoolean() ? "auto" : "manual";
            o.appVersion = s(a, "version");
            o.createdAt = now();
            o.status = "paid";
            o.paidAt = now();
            o.paymentMethod = "activation_code";
            orders.put(o.id, o);
            JsonObject c = new JsonObject();
            c.addProperty("orderId", o.id);
            c.addProperty("id", o.id);
            c.addProperty("appId", o.itemId);
            c.addProperty("appName", o.itemName);
            c.addProperty("deviceId", d.id);
            c.addProperty("deviceName", d.name);
            JsonObject m = model(d.model);
            c.addProperty("deviceModelName", m == null ? d.model : s(m, "name"));
            c.addProperty("signingType", o.signingType);
            created.add(c);
        }
        activationCodes.put(code, left - picks.size());
        JsonObject j = new JsonObject();
        j.add("createdOrders", created);
        j.addProperty("remainingActivations", left - picks.size());
        return j;
    }

    private Object assistantCheckUpdate(Req r) {
        int current = qInt(r, "currentVersionCode", 0);
        int latest = i(assistantUpdate, "versionCode");
        JsonObject j = new JsonObject();
        j.addProperty("hasUpdate", latest > current);
        j.addProperty("version", s(assistantUpdate, "version"));
        j.addProperty("versionCode", latest);
        j.addProperty("isForceUpdate", bool(assistantUpdate, "isForceUpdate"));
        j.addProperty("updateInfo", s(assistantUpdate, "updateInfo"));
        byte[] apk = apkBytes(latest);
        j.addProperty("downloadUrl", hostRoot() + "/uploads/apks/watch-assistant-" + latest + ".apk");
        j.addProperty("apkFileHash", sha256Hex(apk));
        j.addProperty("apkFileSize", (long) apk.length);
        return j;
    }

    private byte[] apkBytes(int versionCode) {
        // Android reads a binary AndroidManifest.xml and Dalvik bytecode from an APK; here both
        // entries are plain text, so the file opens as a zip but is not an installable package.
        return zip(new String[] {"AndroidManifest.xml", "<manifest package=\"com.ixmelia.assistant\" versionCode=\"" + versionCode + "\"/>",
                "classes.dex", "stand-in apk " + versionCode});
    }

    private Object apkFile(Req r) {
        // The assistant's updates (watch-assistant-N.apk) and the debug helpers (400.apk, 600.apk).
        Matcher m = Pattern.compile("(?:watch-assistant-)?(\\d+)\\.apk").matcher(r.param(0));
        if (!m.matches()) throw new ApiError(404, "文件不存在");
        Raw raw = new Raw("application/vnd.android.package-archive", apkBytes(Integer.parseInt(m.group(1))));
        raw.headers.put("X-File-Hash", sha256Hex(raw.bytes));
        raw.headers.put("X-File-Hash-Algorithm", "SHA-256");
        return raw;
    }

    // ======================================================================= points

    private int availablePoints(User u) {
        int sum = 0;
        for (JsonObject t : u.tx) sum += i(t, "points");
        return sum;
    }

    private void addPoints(User u, int points, String type, String description) {
        JsonObject t = new JsonObject();
        t.addProperty("id", nextTxId++);
        t.addProperty("type", type);
        t.addProperty("points", points);
        t.addProperty("description", description);
        t.addProperty("createdAt", iso(now()));
        t.addProperty("at", now());
        u.tx.add(t);
    }

    private String today() {
        return LocalDate.ofInstant(Instant.ofEpochMilli(now()), ZONE).toString();
    }

    private int streak(User u) {
        if (u.checkIns.isEmpty()) return 0;
        String last = u.checkIns.get(u.checkIns.size() - 1);
        LocalDate today = LocalDate.parse(today());
        LocalDate lastDay = LocalDate.parse(last);
        if (!(lastDay.equals(today) || lastDay.equals(today.minusDays(1)))) return 0;
        int n = 1;
        for (int k = u.checkIns.size() - 2; k >= 0; k--) {
            if (LocalDate.parse(u.checkIns.get(k)).equals(lastDay.minusDays(n))) n++;
            else break;
        }
        return n;
    }

    private JsonObject pointsInfo(User u) {
        JsonObject cfg = seed.getAsJsonObject("checkIn");
        int avail = availablePoints(u);
        int earned = 0, spent = 0;
        for (JsonObject t : u.tx) {
            if (i(t, "points") > 0) earned += i(t, "points");
            else spent -= i(t, "points");
        }
        boolean checked = u.checkIns.contains(today());
        JsonObject j = new JsonObject();
        j.addProperty("availablePoints", avail);
        j.addProperty("points", avail);
        j.addProperty("totalPoints", avail);
        j.addProperty("totalEarned", earned);
        j.addProperty("totalSpent", spent);
        j.addProperty("usedPoints", spent);
        j.addProperty("checkedInToday", checked);
        j.addProperty("todayCheckedIn", checked);
        int st = streak(u);
        j.addProperty("consecutiveDays", st);
        j.addProperty("continuousDays", st);
        j.addProperty("lastCheckInDate", u.checkIns.isEmpty() ? null : u.checkIns.get(u.checkIns.size() - 1));
        int unused = 0;
        for (JsonObject c : u.coupons) if ("unused".equals(s(c, "status"))) unused++;
        j.addProperty("coupons", unused);
        int validity = i(cfg, "pointsValidityDays");
        j.addProperty("pointsValidityDays", validity);
        JsonObject oldest = null;
        for (JsonObject t : u.tx) {
            if (i(t, "points") > 0 && t.get("at").getAsLong() + validity * 86_400_000L > now()) {
                oldest = t;
                break;
            }
        }
        j.addProperty("nextExpiringPoints", oldest == null ? 0 : Math.min(avail, i(oldest, "points")));
        j.addProperty("nextPointsExpiresAt", oldest == null ? null : iso(oldest.get("at").getAsLong() + validity * 86_400_000L));
        JsonArray items = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("luckyWheelItems")) {
            JsonObject it = new JsonObject();
            it.addProperty("id", s(e.getAsJsonObject(), "id"));
            it.addProperty("label", s(e.getAsJsonObject(), "label"));
            items.add(it);
        }
        j.add("luckyWheelItems", items);
        boolean drawn = today().equals(u.lastSpinDay);
        j.addProperty("luckyWheelEnabled", true);
        j.addProperty("luckyWheelDrawn", drawn);
        j.addProperty("luckyWheelAvailable", !drawn);
        return j;
    }

    private Object checkIn(Req r) {
        User u = auth(r);
        String today = today();
        if (u.checkIns.contains(today)) throw new ApiError(400, "今日已签到，明天再来吧");
        int st = streak(u) + 1;
        u.checkIns.add(today);
        JsonObject cfg = seed.getAsJsonObject("checkIn");
        int earned = i(cfg, "basePoints") + Math.min((st - 1) * i(cfg, "streakBonusPerDay"), i(cfg, "maxBonus"));
        addPoints(u, earned, "checkin", "每日签到（连续 " + st + " 天）");
        u.experience += 10;
        JsonObject j = new JsonObject();
        j.addProperty("checkInDate", today);
        j.addProperty("continuousDays", st);
        j.addProperty("pointsEarned", earned);
        j.addProperty("totalPoints", availablePoints(u));
        return j;
    }

    private Object transactions(Req r) {
        User u = auth(r);
        int page = Math.max(1, qInt(r, "page", 1));
        int size = Math.max(1, Math.min(100, qInt(r, "pageSize", 20)));
        JsonArray list = new JsonArray();
        List<JsonObject> all = new ArrayList<>(u.tx);
        java.util.Collections.reverse(all);
        for (int k = (page - 1) * size; k < Math.min(all.size(), page * size); k++) {
            JsonObject t = all.get(k).deepCopy();
            t.remove("at");
            list.add(t);
        }
        JsonObject j = new JsonObject();
        j.add("transactions", list);
        j.addProperty("total", all.size());
        j.addProperty("page", page);
        j.addProperty("pageSize", size);
        return j;
    }

    private Object spin(Req r) {
        User u = auth(r);
        if (today().equals(u.lastSpinDay)) throw new ApiError(400, "今日已抽奖，明天再来吧");
        JsonArray items = seed.getAsJsonArray("luckyWheelItems");
        int total = 0;
        for (JsonElement e : items) total += i(e.getAsJsonObject(), "weight");
        int pick = random.nextInt(total);
        JsonObject prize = null;
        for (JsonElement e : items) {
            pick -= i(e.getAsJsonObject(), "weight");
            if (pick < 0) {
                prize = e.getAsJsonObject();
                break;
            }
        }
        u.lastSpinDay = today();
        if (prize.has("points")) addPoints(u, i(prize, "points"), "lucky_wheel", "幸运转盘：" + s(prize, "label"));
        if (prize.has("coupon")) {
            byte[] b = new byte[4];
            secure.nextBytes(b);
            JsonObject c = new JsonObject();
            c.addProperty("code", "CPN-" + hex(b).toUpperCase(Locale.ROOT));
            c.addProperty("status", "unused");
            c.addProperty("type", "signing_fee");
            c.addProperty("description", s(prize, "label"));
            c.addProperty("createdAt", iso(now()));
            u.coupons.add(c);
        }
        JsonObject reward = new JsonObject();
        reward.addProperty("id", s(prize, "id"));
        reward.addProperty("label", s(prize, "label"));
        JsonObject j = new JsonObject();
        j.add("reward", reward);
        j.addProperty("id", s(prize, "id"));
        j.addProperty("label", s(prize, "label"));
        j.addProperty("points", prize.has("points") ? i(prize, "points") : 0);
        j.addProperty("totalPoints", availablePoints(u));
        return j;
    }

    // ======================================================================= watch faces

    private JsonObject watchFace(int id) {
        JsonObject w = watchFaces.get(id);
        if (w == null) throw new ApiError(404, "表盘不存在");
        return w;
    }

    private JsonObject watchFaceJson(JsonObject w) {
        JsonObject j = w.deepCopy();
        j.remove("authorId");
        JsonArray models = new JsonArray();
        for (JsonElement c : w.getAsJsonArray("compatibleModels")) {
            JsonObject m = model(c.getAsString());
            if (m != null) models.add(m.deepCopy());
        }
        j.add("compatibleModels", models);
        j.addProperty("packageUrl", "/api/watch-face/download/" + i(w, "id"));
        j.addProperty("packageSize", (long) watchFaceBytes(w).length);
        return j;
    }

    private Object watchFaceList(Req r) {
        String model = r.query.get("model");
        JsonArray list = new JsonArray();
        for (JsonObject w : watchFaces.values()) {
            if (model != null && !model.isEmpty()) {
                boolean ok = false;
                for (JsonElement c : w.getAsJsonArray("compatibleModels")) if (c.getAsString().equalsIgnoreCase(model)) ok = true;
                if (!ok) continue;
            }
            list.add(watchFaceJson(w));
        }
        return list;
    }

    private Object dailyFeatured(Req r) {
        JsonArray ids = seed.getAsJsonArray("dailyFeaturedWatchFaceIds");
        long day = LocalDate.parse(today()).toEpochDay();
        return watchFaceJson(watchFace(ids.get((int) (day % ids.size())).getAsInt()));
    }

    private boolean isFree(JsonObject w) {
        return "free".equals(s(w, "accessType")) || w.get("price").getAsDouble() == 0;
    }

    private Order paidWatchFaceOrder(User u, int id) {
        for (Order o : orders.values()) {
            if (o.userId == u.id && o.kind.equals("watchface") && o.itemId == id && o.effectiveStatus(now()).equals("paid")) return o;
        }
        return null;
    }

    private JsonObject watchFaceState(User u, JsonObject w) {
        int id = i(w, "id");
        Order paid = paidWatchFaceOrder(u, id);
        boolean owner = i(w, "authorId") == u.id;
        boolean free = isFree(w);
        JsonObject j = new JsonObject();
        j.addProperty("isPurchased", paid != null);
        j.addProperty("isOwner", owner);
        j.addProperty("isAdmin", false);
        j.addProperty("requiresPurchase", !free);
        j.addProperty("canDownload", free || owner || paid != null);
        j.addProperty("orderId", paid == null ? null : paid.id);
        return j;
    }

    private Object purchaseWatchFace(Req r) {
        User u = auth(r);
        JsonObject w = watchFace(r.intParam(0));
        int id = i(w, "id");
        if (isFree(w)) throw new ApiError(400, "该表盘免费，无需购买");
        if (paidWatchFaceOrder(u, id) != null) throw new ApiError(409, "您已购买该表盘");
        Order o = new Order();
        o.id = newOrderId("WF");
        o.kind = "watchface";
        o.userId = u.id;
        o.itemId = id;
        o.itemName = s(w, "name");
        o.price = w.get("price").getAsDouble();
        o.amount = o.price;
        o.createdAt = now();
        o.signingType = "";
        if (bool(r.body, "usePointsRedeem") && w.get("allowPointsRedeem").getAsBoolean()) {
            int cost = i(w, "redeemPointsCost");
            if (availablePoints(u) < cost) throw new ApiError(400, "积分不足，需要 " + cost + " 积分");
            o.pointsToUse = cost;
            o.amount = 0;
        }
        orders.put(o.id, o);
        JsonObject j = new JsonObject();
        j.addProperty("orderId", o.id);
        j.addProperty("pointsUsed", 0);
        j.addProperty("purchased", false);
        j.addProperty("status", "pending");
        return j;
    }

    private Object redeemWatchFaceCode(Req r) {
        User u = auth(r);
        JsonObject w = watchFace(r.intParam(0));
        requireCaptcha(r.body, "order", "", u.id);
        String code = s(r.body, "code");
        code = code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
        if (code.isEmpty()) throw new ApiError(400, "请输入激活码");
        Integer left = activationCodes.get(code);
        if (left == null || left <= 0) throw new ApiError(400, "激活码无效或已被使用");
        if (paidWatchFaceOrder(u, i(w, "id")) != null) throw new ApiError(409, "您已拥有该表盘");
        Order o = new Order();
        o.id = newOrderId("WF");
        o.kind = "watchface";
        o.userId = u.id;
        o.itemId = i(w, "id");
        o.itemName = s(w, "name");
        o.createdAt = now();
        o.status = "paid";
        o.paidAt = now();
        o.paymentMethod = "activation_code";
        o.signingType = "";
        orders.put(o.id, o);
        activationCodes.put(code, left - 1);
        JsonObject j = new JsonObject();
        j.addProperty("orderId", o.id);
        j.addProperty("remainingActivations", left - 1);
        j.addProperty("watchFaceId", i(w, "id"));
        return j;
    }

    /** A watch-face theme file: description.xml (title, version) and the face's package for the watch. */
    private byte[] watchFaceBytes(JsonObject w) {
        String desc = "<HwTheme><title>" + s(w, "name") + "</title><version>" + s(w, "version") + "</version><shape>"
                + s(w, "watchShape") + "</shape></HwTheme>";
        return zip(new String[] {"description.xml", desc, "com.huawei.watchface", "stand-in watch face " + s(w, "name")});
    }

    private Object downloadWatchFace(Req r) {
        User u = auth(r);
        JsonObject w = watchFace(r.intParam(0));
        if (!watchFaceState(u, w).get("canDownload").getAsBoolean()) throw new ApiError(403, "请先购买该表盘");
        w.addProperty("downloads", i(w, "downloads") + 1);
        Raw raw = new Raw("application/octet-stream", watchFaceBytes(w));
        raw.headers.put("Content-Disposition", "attachment; filename=\"watchface-" + i(w, "id") + "-" + s(w, "version") + ".bin\"");
        return raw;
    }

    // ======================================================================= community

    private JsonObject author(User a, User viewer) {
        JsonObject j = new JsonObject();
        j.addProperty("id", a.id);
        j.addProperty("uid", a.uid);
        j.addProperty("nickname", a.nickname);
        j.addProperty("avatar", a.avatar);
        j.addProperty("email", "");
        j.add("badges", a.badges == null ? new JsonArray() : a.badges.deepCopy());
        JsonElement primary = JsonNull.INSTANCE;
        if (a.badges != null) for (JsonElement b : a.badges) if (b.getAsJsonObject().get("isPrimary").getAsBoolean()) primary = b.deepCopy();
        j.add("primaryBadge", primary);
        j.addProperty("isFollowed", viewer != null && viewer.following.contains(a.id));
        return j;
    }

    private int commentCount(int postId) {
        int n = 0;
        for (Comment c : comments.values()) if (c.postId == postId) n++;
        return n;
    }

    private JsonObject postJson(Post p, User viewer, boolean detail) {
        JsonObject j = new JsonObject();
        j.addProperty("id", p.id);
        j.addProperty("title", p.title);
        j.addProperty("content", p.contentMd);
        j.addProperty("contentMd", p.contentMd);
        j.addProperty("category", p.category);
        j.addProperty("cardStyle", p.cardStyle);
        j.add("images", p.images.deepCopy());
        j.addProperty("coverColor", p.coverColor);
        j.addProperty("createdAt", iso(p.createdAt));
        User a = users.get(p.authorId);
        j.add("author", author(a, viewer));
        boolean followed = viewer != null && viewer.following.contains(a.id);
        j.addProperty("isAuthorFollowed", followed);
        j.addProperty("authorFollowed", followed);
        j.addProperty("likeCount", countLikes("post-like", p.id));
        j.addProperty("favoriteCount", countLikes("post-favorite", p.id));
        j.addProperty("commentCount", commentCount(p.id));
        j.addProperty("viewCount", p.views);
        j.addProperty("liked", viewer != null && likes.contains("post-like:" + p.id + ":" + viewer.id));
        j.addProperty("favorited", viewer != null && likes.contains("post-favorite:" + p.id + ":" + viewer.id));
        if (p.relatedAppId > 0 && apps.containsKey(p.relatedAppId)) {
            JsonObject ap = apps.get(p.relatedAppId);
            JsonObject ra = new JsonObject();
            ra.addProperty("id", p.relatedAppId);
            ra.addProperty("name", s(ap, "name"));
            ra.addProperty("icon", s(ap, "icon"));
            ra.addProperty("category", s(ap, "category"));
            ra.addProperty("version", s(ap, "version"));
            ra.addProperty("rating", appRating(ap));
            j.add("relatedApp", ra);
        } else {
            j.add("relatedApp", JsonNull.INSTANCE);
        }
        if (detail) {
            JsonArray list = new JsonArray();
            for (Comment c : comments.values()) if (c.postId == p.id && c.parentId == null) list.add(commentJson(c, viewer));
            j.add("comments", list);
        }
        return j;
    }

    private JsonObject commentJson(Comment c, User viewer) {
        JsonObject j = new JsonObject();
        j.addProperty("id", c.id);
        j.addProperty("postId", c.postId);
        j.addProperty("content", c.content);
        if (c.parentId == null) j.add("parentId", JsonNull.INSTANCE);
        else j.addProperty("parentId", c.parentId);
        j.addProperty("createdAt", iso(c.createdAt));
        User u = users.get(c.userId);
        JsonObject a = author(u, viewer);
        j.add("user", a);
        j.add("author", a.deepCopy());
        j.addProperty("likeCount", countLikes("comment-like", c.id));
        j.addProperty("liked", viewer != null && likes.contains("comment-like:" + c.id + ":" + viewer.id));
        JsonArray replies = new JsonArray();
        for (Comment x : comments.values()) if (x.parentId != null && x.parentId == c.id) replies.add(commentJson(x, viewer));
        j.add("replies", replies);
        return j;
    }

    private Post post(int id) {
        Post p = posts.get(id);
        if (p == null) throw new ApiError(404, "帖子不存在");
        return p;
    }

    private Object postList(Req r) {
        User viewer = optUser(r);
        int page = Math.max(1, qInt(r, "page", 1));
        int size = Math.max(1, Math.min(100, qInt(r, "pageSize", 20)));
        String category = r.query.get("category");
        List<Post> all = new ArrayList<>();
        for (Post p : posts.values()) {
            if (category != null && !category.isEmpty() && !category.equals(p.category)) continue;
            all.add(0, p);
        }
        JsonArray list = new JsonArray();
        for (int k = (page - 1) * size; k < Math.min(all.size(), page * size); k++) list.add(postJson(all.get(k), viewer, false));
        JsonObject j = new JsonObject();
        j.add("list", list);
        j.addProperty("total", all.size());
        j.addProperty("page", page);
        j.addProperty("pageSize", size);
        return j;
    }

    private Object postDetail(Req r) {
        Post p = post(r.intParam(0));
        p.views++;
        return postJson(p, optUser(r), true);
    }

    private Object createPost(Req r) {
        User u = auth(r);
        String title = s(r.body, "title");
        String content = s(r.body, "contentMd");
        title = title == null ? "" : title.trim();
        if (title.isEmpty()) throw new ApiError(400, "标题不能为空");
        if (title.length() > 100) throw new ApiError(400, "标题不能超过100个字符");
        if (content == null || content.trim().isEmpty()) throw new ApiError(400, "内容不能为空");
        Post p = new Post();
        p.id = nextPostId++;
        p.authorId = u.id;
        p.title = title;
        p.contentMd = content;
        String category = s(r.body, "category");
        p.category = category == null || category.isEmpty() ? "share" : category;
        String style = s(r.body, "cardStyle");
        p.cardStyle = style == null || style.isEmpty() ? "default" : style;
        p.images = r.body.has("images") && r.body.get("images").isJsonArray() ? r.body.getAsJsonArray("images").deepCopy() : new JsonArray();
        int related = r.body.has("relatedAppId") && !r.body.get("relatedAppId").isJsonNull() ? r.body.get("relatedAppId").getAsInt() : 0;
        if (related > 0) app(related);
        p.relatedAppId = related;
        p.coverColor = p.cardStyle; // the app colours a post card by its style name
        p.createdAt = now();
        posts.put(p.id, p);
        u.experience += 20;
        JsonObject j = new JsonObject();
        j.addProperty("id", p.id);
        return j;
    }

    private Object postToggle(Req r, String what) {
        User u = auth(r);
        Post p = post(r.intParam(0));
        String key = "post-" + what + ":" + p.id + ":" + u.id;
        if (!likes.remove(key)) {
            likes.add(key);
            if (what.equals("like")) notice(p.authorId, u, "post_like", "收到点赞", u.nickname + " 赞了你的帖子", "post", p.id, p.title, null);
            else notice(p.authorId, u, "post_favorite", "收到收藏", u.nickname + " 收藏了你的帖子", "post", p.id, p.title, null);
        }
        return null;
    }

    private Object addComment(Req r) {
        User u = auth(r);
        Post p = post(r.intParam(0));
        String content = s(r.body, "content");
        content = content == null ? "" : content.trim();
        if (content.isEmpty()) throw new ApiError(400, "评论内容不能为空");
        if (content.length() > 500) throw new ApiError(400, "评论内容不能超过500字");
        Integer parentId = r.body.has("parentId") && !r.body.get("parentId").isJsonNull() ? r.body.get("parentId").getAsInt() : null;
        Comment parent = null;
        if (parentId != null && parentId > 0) {
            parent = comments.get(parentId);
            if (parent == null || parent.postId != p.id) throw new ApiError(404, "回复的评论不存在");
        } else {
            parentId = null;
        }
        Comment c = new Comment();
        c.id = nextCommentId++;
        c.postId = p.id;
        c.userId = u.id;
        c.content = content;
        c.parentId = parentId;
        c.createdAt = now();
        comments.put(c.id, c);
        u.experience += 5;
        if (parent != null) notice(parent.userId, u, "post_comment", "收到回复", content, "post", p.id, p.title, parent.content);
        if (parent == null || parent.userId != p.authorId) notice(p.authorId, u, "post_comment", "收到评论", content, "post", p.id, p.title, content);
        return null;
    }

    private Object likeComment(Req r) {
        User u = auth(r);
        Post p = post(r.intParam(0));
        Comment c = comments.get(r.intParam(1));
        if (c == null || c.postId != p.id) throw new ApiError(404, "评论不存在");
        String key = "comment-like:" + c.id + ":" + u.id;
        if (!likes.remove(key)) {
            likes.add(key);
            notice(c.userId, u, "post_like", "收到点赞", u.nickname + " 赞了你的评论", "post", p.id, p.title, c.content);
        }
        return null;
    }

    // ======================================================================= messages

    private void notice(int toUserId, User actor, String type, String title, String content, String targetType, Integer targetId,
                        String targetTitle, String targetPreview) {
        if (actor != null && actor.id == toUserId) return;
        Notice n = new Notice();
        n.id = nextNoticeId++;
        n.userId = toUserId;
        n.actorId = actor == null ? 0 : actor.id;
        n.type = type;
        n.title = title;
        n.content = content;
        n.targetType = targetType;
        n.targetId = targetId;
        n.targetTitle = targetTitle;
        n.targetPreview = targetPreview;
        n.createdAt = now();
        notices.add(n);
    }

    private JsonObject userBrief(User u) {
        JsonObject j = new JsonObject();
        j.addProperty("id", u.id);
        j.addProperty("uid", u.uid);
        j.addProperty("nickname", u.nickname);
        j.addProperty("avatar", u.avatar);
        return j;
    }

    private JsonObject messageSummary(User u) {
        int unreadNotices = 0;
        for (Notice n : notices) if (n.userId == u.id && !n.read) unreadNotices++;
        int unreadConvs = 0, unreadMsgs = 0;
        for (Conversation c : conversations.values()) {
            int k = c.unreadFor(u.id);
            if (k > 0) unreadConvs++;
            unreadMsgs += k;
        }
        JsonObject j = new JsonObject();
        j.addProperty("unreadCount", unreadNotices);
        j.addProperty("unreadConversations", unreadConvs);
        j.addProperty("unreadNotifications", unreadNotices);
        j.addProperty("unreadMessages", unreadMsgs);
        return j;
    }

    private Object notifications(Req r) {
        User u = auth(r);
        JsonArray list = new JsonArray();
        int unread = 0;
        for (int k = notices.size() - 1; k >= 0; k--) {
            Notice n = notices.get(k);
            if (n.userId != u.id) continue;
            if (!n.read) unread++;
            JsonObject j = new JsonObject();
            j.addProperty("id", n.id);
            j.addProperty("type", n.type);
            j.addProperty("title", n.title);
            j.addProperty("content", n.content);
            j.addProperty("read", n.read);
            j.addProperty("isRead", n.read);
            j.addProperty("createdAt", iso(n.createdAt));
            j.add("actor", n.actorId == 0 ? JsonNull.INSTANCE : userBrief(users.get(n.actorId)));
            j.addProperty("targetType", n.targetType);
            if (n.targetId == null) j.add("targetId", JsonNull.INSTANCE);
            else j.addProperty("targetId", n.targetId);
            j.addProperty("targetTitle", n.targetTitle);
            j.addProperty("targetPreview", n.targetPreview);
            list.add(j);
        }
        JsonObject j = new JsonObject();
        j.add("list", list);
        j.add("items", list.deepCopy());
        j.addProperty("total", list.size());
        j.addProperty("unreadCount", unread);
        return j;
    }

    private Object markNotificationsRead(Req r) {
        User u = auth(r);
        Set<Integer> ids = new HashSet<>();
        if (r.body.has("ids") && r.body.get("ids").isJsonArray()) for (JsonElement e : r.body.getAsJsonArray("ids")) ids.add(e.getAsInt());
        for (Notice n : notices) if (n.userId == u.id && (ids.isEmpty() || ids.contains(n.id))) n.read = true;
        return messageSummary(u);
    }

    private Object conversationList(Req r) {
        User u = auth(r);
        List<Conversation> mine = new ArrayList<>();
        for (Conversation c : conversations.values()) if (c.userA == u.id || c.userB == u.id) mine.add(c);
        mine.sort((x, y) -> Long.compare(y.lastAt(), x.lastAt()));
        JsonArray list = new JsonArray();
        for (Conversation c : mine) {
            User partner = users.get(c.userA == u.id ? c.userB : c.userA);
            JsonObject j = new JsonObject();
            j.addProperty("id", c.id);
            j.addProperty("conversationId", c.id);
            j.add("partner", userBrief(partner));
            j.add("user", userBrief(partner));
            j.add("receiver", userBrief(partner));
            j.addProperty("unreadCount", c.unreadFor(u.id));
            JsonObject last = c.messages.get(c.messages.size() - 1);
            j.addProperty("lastMessage", s(last, "content"));
            j.addProperty("lastMessageAt", iso(c.lastAt()));
            j.addProperty("lastMessageTime", iso(c.lastAt()));
            list.add(j);
        }
        return list;
    }

    private JsonObject conversationJson(Conversation c, User u) {
        User partner = users.get(c.userA == u.id ? c.userB : c.userA);
        JsonObject j = new JsonObject();
        j.addProperty("conversationId", c.id);
        j.addProperty("id", c.id);
        j.add("partner", userBrief(partner));
        JsonArray msgs = new JsonArray();
        for (JsonObject m : c.messages) {
            JsonObject x = m.deepCopy();
            x.remove("at");
            boolean mine = i(m, "senderId") == u.id;
            x.addProperty("isMine", mine);
            x.addProperty("mine", mine);
            x.add("sender", userBrief(users.get(i(m, "senderId"))));
            msgs.add(x);
        }
        j.add("messages", msgs);
        j.add("list", msgs.deepCopy());
        return j;
    }

    private Object conversationDetail(Req r) {
        User u = auth(r);
        Conversation c = conversations.get(r.intParam(0));
        if (c == null || (c.userA != u.id && c.userB != u.id)) throw new ApiError(404, "会话不存在");
        for (JsonObject m : c.messages) if (i(m, "receiverId") == u.id) m.addProperty("read", true);
        return conversationJson(c, u);
    }

    private Object sendMessage(Req r) {
        User u = auth(r);
        User to = userByRef(s(r.body, "receiverUserId"));
        if (to == null) throw new ApiError(404, "接收用户不存在");
        if (to == u) throw new ApiError(400, "不能给自己发私信");
        String content = s(r.body, "content");
        content = content == null ? "" : content.trim();
        if (content.isEmpty()) throw new ApiError(400, "消息内容不能为空");
        if (content.length() > 500) throw new ApiError(400, "消息内容不能超过500字");
        Conversation c = null;
        for (Conversation x : conversations.values()) {
            if ((x.userA == u.id && x.userB == to.id) || (x.userA == to.id && x.userB == u.id)) c = x;
        }
        if (c == null) {
            c = new Conversation();
            c.id = nextConversationId++;
            c.userA = u.id;
            c.userB = to.id;
            conversations.put(c.id, c);
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", nextMessageId++);
        m.addProperty("conversationId", c.id);
        m.addProperty("senderId", u.id);
        m.addProperty("receiverId", to.id);
        m.addProperty("content", content);
        m.addProperty("read", false);
        m.addProperty("createdAt", iso(now()));
        m.addProperty("at", now());
        c.messages.add(m);
        return conversationJson(c, u);
    }

    // ======================================================================= configs and files

    private Object mobileConfig() {
        JsonObject j = seed.getAsJsonObject("mobileConfig").deepCopy();
        for (String k : new String[] {"backgroundUrl", "welcomeImageUrl"}) {
            String v = s(j, k);
            if (v != null && v.startsWith("/")) j.addProperty(k, hostRoot() + v);
        }
        return j;
    }

    private Object feedbackGroups() {
        JsonObject j = seed.getAsJsonObject("feedbackGroups").deepCopy();
        for (JsonElement g : j.getAsJsonArray("groups")) {
            JsonObject o = g.getAsJsonObject();
            String v = s(o, "avatar_url");
            if (v != null && v.startsWith("/")) o.addProperty("avatar_url", hostRoot() + v);
        }
        j.addProperty("updated_at", iso(now()));
        return j;
    }

    private final Map<String, byte[]> images = new HashMap<>();

    private Object image(String path) {
        // Any path under /uploads or /device_icons gets a PNG and never a "not found". The image
        // is drawn from the path's hash and cached per path, not read from a stored upload.
        byte[] png = images.get(path);
        if (png == null) {
            png = png(path.hashCode());
            images.put(path, png);
        }
        return new Raw("image/png", png);
    }

    /** A 96x96 PNG (a disc on a square, colours from the seed) written without AWT. */
    static byte[] png(int seed) {
        int n = 96;
        int bg = seed & 0xFFFFFF, fg = ~seed & 0xFFFFFF;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < n; y++) {
            raw.write(0);
            for (int x = 0; x < n; x++) {
                int dx = x - n / 2, dy = y - n / 2;
                int c = dx * dx + dy * dy < (n / 4) * (n / 4) ? fg : bg;
                raw.write(c >> 16 & 0xFF);
                raw.write(c >> 8 & 0xFF);
                raw.write(c & 0xFF);
            }
        }
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) {
                d.write(raw.toByteArray());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13);
            ihdr.putInt(n).putInt(n).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
            pngChunk(out, "IHDR", ihdr.array());
            pngChunk(out, "IDAT", z.toByteArray());
            pngChunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        java.nio.ByteBuffer len = java.nio.ByteBuffer.allocate(4).putInt(data.length);
        out.write(len.array());
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private Object installPage(Req r) {
        Order o = orders.get(r.param(0));
        String body = o == null || !o.kind.equals("app")
                ? "<p>订单不存在</p>"
                : "<h2>" + esc(o.itemName) + " 安装</h2><p>订单号：" + esc(o.id) + "</p><p>订单状态：" + esc(o.effectiveStatus(now()))
                + "，构建状态：" + esc(buildState(o)) + "</p><p>登录后在应用内下载 HAP：/api/order/build/hap/" + esc(o.id) + "</p>";
        return html("安装 - Watch Store", body);
    }

    /** The web page of a column post (the site's /column/{id}, e.g. the bind-device help column). */
    private Object columnPage(Req r) {
        Post p = post(r.intParam(0));
        p.views++;
        StringBuilder body = new StringBuilder("<h2>").append(esc(p.title)).append("</h2><p>作者：")
                .append(esc(users.get(p.authorId).nickname)).append("</p><pre>").append(esc(p.contentMd)).append("</pre><h3>评论</h3><ul>");
        for (Comment c : comments.values()) {
            if (c.postId == p.id) body.append("<li>").append(esc(users.get(c.userId).nickname)).append("：").append(esc(c.content)).append("</li>");
        }
        return html(p.title + " - Watch Store", body.append("</ul>").toString());
    }

    private Object payPage(Req r) {
        Order o = orders.get(r.param(0));
        String body = o == null ? "<p>订单不存在</p>"
                : "<h2>订单 " + esc(o.id) + "</h2><p>金额：¥" + o.amount + "</p><p>状态：" + esc(o.effectiveStatus(now()))
                + "</p><p>（本地替身服务器不接受付款。）</p>";
        return html("支付 - Watch Store", body);
    }

    private Raw html(String title, String body) {
        String page = "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
        return new Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ======================================================================= helpers

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    static String iso(long millis) {
        return ISO.format(Instant.ofEpochMilli(millis));
    }

    static String norm(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsInt();
        } catch (Exception ex) {
            try {
                return (int) Double.parseDouble(e.getAsString().trim());
            } catch (Exception ex2) {
                return 0;
            }
        }
    }

    static boolean bool(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return isTrue(e);
    }

    static boolean isTrue(JsonElement e) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return false;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return p.getAsInt() != 0;
        return "true".equalsIgnoreCase(p.getAsString()) || "1".equals(p.getAsString());
    }

    static int qInt(Req r, String k, int def) {
        try {
            return Integer.parseInt(r.query.get(k).trim());
        } catch (Exception e) {
            return def;
        }
    }

    private JsonArray jsonList(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o.deepCopy());
        return a;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String md5Hex(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha256Hex(byte[] b) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A zip of name/content pairs (text as UTF-8, or bytes) with fixed timestamps, so the same content gives the same bytes. */
    static byte[] zip(Object[] entries) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                for (int k = 0; k < entries.length; k += 2) {
                    ZipEntry e = new ZipEntry((String) entries[k]);
                    e.setTime(1_700_000_000_000L);
                    z.putNextEntry(e);
                    z.write(entries[k + 1] instanceof byte[] ? (byte[]) entries[k + 1] : ((String) entries[k + 1]).getBytes(StandardCharsets.UTF_8));
                    z.closeEntry();
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(Req r) {
        String ct = r.headers.getOrDefault("content-type", "");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!ct.startsWith("multipart/") || !bm.find()) throw new ApiError(400, "请求格式错误，需要multipart/form-data");
        String body = new String(r.raw, StandardCharsets.ISO_8859_1);
        String delim = "--" + bm.group(1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote(delim))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String head = part.substring(0, sep);
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!nm.find()) continue;
            String content = part.substring(sep + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.put(nm.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    // ======================================================================= state classes

    static final class User {
        int id, experience;
        String uid, email, password, nickname, avatar, profileBackgroundImage, qqNumber, lastVisitText, lastSpinDay;
        boolean emailVerified;
        long createdAt;
        JsonArray badges;
        final Set<Integer> following = new LinkedHashSet<>();
        final List<JsonObject> tx = new ArrayList<>();
        final List<String> checkIns = new ArrayList<>();
        final List<JsonObject> coupons = new ArrayList<>();
    }

    static final class EmailCode {
        String code;
        long expiresAt;
        boolean used;
    }

    static final class Challenge {
        String challenge, scope, email;
        int userId;
        long expiresAt;
        boolean used;
    }

    static final class CaptchaToken {
        String token, scope, email, action;
        int userId;
        long expiresAt;
        boolean used;
    }

    static final class Device {
        int id, userId;
        String uid, name, model;
        boolean isDefault;
        long createdAt;
    }

    static final class Post {
        int id, authorId, relatedAppId, views;
        String title, contentMd, category, cardStyle, coverColor;
        JsonArray images;
        long createdAt;
    }

    static final class Comment {
        int id, postId, userId;
        Integer parentId;
        String content;
        long createdAt;
    }

    static final class Order {
        String id, kind, itemName, signingType, appVersion, couponCode, profileUrl, deviceName, deviceModel;
        String profileDigest = "";
        String status = "pending";
        String paymentMethod = "online";
        int userId, itemId, deviceId, pointsToUse, retryCount, hapRetryCount;
        double price, amount;
        boolean freeOrder, failBuild, profileDone;
        long createdAt, paidAt, buildStartedAt;

        String effectiveStatus(long now) {
            if (status.equals("pending") && now > createdAt + ORDER_TTL) return "expired";
            return status;
        }
    }

    static final class Notice {
        int id, userId, actorId;
        Integer targetId;
        String type, title, content, targetType, targetTitle, targetPreview;
        boolean read;
        long createdAt;
    }

    static final class Conversation {
        int id, userA, userB;
        final List<JsonObject> messages = new ArrayList<>();

        int unreadFor(int userId) {
            int n = 0;
            for (JsonObject m : messages) if (i(m, "receiverId") == userId && !m.get("read").getAsBoolean()) n++;
            return n;
        }

        long lastAt() {
            return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).get("at").getAsLong();
        }
    }
}
