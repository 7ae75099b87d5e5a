package com.ixmelia.assistant;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.watch.WatchBridgeDispatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds what the request tasks share: one HTTP client, one cached thread pool for background work,
 * and a handler on the main looper for posting results back.
 */
public final class ApiService {
    public static final f9.r_2 JSON_MEDIA_TYPE;
    public final Context context;
    public final f9.v_2 httpClient;
    public final h7.k gson;
    public final WatchBridgeDispatcher tokenStore;
    public final ExecutorService executor;
    public final Handler mainHandler;

    static {
        JSON_MEDIA_TYPE = com.bumptech.glide.c_2.w("application/json; charset=utf-8");
    }

    public ApiService(Context context) {
        this.context = context;
        this.httpClient = new f9.v_2();
        this.gson = new h7.k();
        this.tokenStore = new WatchBridgeDispatcher(context);
        this.executor = Executors.newCachedThreadPool();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /** Returns the boolean value of the first of the given keys that is present and not null. */
    public static boolean readBoolean(h7.q_2 json, String... keys) {
        for (String key : keys) {
            if (json.a.containsKey(key) && !(json.m(key) instanceof h7.p_2)) {
                return json.m(key).b();
            }
        }
        // If no key matches, or no keys are given, the result is false rather than an error.
        return false;
    }

    /** Tells whether any of the given keys is present and not null. */
    public static boolean hasNonNull(h7.q_2 json, String... keys) {
        for (String key : keys) {
            if (json.a.containsKey(key) && !(json.m(key) instanceof h7.p_2)) {
                return true;
            }
        }
        return false;
    }

    public static String getBaseUrl() {
        String url;
        // Strips every trailing slash so callers can append paths that start with "/". For
        // example, ".../api//" becomes ".../api".
        for (url = "https://api.service.example/api"; url.endsWith("/"); url = url.substring(0, url.length() - 1)) {
        }
        return url;
    }

    public final void startQuery(ResultCallback callback) {
        // startQuery and startSecondaryQuery differ only in the kind number given to
        // ApiCallbackTask. Both run on the shared executor.
        ApiCallbackTask task = new ApiCallbackTask(this, callback, 1);
        executor.execute(task);
    }

    public final void startSecondaryQuery(ResultCallback callback) {
        ApiCallbackTask task = new ApiCallbackTask(this, callback, 5);
        executor.execute(task);
    }

    public final ApiResponse parseResponse(String body, Class type) {
        try {
            h7.q_2 json = a.a_2.d0(body).e();
            j7.m_2 members = json.a;
            int code = json.m("code").c();
            String message = "";
            if (members.containsKey("message") && !(json.m("message") instanceof h7.p_2)) {
                message = json.m("message").g();
            }

            Object result;
            // Data stays null when the key is absent, when its value is an h7.p_2, or when the
            // caller asks for Void.class. The response then carries only code and message.
            if (!members.containsKey("data") || json.m("data") instanceof h7.p_2 || type == Void.class) {
                result = null;
            } else if (type == LoginResponse.class) {
                h7.q_2 data = json.o("data");
                String token = data.m("token").g();
                UserInfo user = (UserInfo) gson.b(data.m("user"), new o7.a_2<>(UserInfo.class));
                result = new LoginResponse(token, user);
            } else {
                result = gson.b(json.m("data"), new o7.a_2<>(type));
            }

            return new ApiResponse<>(code, message, result);
        } catch (Exception e) {
            Log.e("ApiService", "parseResponse 异常: " + e.getMessage(), e);
            return new ApiResponse<>(-1, "解析响应失败: " + e.getMessage(), null);
        }
    }
}
