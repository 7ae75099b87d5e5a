/*
 * Builds one blocking OkHttp call per instance, chosen by variant, and hands the outcome to a
 * ResultCallback by posting a task to the client's mainHandler. run() switches on variant: variant
 * 0 sends a GET without an Authorization header and reads the JSON envelope itself, variant 5 goes
 * to startBuild, and every other variant reads a token from tokenStore, adds a Bearer header and
 * lets client.parseResponse decode the body into that variant's payload class. Each branch turns
 * an IOException into a NetworkErrorTask and any other exception into a DebugLogger, so these
 * failures become posted tasks instead of escaping run(). All state comes from the client and the
 * final fields set here.
 */
package com.ixmelia.assistant;

import android.os.Handler;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import com.google.gson.JsonParser;
import app.watch.WatchBridgeDispatcher;

/**
 * 线上接口请求任务。
 *
 * <p>需要登录的请求会先读取 token，结果统一投递到主线程 Handler 回调。</p>
 */
public final class ApiRequestTask implements Runnable {

    /**
     * 请求类型：0 搜索，1 检查更新，2 构建状态，3 验证邮箱，4 取消关注，5 开始构建，其他为关注。
     */
    public final int variant;

    /**
     * 所属 API 客户端。
     */
    public final ApiService client;

    /**
     * 结果回调。
     */
    public final ResultCallback callback;

    /**
     * 请求参数：搜索关键字、订单号、验证码或目标用户 ID。
     */
    public final String argument;

    /**
     * Assigns variant without a range check; run() reads it once per call to pick the request, and
     * argument is used verbatim as that request's single parameter.
     */
    public ApiRequestTask(ApiService client, ResultCallback callback, String argument, int variantIndex) {
        this.variant = variantIndex;
        this.client = client;
        this.callback = callback;
        this.argument = argument;
    }

    /**
     * Shortcut for search: it fixes variant 0 and takes the query before the callback, the reverse
     * of the four-argument constructor's order.
     */
    public ApiRequestTask(ApiService client, String query, ResultCallback callback) {
        this(client, callback, query, 0);
    }

    /**
     * Runs for variant 5. It needs a non-empty token; without one it posts a EmptyResultTask and
     * sends no request.
     */
    private final void startBuild() {
        ResultCallback callback = this.callback;
        String orderId = this.argument;
        ApiService api = this.client;
        WatchBridgeDispatcher store = api.tokenStore;
        Handler mainHandler = api.mainHandler;
        // The token read and the request share one try, so an exception from getToken is reported
        // the same way as one from the network call: IOException as NetworkErrorTask, anything
        // else as DebugLogger.
        try {
            String token = store.getToken();
            if (token != null && !token.isEmpty()) {
                // The order id travels in a JSON body, e.g. orderId "A1" becomes {"orderId":"A1"}
                // POSTed to the base URL plus /order/build/start.
                String requestUrl = ApiService.getBaseUrl().concat("/order/build/start");
                com.google.gson.JsonObject body = new com.google.gson.JsonObject();
                body.addProperty("orderId", orderId);
                okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(body.toString(), ApiService.JSON_MEDIA_TYPE);
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(requestUrl);
                requestBuilder.addHeader("Authorization", "Bearer ".concat(token));
                requestBuilder.post(requestBody);
                okhttp3.Request httpRequest = requestBuilder.build();
                // execute() blocks the calling thread until the server answers. The body is read
                // into a string before parsing, so the result is posted while the Response is
                // still open, and try-with-resources closes it afterwards.
                try (okhttp3.Response response = api.httpClient.newCall(httpRequest).execute()) {
                    // BuildStatus is the same payload class the build-status query in variant 2
                    // passes to parseResponse.
                    ApiResponse parsed = api.parseResponse(response.body().string(), BuildStatus.class);
                    mainHandler.post(new ApiResponseDispatcher(parsed, callback, 3));
                }
                return;
            }
            // Reached only when the token is null or empty, because the success path returns
            // above.
            mainHandler.post(new EmptyResultTask(callback, 2));
        } catch (IOException e2) {
            // IOException covers failures from execute() and from reading the body; any other
            // exception thrown in the try goes to DebugLogger below.
            mainHandler.post(new NetworkErrorTask(callback, e2, 5));
        } catch (Exception e3) {
            mainHandler.post(new DebugLogger(callback, e3, 5));
        }
    }

    @Override
    public final void run() {
        // Every case returns right after its own try, so no case falls through into the next.
        switch (this.variant) {
            case 0: {
                String query = this.argument;
                ResultCallback callback = this.callback;
                ApiService api = this.client;
                Handler mainHandler = api.mainHandler;
                try {
                    // The keyword is percent-encoded as UTF-8 before being appended, so spaces and
                    // non-ASCII text survive in the query string; URLEncoder turns a space into
                    // "+". No token is read for search.
                    String requestUrl = ApiService.getBaseUrl() + "/app/search?keyword=" + URLEncoder.encode(query, "UTF-8");
                    okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                    requestBuilder.url(requestUrl);
                    requestBuilder.get();
                    okhttp3.Request httpRequest = requestBuilder.build();
                    try (okhttp3.Response response = api.httpClient.newCall(httpRequest).execute()) {
                        // Unlike the token-based branches, the envelope is read member by member
                        // here to get code, message and data separately. A body that is not a JSON
                        // object, or that lacks "code", throws and ends in DebugLogger.
                        com.google.gson.JsonObject resp = JsonParser.parseString(response.body().string()).getAsJsonObject();
                        java.util.Map<String, com.google.gson.JsonElement> members = resp.asMap();
                        int code = resp.get("code").getAsInt();
                        // msg stays empty when "message" is absent or is a JsonNull instance.
                        String msg = "";
                        if (members.containsKey("message")) {
                            com.google.gson.JsonElement messageEl = resp.get("message");
                            if (!(messageEl instanceof com.google.gson.JsonNull)) {
                                msg = resp.get("message").getAsString();
                            }
                        }
                        List items = null;
                        // items stays null unless code is 0 and "data" is present and not an
                        // JsonNull instance. A zero code can therefore still arrive with a null
                        // list.
                        if (code == 0 && members.containsKey("data")) {
                            com.google.gson.JsonElement dataEl = resp.get("data");
                            if (!(dataEl instanceof com.google.gson.JsonNull)) {
                                // The Type from AppInfoListType2 tells Gson what list to build
                                // from "data"; the result is kept as a raw List.
                                items = (List) api.gson.fromJson(resp.get("data"), new AppInfoListType2().getType());
                            }
                        }
                        // Example: {"code":0,"data":[...]} gives the decoded items and msg "",
                        // while {"code":4,"message":"bad","data":[...]} gives null items and msg
                        // "bad". In both cases the raw code is forwarded unchanged.
                        mainHandler.post(new ResultDispatchRunnable(code, items, callback, msg, 1));
                    }
                } catch (IOException e2) {
                    mainHandler.post(new NetworkErrorTask(callback, e2, 10));
                } catch (Exception e3) {
                    mainHandler.post(new DebugLogger(callback, e3, 10));
                }
                return;
            }
            case 1: {
                ResultCallback callback = this.callback;
                String guid = this.argument;
                ApiService api = this.client;
                WatchBridgeDispatcher store = api.tokenStore;
                Handler mainHandler = api.mainHandler;
                try {
                    // Variants 1 to 5 and the default share this token check; a null or empty
                    // token posts a EmptyResultTask instead of sending.
                    String token = store.getToken();
                    if (token != null && !token.isEmpty()) {
                        // guid is appended to the path without encoding, so it must already be a
                        // valid path segment; e.g. "abc" sends a GET to the base URL plus
                        // /order/check-update/abc.
                        String requestUrl = ApiService.getBaseUrl() + "/order/check-update/" + guid;
                        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                        requestBuilder.url(requestUrl);
                        requestBuilder.addHeader("Authorization", "Bearer ".concat(token));
                        requestBuilder.get();
                        okhttp3.Request httpRequest = requestBuilder.build();
                        try (okhttp3.Response response = api.httpClient.newCall(httpRequest).execute()) {
                            ApiResponse parsed = api.parseResponse(response.body().string(), AppUpdateResponse.class);
                            mainHandler.post(new ApiResponseDispatcher(parsed, callback, 7));
                        }
                    } else {
                        mainHandler.post(new EmptyResultTask(callback, 9));
                    }
                } catch (IOException e2) {
                    mainHandler.post(new NetworkErrorTask(callback, e2, 12));
                } catch (Exception e3) {
                    mainHandler.post(new DebugLogger(callback, e3, 12));
                }
                return;
            }
            case 2: {
                ResultCallback callback = this.callback;
                String orderNo = this.argument;
                ApiService api = this.client;
                WatchBridgeDispatcher store = api.tokenStore;
                Handler mainHandler = api.mainHandler;
                try {
                    String token = store.getToken();
                    if (token != null && !token.isEmpty()) {
                        // Same shape as check-update: a GET with the Bearer header and orderNo as
                        // the last path segment, decoded with BuildStatus.
                        String requestUrl = ApiService.getBaseUrl() + "/order/build/status/" + orderNo;
                        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                        requestBuilder.url(requestUrl);
                        requestBuilder.addHeader("Authorization", "Bearer ".concat(token));
                        requestBuilder.get();
                        okhttp3.Request httpRequest = requestBuilder.build();
                        try (okhttp3.Response response = api.httpClient.newCall(httpRequest).execute()) {
                            ApiResponse parsed = api.parseResponse(response.body().string(), BuildStatus.class);
                            mainHandler.post(new ApiResponseDispatcher(parsed, callback, 8));
                        }
                    } else {
                        mainHandler.post(new EmptyResultTask(callback, 10));
                    }
                } catch (IOException e2) {
                    mainHandler.post(new NetworkErrorTask(callback, e2, 13));
                } catch (Exception e3) {
                    mainHandler.post(new DebugLogger(callback, e3, 13));
                }
                return;
            }
            case 3: {
                ResultCallback callback = this.callback;
                String verificationCode = this.argument;
                ApiService api = this.client;
                WatchBridgeDispatcher store = api.tokenStore;
                Handler mainHandler = api.mainHandler;
                try {
                    String token = store.getToken();
                    if (token != null && !token.isEmpty()) {
                        String requestUrl = ApiService.getBaseUrl().concat("/user/verify-email");
                        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
                        body.addProperty("code", verificationCode);
                        okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(body.toString(), ApiService.JSON_MEDIA_TYPE);
                        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                        requestBuilder.url(requestUrl);
                        requestBuilder.addHeader("Authorization", "Bearer ".concat(token));
                        requestBuilder.post(requestBody);
                        okhttp3.Request httpRequest = requestBuilder.build();
                        try (okhttp3.Response response = api.httpClient.newCall(httpRequest).execute()) {
                            // Void has no instances, so this call expects no payload object; only
                            // what the parsed ApiResponse itself carries reaches the callback.
                            ApiResponse parsed = api.parseResponse(response.body().string(), Void.class);
                            mainHandler.post(new ApiResponseDispatcher(parsed, callback, 11));
                        }
                    } else {
                        mainHandler.post(new EmptyResultTask(callback, 13));
                    }
                } catch (IOException e2) {
                    mainHandler.post(new NetworkErrorTask(callback, e2, 18));
                } catch (Exception e3) {
                    mainHandler.post(new DebugLogger(callback, e3, 18));
                }
                return;
            }
            case 4: {
                ResultCallback callback = this.callback;
                String userId = this.argument;
                ApiService api = this.client;
                WatchBridgeDispatcher store = api.tokenStore;
                Handler mainHandler = api.mainHandler;
                try {
                    String token = store.getToken();
                    if (token != null && !token.isEmpty()) {
                        // Unfollow and the default follow branch build the same {"targetUserId":
                        // userId} body. They differ only in the path, /user/unfollow versus
                        // /user/follow, and in the integers given to the posted tasks.
                        String baseUrl = ApiService.getBaseUrl();
                        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
                        body.addProperty("targetUserId", userId);
                        okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(body.toString(), ApiService.JSON_MEDIA_TYPE);
                        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                        requestBuilder.url(baseUrl.concat("/user/unfollow"));
                        requestBuilder.addHeader("Authorization", "Bearer ".concat(token));
                        requestBuilder.post(requestBody);
                        okhttp3.Request httpRequest = requestBuilder.build();
                        try (okhttp3.Response response = api.httpClient.newCall(httpRequest).execute()) {
                            ApiResponse parsed = api.parseResponse(response.body().string(), Void.class);
                            mainHandler.post(new ApiResponseDispatcher(parsed, callback, 6));
                        }
                    } else {
                        mainHandler.post(new EmptyResultTask(callback, 7));
                    }
                } catch (IOException e2) {
                    mainHandler.post(new NetworkErrorTask(callback, e2, 11));
                } catch (Exception e3) {
                    mainHandler.post(new DebugLogger(callback, e3, 11));
                }
                return;
            }
            case 5:
                // Build start lives in its own method but follows the same token check, request
                // and error handling as the cases here.
                startBuild();
                return;
            // Any variant not matched above, including negative values and values above 5, sends a
            // follow request.
            default: {
                ResultCallback callback = this.callback;
                String userId = this.argument;
                ApiService api = this.client;
                WatchBridgeDispatcher store = api.tokenStore;
                Handler mainHandler = api.mainHandler;
                try {
                    String token = store.getToken();
                    if (token != null && !token.isEmpty()) {
                        String baseUrl = ApiService.getBaseUrl();
                        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
                        body.addProperty("targetUserId", userId);
                        okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(body.toString(), ApiService.JSON_MEDIA_TYPE);
                        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                        requestBuilder.url(baseUrl.concat("/user/follow"));
                        requestBuilder.addHeader("Authorization", "Bearer ".concat(token));
                        requestBuilder.post(requestBody);
                        okhttp3.Request httpRequest = requestBuilder.build();
                        try (okhttp3.Response response = api.httpClient.newCall(httpRequest).execute()) {
                            ApiResponse parsed = api.parseResponse(response.body().string(), Void.class);
                            mainHandler.post(new ApiResponseDispatcher(parsed, callback, 5));
                        }
                    } else {
                        mainHandler.post(new EmptyResultTask(callback, 5));
                    }
                } catch (IOException e2) {
                    mainHandler.post(new NetworkErrorTask(callback, e2, 8));
                } catch (Exception e3) {
                    mainHandler.post(new DebugLogger(callback, e3, 8));
                }
                return;
            }
        }
    }
}
