/*
 * Loads the purchased apps for the stored token with a blocking OkHttp call, so it must run off
 * the main thread. It reads the token and sends an authorized GET. It then parses the code,
 * message and data list from the JSON body. It posts one outcome to the main handler: an empty
 * result, the parsed result, a network error or another error.
 */
package com.ixmelia.assistant;

import android.os.Handler;
import android.util.Log;

import app.watch.WatchBridgeDispatcher;

import java.io.IOException;
import java.util.List;

public final class PurchasedAppsFetcher implements Runnable {
    public final ApiService apiService;
    public final ResultCallback callback;
    /**
     * When true, the request adds ?autoSignOnly=true to the URL.
     */
    public final boolean autoSignOnly;

    public PurchasedAppsFetcher(ApiService apiService, ResultCallback callback, boolean autoSignOnly) {
        this.apiService = apiService;
        this.callback = callback;
        this.autoSignOnly = autoSignOnly;
    }

    @Override
    public final void run() {
        ResultCallback callback = this.callback;
        ApiService apiService = this.apiService;
        WatchBridgeDispatcher tokenStore = apiService.tokenStore;
        Handler mainHandler = apiService.mainHandler;
        try {
            String token = tokenStore.getToken();
            // A null or empty token ends the request before any network call. The callback gets a
            // posted EmptyResultTask instead of a result.
            if (token == null || token.isEmpty()) {
                Log.e("ApiService", "getPurchasedApps: Token为空");
                mainHandler.post(new EmptyResultTask(callback, 8));
                return;
            }
            // getBaseUrl strips trailing slashes, so the path joins with exactly one slash.
            String url = ApiService.getBaseUrl().concat("/order/mobile/purchased");
            if (this.autoSignOnly) {
                url = url + "?autoSignOnly=true";
            }

            Log.d("ApiService", "getPurchasedApps URL: " + url);
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(url);
            builder.header("Authorization", "Bearer ".concat(token));
            builder.get();
            okhttp3.Request request = builder.build();
            okhttp3.OkHttpClient httpClient = apiService.httpClient;
            // try-with-resources closes the response. The HTTP status is not checked, so any body
            // is parsed as JSON.
            try (okhttp3.Response response = httpClient.newCall(request).execute()) {
                String body = response.body().string();
                Log.d("ApiService", "getPurchasedApps 响应: " + body);
                com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(body).getAsJsonObject();
                java.util.Map<String, com.google.gson.JsonElement> members = json.asMap();
                // A missing or non-numeric code throws and ends in the generic Exception branch.
                int code = json.get("code").getAsInt();
                String message;
                if (members.containsKey("message") && !(json.get("message") instanceof com.google.gson.JsonNull)) {
                    message = json.get("message").getAsString();
                } else {
                    message = "";
                }

                List list;
                // The list is parsed only when code is 0 and data is present and not JsonNull;
                // otherwise null is posted along with the code and message.
                if (code == 0 && members.containsKey("data") && !(json.get("data") instanceof com.google.gson.JsonNull)) {
                    // PurchasedAppListToken supplies the generic list type that Gson decodes into.
                    list = (List) apiService.gson.fromJson(json.get("data"), new PurchasedAppListToken().getType());
                } else {
                    list = null;
                }

                mainHandler.post(new ResultDispatchRunnable(code, list, callback, message, 2));
            }
        } catch (IOException e) {
            Log.e("ApiService", "getPurchasedApps IOException: " + e.getMessage(), e);
            mainHandler.post(new NetworkErrorTask(callback, e, 14));
        } catch (Exception e) {
            Log.e("ApiService", "getPurchasedApps Exception: " + e.getMessage(), e);
            mainHandler.post(new DebugLogger(callback, e, 14));
        }
    }
}
