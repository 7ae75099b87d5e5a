package com.ixmelia.assistant;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.watch.WatchBridgeDispatcher;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds what the request tasks share: one HTTP client, one cached thread pool for background work,
 * and a handler on the main looper for posting results back.
 */
public final class ApiService {
    public static final MediaType JSON_MEDIA_TYPE;
    public final Context context;
    public final OkHttpClient httpClient;
    public final Gson gson;
    public final WatchBridgeDispatcher tokenStore;
    public final ExecutorService executor;
    public final Handler mainHandler;

    static {
        JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    }

    public ApiService(Context context) {
        this.context = context;
        this.httpClient = new OkHttpClient();
        this.gson = new Gson();
        this.tokenStore = new WatchBridgeDispatcher(context);
        this.executor = Executors.newCachedThreadPool();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /** Returns the boolean value of the first of the given keys that is present and not null. */
    public static boolean optBoolean(JsonObject json, String... keys) {
        for (String key : keys) {
            if (json.has(key) && !(json.get(key) instanceof JsonNull)) {
                return json.get(key).getAsBoolean();
            }
        }
        // If no key matches, or no keys are given, the result is false rather than an error.
        return false;
    }

    /** Tells whether any of the given keys is present and not null. */
    public static boolean hasAnyField(JsonObject json, String... keys) {
        for (String key : keys) {
            if (json.has(key) && !(json.get(key) instanceof JsonNull)) {
                return true;
            }
        }
        return false;
    }

    public static String getBaseUrl() {
        String url;
        // Strips every trailing slash so callers can append paths that start with "/". For
        // example, ".../api//" becomes ".../api".
        // The system property "assistant.api.base" points runs and tests at another backend.
        for (url = System.getProperty("assistant.api.base", "https://api.service.example/api"); url.endsWith("/"); url = url.substring(0, url.length() - 1)) {
        }
        return url;
    }

    public final void submitRequest(ResultCallback callback) {
        // submitRequest and fetchNotices differ only in the kind number given to
        // ExecutorTask. Both run on the shared executor.
        ExecutorTask task = new ExecutorTask(this, callback, 1);
        executor.execute(task);
    }

    public final void fetchNotices(ResultCallback callback) {
        ExecutorTask task = new ExecutorTask(this, callback, 5);
        executor.execute(task);
    }

    public final ApiResponse parseResponse(String body, Class type) {
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            java.util.Map<String, com.google.gson.JsonElement> members = json.asMap();
            int code = json.get("code").getAsInt();
            String message = "";
            if (members.containsKey("message") && !(json.get("message") instanceof JsonNull)) {
                message = json.get("message").getAsString();
            }

            Object result;
            // Data stays null when the key is absent, when its value is a JsonNull, or when the
            // caller asks for Void.class. The response then carries only code and message.
            if (!members.containsKey("data") || json.get("data") instanceof JsonNull || type == Void.class) {
                result = null;
            } else if (type == LoginResponse.class) {
                JsonObject data = json.getAsJsonObject("data");
                String token = data.get("token").getAsString();
                UserInfo user = gson.fromJson(data.get("user"), UserInfo.class);
                result = new LoginResponse(token, user);
            } else {
                result = gson.fromJson(json.get("data"), TypeToken.get(type));
            }

            return new ApiResponse<>(code, message, result);
        } catch (Exception e) {
            Log.e("ApiService", "parseResponse 异常: " + e.getMessage(), e);
            return new ApiResponse<>(-1, "解析响应失败: " + e.getMessage(), null);
        }
    }

    public static class FaqItem {
        public String answer;
        public String question;

        public FaqItem() {}

        /**
         * The int argument is ignored; this behaves like the no-arg constructor.
         */
        public FaqItem(int i) {
            this();
        }
    }

    /**
     * Logic-free holder; unset booleans stay false, ints zero, strings null.
     */
    public static class GeetestRegisterData {
        public String challenge;
        public boolean enabled;
        public String gt;
        public boolean new_captcha;
        public int success;
    }

    /**
     * Unset fields stay at defaults: null token, expiresIn 0.
     */
    public static class GeetestVerifyData {
        public String captchaToken;
        public int expiresIn;
    }
}
